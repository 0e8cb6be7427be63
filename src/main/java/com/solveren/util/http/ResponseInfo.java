/*
 * Pairs a finished request's result, which is body text or the downloaded File, with its 2xx
 * status code.
 */
package com.solveren.util.http;

/**
 * What a finished request gives its callback.
 */
public class ResponseInfo<T> {
	public final T result;
	public final int statusCode;

	public ResponseInfo(T result, int statusCode) {
		this.result = result;
		this.statusCode = statusCode;
	}
}
