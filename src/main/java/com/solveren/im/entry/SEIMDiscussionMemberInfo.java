/*
 * Plain holder for one discussion member row, filled by SEIMDiscussionMembersManager.parseCursor.
 */
package com.solveren.im.entry;

/**
 * 讨论组成员(discussion_memberinfo 表的一行)
 */
public class SEIMDiscussionMemberInfo {
    public String roomId;
    public String userJid;
    public String userName;
    public String userAvatarUrl;
    public String affiliation;
    public String owner;
}
