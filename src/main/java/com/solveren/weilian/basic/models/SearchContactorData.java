/*
 * One user returned by a contact search: userId, nick, name and photo, each a string that may be
 * null. As a BaseModel it is Serializable, which the base class ties to caching.
 */
package com.solveren.weilian.basic.models;

import com.solveren.weilian.basic.models.base.BaseModel;

/**
 * 按手机号或账号查到的用户
 */
public class SearchContactorData extends BaseModel {
	private static final long serialVersionUID = 1L;

	private String userId;
	private String nick;
	private String name;
	private String photo;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}
}
