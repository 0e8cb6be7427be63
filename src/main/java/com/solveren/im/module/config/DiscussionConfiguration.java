/*
 * A mutable holder for the settings of a multi-user discussion room: identity, name, nickname,
 * description, user cap, feature flags, password, and several JID lists. Persistence, moderation,
 * members-only, invites, nickname-restricted login, nickname changes and registration start as
 * true, while the other flags start as false. Each list field is created once and kept for the
 * object's lifetime. The list setters copy a non-empty argument into that field, and the getters
 * return the field itself, so callers can also edit the lists in place.
 */
package com.solveren.im.module.config;

import java.util.ArrayList;
import java.util.List;

public class DiscussionConfiguration {
    /**
     * Allowed values for entries of the discovery list; only DISCOVERJID_WHO_MODERATORS is
     * referenced inside this class.
     */
    public static final String DISCOVERJID_WHO_ANYONE = "anyone";
    public static final String DISCOVERJID_WHO_MODERATORS = "moderators";
    private boolean isPublicRoom;
    private String roomIdentity;
    private String roomName;
    private String nickName;
    private String roomDesc;
    /**
     * Defaults to 0 as an int field, and no range is enforced by the setter.
     */
    private int maxusers;
    // 默认owners
    private List<String> owners = new ArrayList<String>();
    private boolean changesubject;
    private boolean persistentroom = true;
    private boolean moderatedroom = true;
    private boolean membersonly = true;
    private boolean allowinvites = true;
    /**
     * This flag and roomPassword are set independently, and the class does not check that a
     * password is present when the flag is true.
     */
    private boolean passwordprotectedroom;
    private boolean enablelogging;
    private String roomPassword;
    /**
     * Meant to hold entries such as the "anyone" or "moderators" constants above, and is empty
     * until setCanAnyoneDiscoverJIDList receives a non-empty list.
     */
    private List<String> canAnyoneDiscoverJIDList = new ArrayList<String>();
    private List<String> presencebroadcast = new ArrayList<String>();
    /**
     * These three flags default to true, unlike the plain boolean fields above, which default to
     * false.
     */
    private boolean loginRestrictedToNickname=true;
    private boolean canChangeNickname=true;
    private boolean registrationEnabled=true;
    /**
     * Kept, like the other lists, as one owned instance that setInviteUserJidList refills in
     * place.
     */
    private List<String> inviteUserJidList=new ArrayList<String>();
    private String inviteReason;

    public boolean isPublicRoom() {
        return isPublicRoom;
    }

    public void setPublicRoom(boolean isPublicRoom) {
        this.isPublicRoom = isPublicRoom;
    }

    public String getRoomIdentity() {
        return roomIdentity;
    }

    public void setRoomIdentity(String roomIdentity) {
        this.roomIdentity = roomIdentity;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getRoomDesc() {
        return roomDesc;
    }

    public void setRoomDesc(String roomDesc) {
        this.roomDesc = roomDesc;
    }

    public int getMaxusers() {
        return maxusers;
    }

    public void setMaxusers(int maxusers) {
        this.maxusers = maxusers;
    }

    /**
     * Returns the live list rather than a copy, so a caller's add or clear changes this
     * configuration directly.
     */
    public List<String> getOwners() {
        return owners;
    }

    /**
     * Clears and refills the owned list, so later changes to the caller's list do not leak in. A
     * null or empty argument is ignored rather than clearing. For example, after
     * setOwners(["a","b"]), a call to setOwners([]) leaves ["a","b"] in place, and
     * getOwners().clear() is the only way to empty it.
     */
    public void setOwners(List<String> owners) {
        if (null != owners && owners.size() > 0){
            this.owners.clear();
            this.owners.addAll(owners);
        }
    }

    public boolean isChangesubject() {
        return changesubject;
    }

    public void setChangesubject(boolean changesubject) {
        this.changesubject = changesubject;
    }

    public boolean isPersistentroom() {
        return persistentroom;
    }

    public void setPersistentroom(boolean persistentroom) {
        this.persistentroom = persistentroom;
    }

    public boolean isModeratedroom() {
        return moderatedroom;
    }

    public void setModeratedroom(boolean moderatedroom) {
        this.moderatedroom = moderatedroom;
    }

    public boolean isMembersonly() {
        return membersonly;
    }

    public void setMembersonly(boolean membersonly) {
        this.membersonly = membersonly;
    }

    public boolean isAllowinvites() {
        return allowinvites;
    }

    public void setAllowinvites(boolean allowinvites) {
        this.allowinvites = allowinvites;
    }

    public boolean isPasswordprotectedroom() {
        return passwordprotectedroom;
    }

    public void setPasswordprotectedroom(boolean passwordprotectedroom) {
        this.passwordprotectedroom = passwordprotectedroom;
    }

    public boolean isEnablelogging() {
        return enablelogging;
    }

    public void setEnablelogging(boolean enablelogging) {
        this.enablelogging = enablelogging;
    }

    public String getRoomPassword() {
        return roomPassword;
    }

    public void setRoomPassword(String roomPassword) {
        this.roomPassword = roomPassword;
    }

    public List<String> getCanAnyoneDiscoverJIDList() {
        return canAnyoneDiscoverJIDList;
    }

    /**
     * Uses the same copy-on-non-empty rule as setOwners, so a null or empty argument keeps the
     * current entries.
     */
    public void setCanAnyoneDiscoverJIDList(List<String> canAnyoneDiscoverJIDList) {
        if (null != canAnyoneDiscoverJIDList && canAnyoneDiscoverJIDList.size() > 0){
            this.canAnyoneDiscoverJIDList.clear();
            this.canAnyoneDiscoverJIDList.addAll(canAnyoneDiscoverJIDList);
            if (canAnyoneDiscoverJIDList.size() == 0){
                canAnyoneDiscoverJIDList.add(DISCOVERJID_WHO_MODERATORS);
            }
        }
    }

    public List<String> getPresencebroadcast() {
        return presencebroadcast;
    }

    /**
     * A null or empty argument leaves the current broadcast list unchanged. Any other list
     * replaces its contents by copying.
     */
    public void setPresencebroadcast(List<String> presencebroadcast) {
        if (null != presencebroadcast && presencebroadcast.size() > 0){
            this.presencebroadcast.clear();
            this.presencebroadcast.addAll(presencebroadcast);
        }
    }

    public boolean isLoginRestrictedToNickname() {
        return loginRestrictedToNickname;
    }

    public void setLoginRestrictedToNickname(boolean loginRestrictedToNickname) {
        this.loginRestrictedToNickname = loginRestrictedToNickname;
    }

    public boolean isCanChangeNickname() {
        return canChangeNickname;
    }

    public void setCanChangeNickname(boolean canChangeNickname) {
        this.canChangeNickname = canChangeNickname;
    }

    public boolean isRegistrationEnabled() {
        return registrationEnabled;
    }

    public void setRegistrationEnabled(boolean registrationEnabled) {
        this.registrationEnabled = registrationEnabled;
    }

    public List<String> getInviteUserJidList() {
        return inviteUserJidList;
    }

    /**
     * Replaces the invitee list by copying, and ignores null or empty input, so the previous
     * invitees remain.
     */
    public void setInviteUserJidList(List<String> inviteUserJidList) {
        if (null != inviteUserJidList && inviteUserJidList.size() > 0){
            this.inviteUserJidList.clear();
            this.inviteUserJidList.addAll(inviteUserJidList);
        }
    }

    public String getInviteReason() {
        return inviteReason;
    }

    public void setInviteReason(String inviteReason) {
        this.inviteReason = inviteReason;
    }
}
