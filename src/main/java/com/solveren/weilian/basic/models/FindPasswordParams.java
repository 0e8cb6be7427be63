/*
 * Request bean for resetting a password with a mobile number and a verification code. It only
 * carries values, and nothing here checks or combines them. BaseAction.getInputJson adds app_key
 * and app_secret when the bean is turned into JSON. Any field that is never set stays null, and
 * the remaining app and device fields pass through exactly as they were set.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 找回密码参数
 */
public class FindPasswordParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String mobile;
	private String appCode;
	private String mobileSign;
	private String serverIp;
	private String encryptCode;
	private String code;
	private String newPassword;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
