/*
 * Lists the IM connection states, each with a fixed numeric code and a Chinese display message;
 * getValue returns the code and getMessage the text.
 */
package com.solveren.im.enumm;

/**
 * IM 连接状态
 */
public enum ConnectionStatus {
    CONNECTING(0, "正在连接"),
    CONNECTED(1, "已连接"),
    DISCONNECTED(2, "连接已断开"),
    RECONNECTING(3, "正在重连"),
    RECONNECT_FAILED(4, "重连失败"),
    KICKED_OFFLINE_BY_OTHER_CLIENT(5, "帐号在其它设备登录");

    private int code;
    private String msg;

    private ConnectionStatus(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getValue() {
        return code;
    }

    public String getMessage() {
        return msg;
    }
}
