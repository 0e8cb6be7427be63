/*
 * A plain string holder for the url, appCode and sessionId. AddCollectParams and DelCollectParams
 * extend it and reuse these same three fields.
 */
package com.solveren.weilian.plugins.video.models;

/**
 * 查询是否已收藏
 */
public class CheckCollectParams {
	private String url;
	private String appCode;
	private String sessionId;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}
}
