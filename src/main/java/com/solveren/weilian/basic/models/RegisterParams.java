/*
 * Second registration step request: mobile, password and verification code, plus the BaseParams
 * fields that getInputJson completes before serializing.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 注册第二步参数
 */
public class RegisterParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String mobile;
	private String password;
	private String code;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
