/*
 * Carries one chat message for the conversation screen. It mixes stored message fields with
 * display-only state such as the time header flag and the formatted time. Its natural order
 * compares send time text first and id second, so sorting a list puts the earliest send times
 * first. Messages sent in the same second are ordered by ascending id.
 */
package com.solveren.weilian.plugins.im.models;

/**
 * 聊天界面的一条消息；按发送时间（yyyy-MM-dd HH:mm:ss）再按id升序排列
 */
public class MessageBean implements Comparable<MessageBean> {
	public String cmJid;
	public String cmUserJid;
	public String friendNickName;
	public String downloadURL;
	public String key;
	public String key2;
	public String fileLocalPath;

	/**
	 * Second sort key, used only when two send times are equal.
	 */
	private long id;
	private String sendtime;
	private String cmBody;
	private int cmType;
	private int cmDirection;
	private int cmSentStatus;
	private int cmCategory;
	private int cmStatus;
	private int cmDeliveryStatus;
	private String cmPacketid;
	private String cmOwner;
	private String inviteExtra;
	private String user_avatar;
	private String cmFilePath;
	private boolean dateTimeViewVisibility;
	private String formatDateTime;
	private CharSequence msgEmotionStr;

	@Override
	public int compareTo(MessageBean another) {
		// A null send time is treated as the empty string, which sorts before any real time. Such
		// messages therefore come first instead of causing an exception.
		String t1 = sendtime == null ? "" : sendtime;
		String t2 = another.sendtime == null ? "" : another.sendtime;
		// This is plain string comparison. It gives chronological order only because the
		// fixed-width form puts larger units first and pads every field to two digits, so a month
		// of 03 sorts before 10.
		int c = t1.compareTo(t2);
		if (c != 0) {
			return c;
		}
		// Comparing explicitly instead of subtracting ids avoids long overflow. Equal time and
		// equal id return 0.
		return id < another.id ? -1 : (id == another.id ? 0 : 1);
	}

	public long getId() { return id; }
	public void setId(long id) { this.id = id; }
	public String getCmJid() { return cmJid; }
	public void setCmJid(String cmJid) { this.cmJid = cmJid; }
	public String getSendtime() { return sendtime; }
	public void setSendtime(String sendtime) { this.sendtime = sendtime; }
	public String getCmBody() { return cmBody; }
	public void setCmBody(String cmBody) { this.cmBody = cmBody; }
	public int getCmType() { return cmType; }
	public void setCmType(int cmType) { this.cmType = cmType; }
	public int getCmDirection() { return cmDirection; }
	public void setCmDirection(int cmDirection) { this.cmDirection = cmDirection; }
	public int getCmSentStatus() { return cmSentStatus; }
	public void setCmSentStatus(int cmSentStatus) { this.cmSentStatus = cmSentStatus; }
	public void setCmCategory(int cmCategory) { this.cmCategory = cmCategory; }
	public void setCmStatus(int cmStatus) { this.cmStatus = cmStatus; }
	public void setCmDeliveryStatus(int cmDeliveryStatus) { this.cmDeliveryStatus = cmDeliveryStatus; }
	public void setCmPacketid(String cmPacketid) { this.cmPacketid = cmPacketid; }
	public void setCmOwner(String cmOwner) { this.cmOwner = cmOwner; }
	public void setInviteExtra(String inviteExtra) { this.inviteExtra = inviteExtra; }
	public void setFriendNickName(String friendNickName) { this.friendNickName = friendNickName; }
	public String getUser_avatar() { return user_avatar; }
	public void setUser_avatar(String user_avatar) { this.user_avatar = user_avatar; }
	public String getCmFilePath() { return cmFilePath; }
	public void setCmFilePath(String cmFilePath) { this.cmFilePath = cmFilePath; }
	public boolean isDateTimeViewVisibility() { return dateTimeViewVisibility; }
	public void setDateTimeViewVisibility(boolean visible) { this.dateTimeViewVisibility = visible; }
	public String getFormatDateTime() { return formatDateTime; }
	public void setFormatDateTime(String formatDateTime) { this.formatDateTime = formatDateTime; }
	public CharSequence getMsgEmotionStr() { return msgEmotionStr; }
}
