/*
 * Session returned by login as sessionId, account and userId; as a BaseModel it is Serializable,
 * so it can be kept in a cache.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 供轴登录返回的会话信息
 */
public class LoginRowData extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String sessionId;
	private String account;
	private String userId;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
