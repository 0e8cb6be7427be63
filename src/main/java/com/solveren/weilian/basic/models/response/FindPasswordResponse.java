/*
 * Carries the reply to the first find-password step; ForgetPassActivity stores its data string as
 * the sessionId property before opening SetPassActivity.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;

/**
 * 找回密码响应（第一步data为短信会话sessionId）
 */
public class FindPasswordResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
