/*
 * Holds the IM SDK's settings: a few static constants shared by every instance, plus per-instance
 * client, server, subscription and notification options that are read and written through plain
 * getters and setters. Only the server IP, port and host name setters do more than assign a field.
 * When the instance was built with a Context, they also hand the new value, as a string, to
 * SEIMSdkHelper.setProperty under a fixed key. The nested SubscriptionMode enum pairs each mode
 * with an int code and turns a code back into a mode, falling back to manual.
 */
package com.solveren.im;

import android.content.Context;

import com.solveren.im.utils.SEIMSdkHelper;

public class SEIMSdkConfig {

    public static final String APP_NAME = "SEIMSdk";
    public static final String PACKAGE_NAME = "com.solveren.im";
    /**
     * Unlike the other static fields this one is not final, so reassigning it changes the value
     * seen by every instance and every caller in the process.
     */
    public static String APP_ID = "pre_";
    // Build Type
    public static final String BUILD_TYPE = "debug";
    // 数据库密钥
    public static final String DB_SECRET = "YOUR_DB_SECRET";

    /**
     * Stays null when the no-argument constructor is used; the server setters test it before
     * forwarding values, so such an instance keeps its server settings only in its own fields.
     */
    private Context mContext;
    // 客户端设置 ==============================================
    // 调试模式
    private boolean debug = false;
    // Smack调试模式
    private boolean asmackDebug = false;
    // 用户密码是否MD5加密
    private boolean encryptByMD5ForPwd = false;
    // 传输数据包是否开启AES加密
    private boolean encryptByAESForData = true;
    // IM服务器设置 ==============================================
    // 服务器地址
    private String serverIp = "";
    // 服务器端口
    private int serverPort;
    // 服务器主机名
    private String serverHostName = "";
    // 指令服务器地址
    private String serverCommandHandlerAddress = "";
    // 未处理消息的接受设置 ============================================
    // 指定过滤的消息
    private int[] unHandleMessageCategory;
    // 设置用户的身份标识
    private String identity = "android";
    // 设置订阅模式
    private SubscriptionMode subscriptionMode = SubscriptionMode.manual;
    // 设置过滤的消息类型
    private int messageCategory = 0;
    // 消息通知 ================================================
    // 设置通知图标ID
    private int notifyIconResid = 0;
    // 设置通知铃声
    private int notifyRingResid = 0;
    // 设置消息通知开关
    private boolean messageNotifyOn = false;
    // 设置静音
    private boolean slientNotify = true;
    // 设置震动
    private boolean vibraNotify = false;
    // 设置LED灯
    private boolean ledNotify = false;
    // 设置是否滚动提示
    private boolean isTicker = false;
    // 设置是否自动接收文件
    private boolean isAutoReceiverFile = false;
    // 设置是否自动加入讨论组
    private boolean isAutoJoinDiscussion = true;
    // 设置是否自动缓存订阅号信息
    private boolean isAutoCacheSubscriptionInfo = true;
    // 登录后是否同步已加入的讨论组列表
    private boolean syncJoinedRoomsListAfterLogin = false;

    public SEIMSdkConfig() {
    }

    /**
     * Supplying a Context here is what lets setServerIp, setServerPort and setServerHostName pass
     * their values on to SEIMSdkHelper; the reference is held for the life of this object.
     */
    public SEIMSdkConfig(Context context) {
        this.mContext = context;
    }


    // 是否调试模式
    public boolean isDebug() {
        return debug;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    // SmackDebug
    public boolean isAsmackDebug() {
        return asmackDebug;
    }

    public void setAsmackDebug(boolean asmackDebug) {
        this.asmackDebug = asmackDebug;
    }

    // 用户密码是否MD5加密
    public boolean isEncryptByMD5ForPwd() {
        return encryptByMD5ForPwd;
    }

    public void setEncryptByMD5ForPwd(boolean encryptByMD5ForPwd) {
        this.encryptByMD5ForPwd = encryptByMD5ForPwd;
    }

    // 传输数据包是否开启AES加密
    public boolean isEncryptByAESForData() {
        return encryptByAESForData;
    }

    public void setEncryptByAESForData(boolean encryptByAESForData) {
        this.encryptByAESForData = encryptByAESForData;

    }

    // 服务器IP地址
    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
        // Guarded because setProperty is given the Context; for an instance made with the
        // no-argument constructor this call is skipped and the new address lives only in the
        // field.
        if (mContext != null)
            SEIMSdkHelper.setProperty(mContext, "server_ip", serverIp);
    }

    // 服务器端口
    public int getServerPort() {
        return serverPort;
    }

    public void setServerPort(int serverPort) {
        this.serverPort = serverPort;
        // The port is handed over as its decimal text, so 5222 becomes "5222"; the field's default
        // of 0 is only forwarded if it is set explicitly.
        if (mContext != null)
            SEIMSdkHelper.setProperty(mContext, "server_port", String.valueOf(serverPort));

    }

    // IM服务器主机名
    public String getServerHostName() {
        return serverHostName;
    }

