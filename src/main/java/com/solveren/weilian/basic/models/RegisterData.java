/*
 * User profile bean holding name, nick, photo, userId, email, account and mobile. sex is a
 * primitive boolean, so a profile that never sets it reads false, which the class comment defines
 * as female. Its accessor is isSex, following bean naming for booleans. As a BaseModel the bean is
 * Serializable.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 供轴用户资料（sex: true男 false女，photo为头像文件名）
 */
public class RegisterData extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String name;
	private String nick;
	private boolean sex;
	private String photo;
	private String userId;
	private String email;
	private String account;
	private String mobile;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public boolean isSex() {
		return sex;
	}

	public void setSex(boolean sex) {
		this.sex = sex;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
