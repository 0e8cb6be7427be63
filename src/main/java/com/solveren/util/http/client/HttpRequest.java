/*
 * Defines the two methods send supports; each enum name is sent as the HTTP verb.
 */
package com.solveren.util.http.client;

/**
 * HTTP request types for HttpUtils.send.
 */
public class HttpRequest {

	public enum HttpMethod {
		GET, POST
	}
}
