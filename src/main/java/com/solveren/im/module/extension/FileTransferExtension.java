/*
 * Smack packet extension for the file element, holding every child as raw text. toXML writes the
 * children in the same order and under the same names as SEIMFileTransferInfo.toXML, skipping null
 * or empty ones and escaping each value. The getters and setters are plain field access. Because
 * booleans and sizes are strings here, an unset one is left out of the XML, whereas
 * SEIMFileTransferInfo always writes them.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 文件传输扩展 &lt;file xmlns='http://wwww.solveren.com/file-transfer'&gt;, 子节点与 SEIMFileTransferInfo.toXML() 相同
 */
public class FileTransferExtension implements PacketExtension {

    public static final String ELEMENTNAME = "file";
    public static final String NAMESPACE = "http://wwww.solveren.com/file-transfer";

    /**
     * The sender-side id, paired with messageIdForReceive for the receiver side.
     */
    private String messageId;
    private String messageIdForReceive;
    private String roomName;
    /**
     * isPersistent, offline and zipImage are held as text, such as the "true" or "false" that
     * SEIMFileTransferInfo writes.
     */
    private String isPersistent;
    private String name;
    /**
     * Holds the mime type under the child name type, matching what SEIMFileTransferInfo writes
     * from mimeType.
     */
    private String type;
    /**
     * size and size2 are decimal text; size2 is what SEIMFileTransferInfo writes from
     * thumbnailSize.
     */
    private String size;
    private String size2;
    private String path;
    private String hash;
    private String date;
    private String desc;
    private String offline;
    /**
     * zipImage is the child name SEIMFileTransferInfo uses for createThumbnail.
     */
    private String zipImage;
    private String key;
    private String key2;
    private String uploadURL;
    private String downloadURL;
    /**
     * Holds a SEIMFileTransferInfo.Status constant name as text; Status.getStatus turns it back
     * into a constant and gives null for anything else.
     */
    private String status;
    private String errorInfo;

    @Override
    public String getElementName() {
        return ELEMENTNAME;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    /**
     * 子节点按字段顺序写出, 空值略过
     */
    @Override
    public CharSequence toXML() {
        // Keeps the child order of SEIMFileTransferInfo.toXML, so both classes produce the same
        // element for the same values.
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENTNAME).append(" xmlns='").append(NAMESPACE).append("'>");
        append(buf, "messageId", messageId);
        append(buf, "messageIdForReceive", messageIdForReceive);
        append(buf, "roomName", roomName);
        append(buf, "isPersistent", isPersistent);
        append(buf, "name", name);
        append(buf, "type", type);
        append(buf, "size", size);
        append(buf, "size2", size2);
        append(buf, "path", path);
        append(buf, "hash", hash);
        append(buf, "date", date);
        append(buf, "desc", desc);
        append(buf, "offline", offline);
        append(buf, "zipImage", zipImage);
        append(buf, "key", key);
        append(buf, "key2", key2);
        append(buf, "uploadURL", uploadURL);
        append(buf, "downloadURL", downloadURL);
        append(buf, "status", status);
        append(buf, "errorInfo", errorInfo);
        buf.append("</").append(ELEMENTNAME).append(">");
        // Returns the builder itself as the CharSequence.
        return buf;
    }

    /**
     * Escapes the value and writes nothing for null or empty, so the child order is fixed but
     * which children appear varies.
     */
    private static void append(StringBuilder buf, String element, String value) {
        if (value != null && value.length() > 0) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }


    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageIdForReceive() {
        return messageIdForReceive;
    }

    public void setMessageIdForReceive(String messageIdForReceive) {
        this.messageIdForReceive = messageIdForReceive;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returned as text with no numeric check, so a non-numeric size passes through unchanged.
     */
    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getSize2() {
        return size2;
    }

    public void setSize2(String size2) {
        this.size2 = size2;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * Raw text; no boolean parsing is done here.
     */
    public String getOffline() {
        return offline;
    }

    public void setOffline(String offline) {
        this.offline = offline;
    }

    public String getZipImage() {
        return zipImage;
    }

    public void setZipImage(String zipImage) {
        this.zipImage = zipImage;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey2() {
        return key2;
    }

    public void setKey2(String key2) {
        this.key2 = key2;
    }

    public String getUploadURL() {
        return uploadURL;
    }

    public void setUploadURL(String uploadURL) {
        this.uploadURL = uploadURL;
    }

    public String getDownloadURL() {
        return downloadURL;
    }

    public void setDownloadURL(String downloadURL) {
        this.downloadURL = downloadURL;
    }

    /**
     * Raw status text, not checked against the Status constants.
     */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }
}
