/*
 * Holds one reply from the command server, plus static helpers that split semicolon lists and turn
 * "jid:status" pairs into the presence map.
 */
package com.solveren.im.entry;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 指令服务器(mucmgr)的回复
 */
public class SEIMCommandInfo {
    public String command;
    public String[] userJID;
    public String roomJID;
    public String status;
    // userJid -> 在线状态
    public Map<String, String> presence;
    public String errorInfo;

    /**
     * 按分号拆分
     */
    public static String[] spliteByFH(String value) {
        // Null or empty input gives an empty array, so callers can loop over the result without a
        // check.
        if (TextUtils.isEmpty(value)) {
            return new String[0];
        }
        return value.split(";");
    }

    /**
     * "jid:状态;jid:状态" 转成 Map
     */
    public static Map<String, String> getPresenceMap(String value) {
        Map<String, String> map = new HashMap<String, String>();
        for (String item : spliteByFH(value)) {
            // Splitting at the last colon keeps colons inside the JID, e.g. "a@b/r:available"
            // gives key "a@b/r" and value "available".
            int index = item.lastIndexOf(':');
            // Items with no colon or with a leading colon are skipped, and a repeated JID keeps
            // its last value.
            if (index > 0) {
                map.put(item.substring(0, index), item.substring(index + 1));
            }
        }
        return map;
    }
}
