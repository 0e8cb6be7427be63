/*
 * Login request bean: an account and password plus the app and device fields appSign, appCode,
 * mobileSign, serverIp and encryptCode, all passed through unchanged. Because it extends
 * BaseParams, getInputJson stamps app_key and app_secret onto it before converting it to JSON.
 * Fields that are never set remain null.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 供轴登录参数
 */
public class LoginParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String appSign;
	private String account;
	private String password;
	private String appCode;
	private String mobileSign;
	private String serverIp;
	private String encryptCode;

	public String getAppSign() {
		return appSign;
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getAppCode() {
		return appCode;
	}

	public void setAppCode(String appCode) {
		this.appCode = appCode;
	}

	public String getMobileSign() {
		return mobileSign;
	}

	public void setMobileSign(String mobileSign) {
		this.mobileSign = mobileSign;
	}

	public String getServerIp() {
		return serverIp;
	}

	public void setServerIp(String serverIp) {
		this.serverIp = serverIp;
	}

	public String getEncryptCode() {
		return encryptCode;
	}

	public void setEncryptCode(String encryptCode) {
		this.encryptCode = encryptCode;
	}
}
