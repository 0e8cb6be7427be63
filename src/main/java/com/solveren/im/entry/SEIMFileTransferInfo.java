/*
 * Describes one file transfer and can write it as a file element with the same child names and
 * order as FileTransferExtension.toXML. toXML emits one child per field in a fixed order, escapes
 * every value for XML and skips null or empty strings. The transfer status travels as a Status
 * constant name, and Status.getStatus turns that name back into a constant. SEIMMessage extends
 * this class, so a stored message carries these file fields too.
 */
package com.solveren.im.entry;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 文件传输信息。toXML() 写出 FileTransferExtension 解析的 file 节点。
 */
public class SEIMFileTransferInfo {

    public static final String ELEMENTNAME = "file";
    public static final String NAMESPACE = "http://wwww.solveren.com/file-transfer";

    // 发送方本地消息id
    public String messageId;
    // 接收方本地消息id
    public String messageIdForReceive;
    public String roomName;
    public boolean isPersistent;
    public String to;
    public String from;
    public String name;
    public String mimeType;
    public long fileSize;
    public long thumbnailSize;
    public String path;
    public String hash;
    public String date;
    public String desc;
    public boolean offline;
    // 是否生成缩略图(zipImage)
    public boolean createThumbnail;
    public String key;
    public String key2;
    public String uploadURL;
    public String downloadURL;
    public Status status;
    public String errorInfo;
    public String extra;
    public String friendNickName;
    public String fileLocalPath;
    public String thumbnailFileLocalPath;
    public boolean doResend;

    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENTNAME).append(" xmlns='").append(NAMESPACE).append("'>");
        append(buf, "messageId", messageId);
        append(buf, "messageIdForReceive", messageIdForReceive);
        append(buf, "roomName", roomName);
        // Booleans and sizes go through String.valueOf, which never gives an empty string, so
        // these children are always written, e.g. size 0 becomes <size>0</size> and offline false
        // becomes <offline>false</offline>.
        append(buf, "isPersistent", String.valueOf(isPersistent));
        append(buf, "name", name);
        // The mime type goes out under the child name type.
        append(buf, "type", mimeType);
        append(buf, "size", String.valueOf(fileSize));
        append(buf, "size2", String.valueOf(thumbnailSize));
        append(buf, "path", path);
        append(buf, "hash", hash);
        append(buf, "date", date);
        append(buf, "desc", desc);
        append(buf, "offline", String.valueOf(offline));
        // createThumbnail goes out under the child name zipImage.
        append(buf, "zipImage", String.valueOf(createThumbnail));
        append(buf, "key", key);
        append(buf, "key2", key2);
        append(buf, "uploadURL", uploadURL);
        append(buf, "downloadURL", downloadURL);
        // A null status is passed on as null and so left out; otherwise the constant name, such as
        // complete, is written.
        append(buf, "status", status == null ? null : status.toString());
        append(buf, "errorInfo", errorInfo);
        buf.append("</").append(ELEMENTNAME).append(">");
        return buf.toString();
    }

    /**
     * Writes <element>escaped value</element>, or nothing for a null or empty value, so unset text
     * fields never appear as empty children.
     */
    private static void append(StringBuilder buf, String element, String value) {
        if (value != null && value.length() > 0) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }

    public enum Status {
        ask, accept, reject, download, offline, complete, error;

        /**
         * Matches the exact, case-sensitive constant name. Null or unknown text gives null,
         * whereas Enum.valueOf would throw.
         */
        public static Status getStatus(String status) {
            for (Status s : values()) {
                if (s.toString().equals(status)) {
                    return s;
                }
            }
            return null;
        }
    }
}
