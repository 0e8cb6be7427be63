/*
 * Carries a failed request either as "code reason" text, such as "404 Not Found", or as its I/O
 * cause.
 */
package com.solveren.util.http;

/**
 * A failed request: the HTTP status and reason, or the I/O error behind it.
 */
public class HttpException extends Exception {

	public HttpException(int exceptionCode, String detailMessage) {
		super(exceptionCode + " " + detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
