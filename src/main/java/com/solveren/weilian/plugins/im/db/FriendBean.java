/*
 * Serializable holder for one roster entry: who owns it, the friend's JID and name, and fields
 * copied from roster or presence packets. Every field is a boxed type, so null marks a value that
 * was never set, and every accessor stores or returns its field with no checks or conversion.
 * FriendInfo extends this class and bases equals and hashCode on friendsJid, so that field works
 * as the entry's identity key.
 */
package com.solveren.weilian.plugins.im.db;

import java.io.Serializable;

public class FriendBean implements Serializable {

	/**
	 * Fixed at 1 so serialized instances match this class definition; changing it makes data
	 * written under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;
	private Long id;//数据库id
	private String friendsOwner;//当前用户对方id
	private String friendsJid;//friendjiddomain
	private String friendsName;//friendname
	private String friendsRosterItemType;//friendtype
	private String rosFrom;//friends from
	private String rosTo;//friends to
	private Integer rosAvailable;//friends rosavailable
	private String rosStatus;//friends rosstatus
	private String rosPacketid;//friends rospacketid
	private String rosXmlns;//friends rosxmlns
	private Integer rosMode;//friends rosMode
	private Integer rosPrecenseType;//friends rosPrecenseType
	private Integer rosPriority;//friends rosPriority
	/**
	 * These two are nullable Boolean objects. FriendInfo declares its own primitive fields with
	 * the same names, and those fields are separate from these.
	 */
	private Boolean selected;
	private Boolean invited;

	public FriendBean() {
	}

	/**
	 * Sets only the key; every other field stays null.
	 */
	public FriendBean(Long id) {
		this.id = id;
	}

	/**
	 * Takes all sixteen fields in declaration order and copies each argument unchanged, nulls
	 * included. Arguments of the same type in the wrong position compile without error, so keep
	 * call sites in this order.
	 */
	public FriendBean(Long id, String friendsOwner,String friendsJid,String friendsName,String friendsRosterItemType,
			String rosFrom,String rosTo,Integer rosAvailable,String rosStatus,String rosPacketid,String rosXmlns,
			Integer rosMode,Integer rosPrecenseType,Integer rosPriority,Boolean selected,Boolean invited) {
		this.id = id;
		this.friendsOwner = friendsOwner;
		this.friendsJid = friendsJid;
		this.friendsName = friendsName;
		this.friendsRosterItemType = friendsRosterItemType;
		this.rosFrom = rosFrom;
		this.rosTo = rosTo;
		this.rosAvailable = rosAvailable;
		this.rosStatus = rosStatus;
		this.rosPacketid = rosPacketid;
		this.rosXmlns = rosXmlns;
		this.rosMode = rosMode;
		this.rosPrecenseType = rosPrecenseType;
		this.rosPriority = rosPriority;
		this.selected = selected;
		this.invited = invited;
	}

	public Long getId() {
		return this.id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getFriendsOwner() {
		return this.friendsOwner;
	}

	public void setFriendsOwner(String friendsOwner) {
		this.friendsOwner = friendsOwner;
	}

	/**
	 * FriendInfo.equals and hashCode read this value, so changing it on an instance that already
	 * sits in a HashSet or is a map key leaves that instance filed under the old hash.
	 */
	public String getFriendsJid() {
		return this.friendsJid;
	}

	public void setFriendsJid(String friendsJid) {
		this.friendsJid = friendsJid;
	}

	public String getFriendsName() {
		return this.friendsName;
	}

	public void setFriendsName(String friendsName) {
		this.friendsName = friendsName;
	}

	public String getFriendsRosterItemType() {
		return this.friendsRosterItemType;
	}

	public void setFriendsRosterItemType(String friendsRosterItemType) {
		this.friendsRosterItemType = friendsRosterItemType;
	}

	public String getRosFrom() {
		return this.rosFrom;
	}

	public void setRosFrom(String rosFrom) {
		this.rosFrom = rosFrom;
	}

	public String getRosTo() {
		return this.rosTo;
	}

	public void setRosTo(String rosTo) {
		this.rosTo = rosTo;
	}

	public Integer getRosAvailable() {
		return this.rosAvailable;
	}

	public void setRosAvailable(Integer rosAvailable) {
		this.rosAvailable = rosAvailable;
	}

	public String getRosStatus() {
		return this.rosStatus;
	}

	public void setRosStatus(String rosStatus) {
		this.rosStatus = rosStatus;
	}

	public String getRosPacketid() {
		return this.rosPacketid;
	}

	public void setRosPacketid(String rosPacketid) {
		this.rosPacketid = rosPacketid;
	}

	public String getRosXmlns() {
		return this.rosXmlns;
	}

	public void setRosXmlns(String rosXmlns) {
		this.rosXmlns = rosXmlns;
	}

	public Integer getRosMode() {
		return this.rosMode;
	}

	public void setRosMode(Integer rosMode) {
		this.rosMode = rosMode;
	}

	public Integer getRosPrecenseType() {
		return this.rosPrecenseType;
	}

	public void setRosPrecenseType(Integer rosPrecenseType) {
		this.rosPrecenseType = rosPrecenseType;
	}

	public Integer getRosPriority() {
		return this.rosPriority;
	}

	public void setRosPriority(Integer rosPriority) {
		this.rosPriority = rosPriority;
	}

	/**
	 * Returns null, not false, when the value was never set; unboxing that null into a boolean
	 * throws NullPointerException.
	 */
	public Boolean getSelected() {
		return this.selected;
	}

	public void setSelected(Boolean selected) {
		this.selected = selected;
	}

	public Boolean getInvited() {
		return this.invited;
	}

	public void setInvited(Boolean invited) {
		this.invited = invited;
	}
}
