/*
 * A Smack packet extension that writes four string fields as child elements of an `extra` element
 * in its own namespace. The fields are public and start as empty strings, so callers may assign
 * them directly or through the setters. toXML emits a child element only for a field that is
 * neither null nor empty, always in the order type, roomName, isPersistent, extra.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

public class DiscussionMessageExtraExtension implements PacketExtension{

    /**
     * 节点名称
     */
    public static final String ELEMENTNAME = "extra";

    /**
     * 名称空间
     */
    public static final String NAMESPACE = "http://www.solveren.com/discussion-message-extra";

    /**
     * 子节点名称
     */
    public static final String ELEMENTNAME_TYPE = "type";
    public static final String ELEMENTNAME_ROOMNAME = "roomName";
    public static final String ELEMENTNAME_PERSISTENT = "isPersistent";
    /**
     * This child name is the same as the root element name, so a non-empty extra field produces an
     * `extra` element nested inside the root `extra` element.
     */
    public static final String ELEMENTNAME_EXTRA = "extra";

    /**
     * 类型
     */
    public String type = "";

    /**
     * 多人会话名称
     */
    public String roomName = "";

    /**
     * 是否持久
     */
    public String isPersistent = "";

    /**
     * 拓展信息
     */
    public String extra = "";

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
        if (!TextUtils.isEmpty(type)) {
            buffer.append("<").append(ELEMENTNAME_TYPE).append(">");
            // Escaping turns markup characters in the value into entities, so a value such as
            // "a<b" cannot break the element structure.
            buffer.append(StringUtils.escapeForXML(type));
            buffer.append("</").append(ELEMENTNAME_TYPE).append(">");
        }

        if (!TextUtils.isEmpty(roomName)) {
            buffer.append("<").append(ELEMENTNAME_ROOMNAME).append(">");
            buffer.append(StringUtils.escapeForXML(roomName));
            buffer.append("</").append(ELEMENTNAME_ROOMNAME).append(">");
        }

        // isPersistent is a string, not a boolean, and it is written exactly as given.
        if (!TextUtils.isEmpty(isPersistent)) {
            buffer.append("<").append(ELEMENTNAME_PERSISTENT).append(">");
            buffer.append(StringUtils.escapeForXML(isPersistent));
            buffer.append("</").append(ELEMENTNAME_PERSISTENT).append(">");
        }

        if (!TextUtils.isEmpty(extra)) {
            buffer.append("<").append(ELEMENTNAME_EXTRA).append(">");
            buffer.append(StringUtils.escapeForXML(extra));
            buffer.append("</").append(ELEMENTNAME_EXTRA).append(">");
        }
        buffer.append("</").append(ELEMENTNAME).append(">");
        // Returns the buffer itself as the CharSequence, without copying it to a String.
        return buffer;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getIsPersistent() {
        return isPersistent;
    }

    public void setIsPersistent(String isPersistent) {
        this.isPersistent = isPersistent;
    }

    public String getExtra() {
        return extra;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }
}
