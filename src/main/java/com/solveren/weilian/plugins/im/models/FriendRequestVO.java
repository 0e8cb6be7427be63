/*
 * Holds one friend request as a plain entity that FriendRequestVODao copies to and from
 * FRIEND_REQUEST_VO field by field. Every field is a wrapper type, so a NULL column round-trips as
 * null. The id stays null until the first insert assigns the row id. ReqStatus supplies the
 * integer codes 0, 1 and 2.
 */
package com.solveren.weilian.plugins.im.models;

/**
 * 好友申请记录（greenDAO实体，表FRIEND_REQUEST_VO，按owner区分登录用户）
 */
public class FriendRequestVO {

	/** 申请处理状态，仅存于本地 */
	public enum ReqStatus {
		/**
		 * getValue returns the number given here, which does not depend on the order the constants
		 * are declared in.
		 */
		IGNORE(0), ACCEPT(1), REJECT(2);

		private final int value;

		ReqStatus(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * Null on a new object, and set by the DAO to the SQLite row id after insert.
	 */
	private Long id;
	private String userJid;
	private String owner;
	private String name;
	private String description;
	private String iconUrl;
	private String sendtime;
	private String receivetime; // 毫秒数字符串
	private Boolean readed;
	private Boolean showable;
	/**
	 * Whatever number this holds is stored unchanged in ACCEPT_STATUS.
	 */
	private Integer acceptStatus;

	public FriendRequestVO() {
	}

	/**
	 * Arguments follow the table's column order, with id first.
	 */
	public FriendRequestVO(Long id, String userJid, String owner, String name, String description, String iconUrl,
			String sendtime, String receivetime, Boolean readed, Boolean showable, Integer acceptStatus) {
		this.id = id;
		this.userJid = userJid;
		this.owner = owner;
		this.name = name;
		this.description = description;
		this.iconUrl = iconUrl;
		this.sendtime = sendtime;
		this.receivetime = receivetime;
		this.readed = readed;
		this.showable = showable;
		this.acceptStatus = acceptStatus;
	}

	public Long getId() { return id; }
	public void setId(Long id) { this.id = id; }
	public String getUserJid() { return userJid; }
	public void setUserJid(String userJid) { this.userJid = userJid; }
	public String getOwner() { return owner; }
	public void setOwner(String owner) { this.owner = owner; }
	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getIconUrl() { return iconUrl; }
	public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
	public String getSendtime() { return sendtime; }
	public void setSendtime(String sendtime) { this.sendtime = sendtime; }
	public String getReceivetime() { return receivetime; }
	public void setReceivetime(String receivetime) { this.receivetime = receivetime; }
	public Boolean getReaded() { return readed; }
	public void setReaded(Boolean readed) { this.readed = readed; }
	public Boolean getShowable() { return showable; }
	public void setShowable(Boolean showable) { this.showable = showable; }
	public Integer getAcceptStatus() { return acceptStatus; }
	public void setAcceptStatus(Integer acceptStatus) { this.acceptStatus = acceptStatus; }
}
