/*
 * Holds one roster contact. Until presence is set, it reads as unavailable, with an empty mode and
 * identity and subscription none.
 */
package com.solveren.im.entry;

/**
 * 花名册中的一个联系人
 */
public class SEIMUserInfo {
    public String userJid;
    public String userName;
    // 别名
    public String remarkName;
    // Presence.Type 名称, 如 "available"
    public String presence = "unavailable";
    public String mode = "";
    public String identityName = "";
    // 订阅类型 both / to / from / none
    public String entryTypeName = "none";
    public SEIMVCard imVCard;
}
