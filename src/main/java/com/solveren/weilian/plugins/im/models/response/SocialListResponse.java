/*
 * Response for one page of the social feed, with the posts in data.
 */
package com.solveren.weilian.plugins.im.models.response;

import com.solveren.weilian.basic.models.base.BaseResponse;
import com.solveren.weilian.plugins.im.models.SocialInfo;

import java.util.List;

/**
 * 朋友圈列表响应
 */
public class SocialListResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;

	/**
	 * The total row count is kept as text, so parse it before any numeric use.
	 */
	private String row_count;

	private List<SocialInfo> data;

	public String getRow_count() {
		return row_count;
	}

	public void setRow_count(String row_count) {
		this.row_count = row_count;
	}

	public List<SocialInfo> getData() {
		return data;
	}

	public void setData(List<SocialInfo> data) {
		this.data = data;
	}
}
