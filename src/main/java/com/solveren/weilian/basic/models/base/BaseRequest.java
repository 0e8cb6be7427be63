/*
 * Adds a method name and paging fields to BaseParams. page_no and page_size are strings, so the
 * caller formats the numbers, such as "1" and "20", and leaves both null for unpaged calls.
 */
package com.solveren.weilian.basic.models.base;

/**
 * 微链接口请求体基类：{app_key, app_secret, method, access_token, data:{…}[, page_no, page_size]}
 * （data由子类定义；app_key、app_secret由BaseAction.getInputJson填入）
 */
public class BaseRequest extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String method;
	private String page_no;
	private String page_size;

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getPage_no() {
		return page_no;
	}

	public void setPage_no(String page_no) {
		this.page_no = page_no;
	}

	public String getPage_size() {
		return page_size;
	}

	public void setPage_size(String page_size) {
		this.page_size = page_size;
	}
}
