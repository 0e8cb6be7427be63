/*
 * Wraps the first registration step's reply in one serializable data string, read through getData;
 * everything else in the reply is inherited from BaseResponse.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 注册第一步响应（data为短信会话sessionId）
 */
public class RegisterStepOneResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
