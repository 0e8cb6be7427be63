/*
 * Models the user-info reply, exposing the returned user row as a UserInfoRowData through getData,
 * which is null until set.
 */
package com.solveren.weilian.basic.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.basic.models.UserInfoRowData;

/**
 * 微链用户信息响应
 */
public class UserInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private UserInfoRowData data;

	public UserInfoRowData getData() {
		return data;
	}

	public void setData(UserInfoRowData data) {
		this.data = data;
	}
}
