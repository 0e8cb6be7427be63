/*
 * Plain holder for a pushed message: type, sender JID, avatar and data.
 */
package com.solveren.im.entry;

/**
 * 推送消息(未处理类别的 normal 消息)
 */
public class SEIMPushMessage {
    public int type;
    public String userJid;
    public String userAvatar;
    public String data;
}
