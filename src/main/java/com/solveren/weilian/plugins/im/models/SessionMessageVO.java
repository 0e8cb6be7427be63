/*
 * A flat holder with public fields for one conversation-list row. It combines message fields with
 * room, invite and unread-count data, and has no behaviour, so callers fill and read the fields
 * directly.
 */
package com.solveren.weilian.plugins.im.models;

/**
 * 会话列表中的一项（字段照搬自SEIMMessage）
 */
public class SessionMessageVO {
	public String cmBody;
	public int cmCategory;
	public int cmDeliveryStatus;
	public int cmDirection;
	public String cmJid;
	public String cmUserJid;
	public String cmOwner;
	public String cmPacketid;
	public int cmSentStatus;
	public int cmStatus;
	public int cmType;
	public String friendNickName;
	public String extra;
	public String roomName;
	public String avatarUrl;
	public boolean isPersistent;
	public int inviteType;
	public String inviteExtra;
	public int inviteStatus;
	public String messageId;
	public String sendtime;
	public int unRead;
}
