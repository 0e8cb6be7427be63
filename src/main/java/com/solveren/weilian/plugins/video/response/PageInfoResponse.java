/*
 * Adds a string data field to BaseResponse; callers must parse the number themselves.
 */
package com.solveren.weilian.plugins.video.response;

/**
 * 总数（data为十进制文本）
 */
public class PageInfoResponse extends BaseResponse {
	private static final long serialVersionUID = 1L;
	private String data;

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
