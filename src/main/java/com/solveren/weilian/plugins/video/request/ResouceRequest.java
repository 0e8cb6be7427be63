/*
 * Has setters but no getters for the resource name, url, page number and content. The page is an
 * int that defaults to 0; the rest are strings that default to null.
 */
package com.solveren.weilian.plugins.video.request;

/**
 * 接口资源的描述（名称、方法、页码、返回内容）
 */
public class ResouceRequest {
	private String resource_name;
	private String resource_url;
	private int resource_page;
	private String resource_content;

	public void setResource_name(String resource_name) {
		this.resource_name = resource_name;
	}

	public void setResource_url(String resource_url) {
		this.resource_url = resource_url;
	}

	public void setResource_page(int resource_page) {
		this.resource_page = resource_page;
	}

	public void setResource_content(String resource_content) {
		this.resource_content = resource_content;
	}
}
