/*
 * Common request fields. Callers set sessionId and access_token, while BaseAction.getInputJson
 * overwrites app_key and app_secret just before serializing. The class is Serializable, and every
 * getter returns null until its setter has been called.
 */
package com.solveren.weilian.basic.models.base;

import java.io.Serializable;

/**
 * 请求参数基类：会话及应用标识（app_key、app_secret由BaseAction.getInputJson填入）
 */
public class BaseParams implements Serializable {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String access_token;
	private String app_key;
	private String app_secret;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public String getApp_key() {
		return app_key;
	}

	public void setApp_key(String app_key) {
		this.app_key = app_key;
	}

	public String getApp_secret() {
		return app_secret;
	}

	public void setApp_secret(String app_secret) {
		this.app_secret = app_secret;
	}
}
