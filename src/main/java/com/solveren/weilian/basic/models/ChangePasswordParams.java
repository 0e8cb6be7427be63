/*
 * Request bean holding the old and new password beside the BaseParams session fields; getInputJson
 * adds app_key and app_secret when it is serialized.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 修改密码参数
 */
public class ChangePasswordParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String oldPassword;
	private String newPassword;

	public String getOldPassword() {
		return oldPassword;
	}

	public void setOldPassword(String oldPassword) {
		this.oldPassword = oldPassword;
	}

	public String getNewPassword() {
		return newPassword;
	}

	public void setNewPassword(String newPassword) {
		this.newPassword = newPassword;
	}
}
