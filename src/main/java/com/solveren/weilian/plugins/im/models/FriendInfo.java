/*
 * Extends the roster entry in FriendBean with profile fields prefixed vc, two avatar URL strings
 * and selection flags. Equality and hashing use only the inherited friendsJid, so hash-based
 * collections treat two instances with the same JID as one friend, whatever their profile data.
 * toString prints only the vc fields; the inherited roster fields, user_avatar, cimgurl, selected
 * and invited are left out.
 */
package com.solveren.weilian.plugins.im.models;

import android.graphics.Bitmap;

import com.solveren.weilian.plugins.im.db.FriendBean;

import java.io.Serializable;
import java.util.Arrays;

public class FriendInfo extends FriendBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String ROSTER_ITEM_TYPE_TO = "to";
	
	public static final String ROSTER_ITEM_TYPE_FROM = "from";
	
	public static final String ROSTER_ITEM_TYPE_BOTH = "both";
	
	public static final String ROSTER_ITEM_TYPE_NONE = "none";
	
    public static final int AVAILABLE_ONLINE = 0;
    
    public static final int AVAILABLE_OFFLINE = 1;
    
    /**
     * The gender values are the Chinese characters themselves, so any comparison of vcGender with
     * these constants has to match those exact strings.
     */
    public static final String GENDER_MALE = "男";
    
    public static final String GENDER_FEMALE = "女";
	
	private String vcOwner;
	
	private String vcJid;
	
	private String vcFirstName;
	
	private String vcLastName;
	
	private String vcMiddleName;
	
	private String vcNickName;
	
	private String vcGender;
	
	private String vcFrom;
	
	private String vcTo;
	
	private String vcType;
	
	/**
	 * vcAvatar and vcAvatarBitmap are set separately, and nothing in this class derives one from
	 * the other, so updating one leaves the other as it was.
	 */
	private byte[] vcAvatar;
	
	private Bitmap vcAvatarBitmap;
	
	private String vcAvatarHash;
	
	private String vcOrganization;
	
	private String vcOrganizationUnit;
	
	private String vcEmailHome;
	
	private String vcEmailWork;
	
	private String vcDefaultLanguage;
	
	private String vcXmlns;

	/**
	 * user_avatar and cimgurl are two unrelated strings; setting one does not change the other,
	 * and toString prints neither.
	 */
	private String user_avatar;

	private String cimgurl;

	/**
	 * The isSelected/setSelected(boolean) pair here sits beside FriendBean's
	 * getSelected/setSelected(Boolean), which use the parent's own field. Overload resolution
	 * makes setSelected(true) update this field, while passing a Boolean object updates the
	 * parent's field, so the two values can differ; invited behaves the same way.
	 */
	private boolean selected;

	private boolean invited;

	public String getUser_avatar() {
		return user_avatar;
	}

	public void setUser_avatar(String user_avatar) {
		this.user_avatar = user_avatar;
	}

	public boolean isSelected() {
		return selected;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}

	public boolean isInvited() {
		return invited;
	}

	public void setInvited(boolean invited) {
		this.invited = invited;
	}

	public String getVcOwner() {
		return vcOwner;
	}

	public void setVcOwner(String vcOwner) {
		this.vcOwner = vcOwner;
	}

	public String getVcJid() {
		return vcJid;
	}

	public void setVcJid(String vcJid) {
		this.vcJid = vcJid;
	}

	public String getVcFirstName() {
		return vcFirstName;
	}

	public void setVcFirstName(String vcFirstName) {
		this.vcFirstName = vcFirstName;
	}

	public String getVcLastName() {
		return vcLastName;
	}

	public void setVcLastName(String vcLastName) {
		this.vcLastName = vcLastName;
	}

	public String getVcMiddleName() {
		return vcMiddleName;
	}

	public void setVcMiddleName(String vcMiddleName) {
		this.vcMiddleName = vcMiddleName;
	}

	public String getVcNickName() {
		return vcNickName;
	}

	public void setVcNickName(String vcNickName) {
		this.vcNickName = vcNickName;
	}

	public String getVcGender() {
		return vcGender;
	}

	public void setVcGender(String vcGender) {
		this.vcGender = vcGender;
	}

	public String getVcFrom() {
		return vcFrom;
	}

	public void setVcFrom(String vcFrom) {
		this.vcFrom = vcFrom;
	}

	public String getVcTo() {
		return vcTo;
	}

	public void setVcTo(String vcTo) {
		this.vcTo = vcTo;
	}

	public String getVcType() {
		return vcType;
	}

	public void setVcType(String vcType) {
		this.vcType = vcType;
	}

	public byte[] getVcAvatar() {
		return vcAvatar;
	}

	/**
	 * Stores the caller's array itself rather than a copy, so later changes to that array show up
	 * in this object.
	 */
	public void setVcAvatar(byte[] vcAvatar) {
		this.vcAvatar = vcAvatar;
	}

	public Bitmap getVcAvatarBitmap() {
		return vcAvatarBitmap;
	}

	public void setVcAvatarBitmap(Bitmap vcAvatarBitmap) {
		this.vcAvatarBitmap = vcAvatarBitmap;
	}

	public String getVcAvatarHash() {
		return vcAvatarHash;
	}

	public void setVcAvatarHash(String vcAvatarHash) {
		this.vcAvatarHash = vcAvatarHash;
	}

	public String getVcOrganization() {
		return vcOrganization;
	}

	public void setVcOrganization(String vcOrganization) {
		this.vcOrganization = vcOrganization;
	}

	public String getVcOrganizationUnit() {
		return vcOrganizationUnit;
	}

	public void setVcOrganizationUnit(String vcOrganizationUnit) {
		this.vcOrganizationUnit = vcOrganizationUnit;
	}

	public String getVcEmailHome() {
		return vcEmailHome;
	}

	public void setVcEmailHome(String vcEmailHome) {
		this.vcEmailHome = vcEmailHome;
	}

	public String getVcEmailWork() {
		return vcEmailWork;
	}

	public void setVcEmailWork(String vcEmailWork) {
		this.vcEmailWork = vcEmailWork;
	}

	public String getVcDefaultLanguage() {
		return vcDefaultLanguage;
	}

	public void setVcDefaultLanguage(String vcDefaultLanguage) {
		this.vcDefaultLanguage = vcDefaultLanguage;
	}

	public String getVcXmlns() {
		return vcXmlns;
	}

	public void setVcXmlns(String vcXmlns) {
		this.vcXmlns = vcXmlns;
	}

	public String getCimgurl() {
		return cimgurl;
	}

	public void setCimgurl(String cimgurl) {
		this.cimgurl = cimgurl;
	}

	@Override
	public String toString() {
		// Arrays.toString prints every avatar byte, so for a real image the result can be very
		// long; the bitmap appears through its own toString.
		return "FriendInfo [vcOwner=" + vcOwner + ", vcJid=" + vcJid
				+ ", vcFirstName=" + vcFirstName + ", vcLastName=" + vcLastName
				+ ", vcMiddleName=" + vcMiddleName + ", vcNickName="
				+ vcNickName + ", vcGender=" + vcGender + ", vcFrom=" + vcFrom
				+ ", vcTo=" + vcTo + ", vcType=" + vcType + ", vcAvatar="
				+ Arrays.toString(vcAvatar) + ", vcAvatarBitmap="
				+ vcAvatarBitmap + ", vcAvatarHash=" + vcAvatarHash
				+ ", vcOrganization=" + vcOrganization
				+ ", vcOrganizationUnit=" + vcOrganizationUnit
				+ ", vcEmailHome=" + vcEmailHome + ", vcEmailWork="
				+ vcEmailWork + ", vcDefaultLanguage=" + vcDefaultLanguage
				+ ", vcXmlns=" + vcXmlns + "]";
	}
	
	@Override
	public boolean equals(Object obj) {
		// Returns false unless obj is a FriendInfo with the same non-null friendsJid. Two instances with
		// the same JID are equal even if every vc field differs.
		if (this == obj) {
			return true;
		}
		// instanceof rejects null and accepts subclasses, so equals(null) returns false without a
		// separate null check.
		if (!(obj instanceof FriendInfo)) {
			return false;
		}
		FriendInfo s = (FriendInfo) obj;
		String jid = this.getFriendsJid();
		return jid != null && jid.equals(s.getFriendsJid());
	}
	
	@Override
	public int hashCode() {
		// Hashes only friendsJid, which matches equals, so equal instances always share a hash.
		// Example: two objects with JID x and different nicknames hash the same, and adding the
		// second to a HashSet returns false. friendsJid must be set before hashCode is called,
		// because a null value throws NullPointerException here.
		String in = this.getFriendsJid();
		return in.hashCode();
	}
}
