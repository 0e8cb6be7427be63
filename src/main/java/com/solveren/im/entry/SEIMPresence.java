package com.solveren.im.entry;

/**
 * 联系人在线状态
 */
public class SEIMPresence {
    // Presence.Type 名称
    public String presence;
    // Presence.Mode 名称
    public String mode;
    // 资源(终端身份)
    public String identityName;
}
