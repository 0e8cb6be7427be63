/*
 * A checked exception for failed requests and JSON errors. AsyncTaskManager reports it with
 * HTTP_ERROR_CODE, or with HTTP_NULL_CODE when offline.
 */
package com.sd.core.network.http;

/**
 * 网络请求或数据解析失败
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String message) {
		super(message);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}

	public HttpException(String message, Throwable cause) {
		super(message, cause);
	}
}
