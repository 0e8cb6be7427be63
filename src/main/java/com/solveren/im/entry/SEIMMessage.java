/*
 * Holds one stored friend or discussion message. It also offers static category-mask helpers:
 * containCategory tests bits, and parseCategory expands a mask into a comma list for an SQL IN
 * clause.
 */
package com.solveren.im.entry;

/**
 * 一条好友消息或讨论组消息(对应 friends_message / discussion_message 表的一行)。
 * 文件字段继承自 SEIMFileTransferInfo。
 */
public class SEIMMessage extends SEIMFileTransferInfo {

    public String cmJid;
    public String cmUserJid;
    public String cmOwner;
    public String cmBody;
    public String cmSubject;
    public String cmPacketid;
    public int cmCategory;
    public int cmType;
    public int cmStatus;
    public int cmDirection;
    public int cmSentStatus;
    public int cmDeliveryStatus;

    // 0 申请, 1 同意, 2 拒绝
    public int inviteType;
    public int inviteStatus;
    public String inviteExtra;
    public String inviteTimeStamp;

    public String sendtime;
    public String receivetime;
    public int removed;
    // 会话未读条数
    public int unRead;
    public String avatarUrl;

    // 是否存入本地数据库
    public boolean doSave = true;

    /**
     * category 是否在过滤掩码中
     */
    public static boolean containCategory(int filterMask, int category) {
        // Example: mask 40 (8 | 32) with category 8 gives true, and with category 16 gives false.
        return (filterMask & category) != 0;
    }

    /**
     * 把类别掩码拆成 "a,b" 形式(SQL IN 用)
     */
    public static String parseCategory(int msgCategory) {
        StringBuilder buf = new StringBuilder();
        // Walks the single bits up to the mask; bit > 0 ends the loop once shifting past bit 30
        // makes bit negative. Example: 40 gives "8,32".
        for (int bit = 1; bit > 0 && bit <= msgCategory; bit <<= 1) {
            if ((msgCategory & bit) != 0) {
                if (buf.length() > 0) {
                    buf.append(",");
                }
                buf.append(bit);
            }
        }
        // Zero or a negative mask sets no bit in the loop, so the value itself is returned, e.g. 0
        // gives "0".
        if (buf.length() == 0) {
            buf.append(msgCategory);
        }
        return buf.toString();
    }
}
