/*
 * Holds one user's card: JID, nick name, first name and avatar URL.
 */
package com.solveren.im.entry;

/**
 * 用户名片
 */
public class SEIMVCard {
    public String userJid;
    public String nickName;
    public String firstName;
    public String avatarUrl;
}
