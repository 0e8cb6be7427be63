/*
 * Mutable friend-list row with public fields; isOnline and checkable both start false, and every
 * String field starts null.
 */
package com.solveren.weilian.plugins.im.models;

public class FriendVO {
	public String prefJid;
	public String owner;
	public String userJid;
	public String name;
	public String voipAccount;
	public String firstLetter;
	public String iconUrl;
	public boolean isOnline = false;
	public boolean checkable = false;
}
