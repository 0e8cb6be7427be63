/*
 * Search request keyed by mobile or account; both may be set, and nothing here chooses between
 * them.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseParams;

/**
 * 查找用户参数
 */
public class SearchContactorParams extends BaseParams {
	private static final long serialVersionUID = 1L;

	private String mobile;
	private String account;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}
}
