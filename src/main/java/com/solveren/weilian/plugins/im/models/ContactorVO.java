/*
 * Mutable contact record with public fields and no behavior. Every String field starts null, and
 * sex, isOnline, isFriend and checkable all start false.
 */
package com.solveren.weilian.plugins.im.models;

public class ContactorVO {
	public String account;
	public String name;
	public String userJid;
	public String voipAccount;
	public String iconUrl;
	public String roomJid;
	public String owner;
	public String affiliation;
	public String mobile;
	public String email;
	public boolean sex;
	public String extraName;
	public boolean isOnline = false;
	public boolean isFriend = false;
	public boolean checkable = false;
}
