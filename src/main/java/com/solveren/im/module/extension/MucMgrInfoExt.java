/*
 * Describes a command exchanged with a room-management server as one XML element with six optional
 * text children. Senders fill the fields through the setters, or setUserJIDs for a JID list, and
 * then call toXML. Incoming elements are turned back into this object by the provider in
 * SEIMExtensionProviders, which sets each field from the child of the same name.
 */
package com.solveren.im.module.extension;

import android.text.TextUtils;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 指令服务器消息扩展 &lt;mucmgr xmlns='http://wwww.solveren.com/muc-manager'&gt;。
 * userJID 为分号分隔的多个 JID, presence 为 "jid:状态;jid:状态"。
 */
public class MucMgrInfoExt implements PacketExtension {

    public static final String ELEMENTNAME = "mucmgr";
    public static final String NAMESPACE = "http://wwww.solveren.com/muc-manager";

    private String command;
    private String userJID;
    private String roomJID;
    private String status;
    private String presence;
    private String errorInfo;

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
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENTNAME).append(" xmlns='").append(NAMESPACE).append("'>");
        // Children are written in this fixed order, each only when non-empty. The parser reads
        // them by name, so order does not matter on the way back in.
        append(buf, "command", command);
        append(buf, "roomJID", roomJID);
        append(buf, "userJID", userJID);
        append(buf, "status", status);
        append(buf, "presence", presence);
        append(buf, "errorInfo", errorInfo);
        buf.append("</").append(ELEMENTNAME).append(">");
        return buf;
    }

    /**
     * Null and empty values produce no child element at all, so an unset field and an empty one
     * look the same on the wire.
     */
    private static void append(StringBuilder buf, String element, String value) {
        if (value != null && value.length() > 0) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }

    /**
     * Joins the array with semicolons, so {"a@h", "b@h"} becomes "a@h;b@h". A null array clears
     * the field, and getUserJID returns the joined string, not an array.
     */
    public void setUserJIDs(String[] userJIDs) {
        this.userJID = userJIDs == null ? null : TextUtils.join(";", userJIDs);
    }

    public String getCommand() {
        return command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getUserJID() {
        return userJID;
    }

    public void setUserJID(String userJID) {
        this.userJID = userJID;
    }

    public String getRoomJID() {
        return roomJID;
    }

    public void setRoomJID(String roomJID) {
        this.roomJID = roomJID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPresence() {
        return presence;
    }

    public void setPresence(String presence) {
        this.presence = presence;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
