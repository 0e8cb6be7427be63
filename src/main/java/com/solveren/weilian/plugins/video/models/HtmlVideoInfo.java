/*
 * Holds the single url string from the page; no parsing happens here.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 网页打开视频时传来的数据：{"url":"video:节目id"} 或 {"url":"liveVideo:频道名"}
 */
public class HtmlVideoInfo {
	private String url;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
