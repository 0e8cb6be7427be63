/*
 * A Smack packet extension for presence packets that carries verification content, a reason and a
 * timestamp, all as strings. It serializes them inside an `extra` element. It shares that element
 * name with the discussion message extension, so only the namespace tells the two apart. The
 * fields are private and start as null. toXML skips any field that is null or empty.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class PresenceExtension implements PacketExtension{

    /**
     * 节点名称
     */
    public static final String ELEMENTNAME = "extra";
    /**
     * 命名空间
     */
    public static final String NAMESPACE = "http://www.solveren.com/presence-extra";
    /**
     * 子节点名称
     */
    public static final String SUBELEMENTNAME_VERIFY = "verifyContent";
    public static final String SUBELEMENTNAME_REASON = "reason";
    public static final String SUBELEMENTNAME_TIMESTAMP = "timestamp";

    private String verifyContent;
    private String reason;
    /**
     * Kept as a string and written verbatim, so its format depends entirely on what the caller
     * sets.
     */
    private String timestamp;

    public String getVerifyContent() {
        return verifyContent;
    }

    public void setVerifyContent(String verifyContent) {
        this.verifyContent = verifyContent;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    @Override
    public String getElementName() {
        return ELEMENTNAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public CharSequence toXML() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("<").append(ELEMENTNAME).append(" xmlns='").append(NAMESPACE).append("'>");
        if (!TextUtils.isEmpty(verifyContent)) {
            buffer.append("<").append(SUBELEMENTNAME_VERIFY).append(">");
            buffer.append(StringUtils.escapeForXML(verifyContent));
            buffer.append("</").append(SUBELEMENTNAME_VERIFY).append(">");
        }

        if (!TextUtils.isEmpty(reason)) {
            buffer.append("<").append(SUBELEMENTNAME_REASON).append(">");
            buffer.append(StringUtils.escapeForXML(reason));
            buffer.append("</").append(SUBELEMENTNAME_REASON).append(">");
        }

        if (!TextUtils.isEmpty(timestamp)) {
            buffer.append("<").append(SUBELEMENTNAME_TIMESTAMP).append(">");
            buffer.append(StringUtils.escapeForXML(timestamp));
            buffer.append("</").append(SUBELEMENTNAME_TIMESTAMP).append(">");
        }

        buffer.append("</").append(ELEMENTNAME).append(">");
        return buffer;
    }
}
