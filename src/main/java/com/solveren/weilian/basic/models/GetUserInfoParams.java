/*
 * Request bean whose method field names the remote call and whose data holds the user id and
 * password, beside the token and session fields of BaseParams.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 微链请求：method + data（access_token、sessionId在BaseParams）
 */
public class GetUserInfoParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String method;
	private GetUserInfoParamsData data;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public GetUserInfoParamsData getData() {
		return data;
	}

	public void setData(GetUserInfoParamsData data) {
		this.data = data;
	}
}
