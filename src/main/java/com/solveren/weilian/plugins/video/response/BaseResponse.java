/*
 * The base of the video service responses, holding the success flag, error code and message that
 * are filled when a reply is parsed.
 */
package com.solveren.weilian.plugins.video.response;

import java.io.Serializable;

/**
 * 视频服务的返回：is_success、error_code（成功为"0"）、message
 */
public class BaseResponse implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Public and also exposed through getIs_success, so it can be read either way.
	 */
	public boolean is_success;
	private String error_code;
	private String message;

	public boolean getIs_success() {
		return is_success;
	}

	public String getError_code() {
		return error_code;
	}

	public void setError_code(String error_code) {
		this.error_code = error_code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
