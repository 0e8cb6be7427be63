/*
 * Plain holder for one discussion room's settings and counts. The flags stay false and the counts
 * stay zero until they are set.
 */
package com.solveren.im.entry;

/**
 * 讨论组信息(discussion 表的一行)
 */
public class SEIMRoomInfo {
    public int id;
    public String roomId;
    public String roomName;
    public String description;
    public String roomType;
    public String roomTime;
    public String subject;
    public String roomOwner;
    public boolean isNonanonymous;
    public boolean isMembersOnly;
    public boolean isPasswordProtected;
    public boolean isPersistent;
    public int occupantsCount;
    public int membersCount;
}