    public void setServerHostName(String serverHostName) {
        this.serverHostName = serverHostName;
        // Same Context guard as setServerIp and setServerPort, here under the key
        // "server_hostname".
        if (mContext != null)
            SEIMSdkHelper.setProperty(mContext, "server_hostname", serverHostName);
    }

    // 指令服务器地址
    public String getServerCommandHandlerAddress() {
        return serverCommandHandlerAddress;
    }

    /**
     * Unlike the three server setters above, this one never calls SEIMSdkHelper, even when a
     * Context is present.
     */
    public void setServerCommandHandlerAddress(String serverCommandHandlerAddress) {
        this.serverCommandHandlerAddress = serverCommandHandlerAddress;
    }

    // 指定过滤的消息
    public int[] getUnHandleMessageCategory() {
        return unHandleMessageCategory;
    }

    /**
     * Keeps the caller's array itself, not a copy, so later edits to that array show through
     * getUnHandleMessageCategory; the field is null until this is called.
     */
    public void setUnHandleMessageCategory(int[] unHandleMessageCategory) {
        this.unHandleMessageCategory = unHandleMessageCategory;
    }

    // 设置用户的身份标识
    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    // 订阅模式 =============================================
    public SubscriptionMode getSubscriptionMode() {
        return subscriptionMode;
    }

    public void setSubscriptionMode(SubscriptionMode subscriptionMode) {
        this.subscriptionMode = subscriptionMode;
    }

    /**
     * This getter and setFilterNotifications below read and write the same field, messageCategory,
     * whose default is 0, even though their names differ.
     */
    public int getFilterMessageCategory() {
        return messageCategory;
    }

    public void setFilterNotifications(int messageCategory) {
        this.messageCategory = messageCategory;
    }

    // 消息通知 ================================================
    public int getNotifyIconResid() {
        return notifyIconResid;
    }

    public int getNotifyRingResid() {
        return notifyRingResid;
    }

    public void setNotifyRingResid(int notifyRingResid) {
        this.notifyRingResid = notifyRingResid;
    }

    public void setNotifyIconResid(int notifyIconResid) {
        this.notifyIconResid = notifyIconResid;
    }

    public boolean isMessageNotifyOn() {
        return messageNotifyOn;
    }

    public void setMessageNotifyOn(boolean messageNotifyOn) {
        this.messageNotifyOn = messageNotifyOn;
    }

    /**
     * Defaults to true, while the vibration, LED and ticker flags below default to false.
     */
    public boolean isSlientNotify() {
        return slientNotify;
    }

    public void setSlientNotify(boolean slientNotify) {
        this.slientNotify = slientNotify;
    }

    public boolean isVibraNotify() {
        return vibraNotify;
    }

    public void setVibraNotify(boolean vibraNotify) {
        this.vibraNotify = vibraNotify;
    }

    public boolean isLedNotify() {
        return ledNotify;
    }

    public void setLedNotify(boolean ledNotify) {
        this.ledNotify = ledNotify;
    }

    public boolean isTicker() {
        return isTicker;
    }

    public void setTicker(boolean isTicker) {
        this.isTicker = isTicker;
    }

    public boolean isAutoReceiverFile() {
        return isAutoReceiverFile;
    }

    public void setAutoReceiverFile(boolean isAutoReceiverFile) {
        this.isAutoReceiverFile = isAutoReceiverFile;
    }

    public boolean isAutoJoinDiscussion() {
        return isAutoJoinDiscussion;
    }

    public void setAutoJoinDiscussion(boolean isAutoJoinDiscussion) {
        this.isAutoJoinDiscussion = isAutoJoinDiscussion;
    }

    public boolean isAutoCacheSubscriptionInfo() {
        return isAutoCacheSubscriptionInfo;
    }

    public void setAutoCacheSubscriptionInfo(boolean isAutoCacheSubscriptionInfo) {
        this.isAutoCacheSubscriptionInfo = isAutoCacheSubscriptionInfo;
    }

    public boolean isSyncJoinedRoomsListAfterLogin() {
        return syncJoinedRoomsListAfterLogin;
    }

    public void setSyncJoinedRoomsListAfterLogin(boolean syncJoinedRoomsListAfterLogin) {
        this.syncJoinedRoomsListAfterLogin = syncJoinedRoomsListAfterLogin;
    }

    /**
     * Each constant carries an int code, 0, 1 and 2 in declaration order, and a message string
     * equal to its own name.
     */
    public enum SubscriptionMode {
        manual(0, "manual"), accept_all(1, "accept_all"), reject_all(2, "reject_all");

        private int code;
        private String msg;

        private SubscriptionMode(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }

        public int getValue() {
            return code;
        }

        public String getMessage() {
            return msg;
        }

        /**
         * Changes nothing despite its name: it scans values() and returns the first constant whose
         * code matches. An unmatched code such as 5 or -1 yields manual, so a caller cannot tell
         * an unknown code from 0.
         */
        public static SubscriptionMode setValue(int code) {
            for (SubscriptionMode c : SubscriptionMode.values()) {
                if (code == c.getValue())
                    return c;
            }
            return manual;
        }
    }


}
