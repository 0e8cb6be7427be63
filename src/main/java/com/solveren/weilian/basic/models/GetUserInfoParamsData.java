/*
 * Payload nested under data in GetUserInfoParams: a plain holder with accessors for its two fields
 * that extends nothing.
 */
package com.solveren.weilian.basic.models;

import java.io.Serializable;

/**
 * 微链请求data：用户ID（及密码）
 */
public class GetUserInfoParamsData {
	private static final long serialVersionUID = 1L;

	private String CUserId;
	private String CPwd;

	public String getCUserId() {
		return CUserId;
	}

	public void setCUserId(String CUserId) {
		this.CUserId = CUserId;
	}

	public String getCPwd() {
		return CPwd;
	}

	public void setCPwd(String CPwd) {
		this.CPwd = CPwd;
	}
}
