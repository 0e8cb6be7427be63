/*
 * Response that carries information for several users at once as UserInfoRowData entries in data,
 * which is null until set.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.UserInfoRowData;
import com.solveren.weilian.basic.models.base.BaseResponse;

import java.util.List;

/**
 * 批量用户信息响应
 */
public class UserInfoListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	private List<UserInfoRowData> data;

	public List<UserInfoRowData> getData() {
		return data;
	}

	public void setData(List<UserInfoRowData> data) {
		this.data = data;
	}
}
