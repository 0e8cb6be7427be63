/*
 * Registers one parser per custom extension with Smack's ProviderManager, keyed by element name
 * and namespace, so incoming packets carry typed extension objects. Every parser follows the same
 * path: parseChildren collects the text of each direct child into a name-to-text map, then a new
 * extension object gets one setter call per expected child name. Children that are not asked for
 * are read and dropped. register must run before packets carrying these elements are parsed.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.provider.PacketExtensionProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

/**
 * 向 Smack 注册 SDK 自定义扩展的解析器, 收到的包里 getExtension(元素, 名称空间) 才能得到对应的扩展类。
 */
public class SEIMExtensionProviders {

    /**
     * Each lambda is cast to PacketExtensionProvider so it has a functional interface as its
     * target type. The parser it receives is positioned on the extension's start tag, which
     * parseChildren relies on for its depth.
     */
    public static void register() {
        ProviderManager.addExtensionProvider(FileTransferExtension.ELEMENTNAME, FileTransferExtension.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    // Missing children come back from the map as null, so each setter here can
                    // receive null. An empty child such as <size/> gives an empty string.
                    Map<String, String> v = parseChildren(parser);
                    FileTransferExtension ext = new FileTransferExtension();
                    ext.setMessageId(v.get("messageId"));
                    ext.setMessageIdForReceive(v.get("messageIdForReceive"));
                    ext.setRoomName(v.get("roomName"));
                    ext.setIsPersistent(v.get("isPersistent"));
                    ext.setName(v.get("name"));
                    ext.setType(v.get("type"));
                    ext.setSize(v.get("size"));
                    ext.setSize2(v.get("size2"));
                    ext.setPath(v.get("path"));
                    ext.setHash(v.get("hash"));
                    ext.setDate(v.get("date"));
                    ext.setDesc(v.get("desc"));
                    ext.setOffline(v.get("offline"));
                    ext.setZipImage(v.get("zipImage"));
                    ext.setKey(v.get("key"));
                    ext.setKey2(v.get("key2"));
                    ext.setUploadURL(v.get("uploadURL"));
                    ext.setDownloadURL(v.get("downloadURL"));
                    ext.setStatus(v.get("status"));
                    ext.setErrorInfo(v.get("errorInfo"));
                    return ext;
                });
        ProviderManager.addExtensionProvider(UserInfoExt.ELEMENTNAME, UserInfoExt.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    Map<String, String> v = parseChildren(parser);
                    UserInfoExt ext = new UserInfoExt();
                    ext.setName(v.get("name"));
                    ext.setNickName(v.get("nickName"));
                    return ext;
                });
        ProviderManager.addExtensionProvider(HeadlineTypeExtension.ELEMENTNAME, HeadlineTypeExtension.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    HeadlineTypeExtension ext = new HeadlineTypeExtension();
                    ext.setType(parseChildren(parser).get("type"));
                    return ext;
                });
        ProviderManager.addExtensionProvider(AVMessageExtension.ELEMENTNAME, AVMessageExtension.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    AVMessageExtension ext = new AVMessageExtension();
                    ext.setType(parseChildren(parser).get("type"));
                    return ext;
                });
        ProviderManager.addExtensionProvider(MucMgrInfoExt.ELEMENTNAME, MucMgrInfoExt.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    Map<String, String> v = parseChildren(parser);
                    MucMgrInfoExt ext = new MucMgrInfoExt();
                    ext.setCommand(v.get("command"));
                    ext.setUserJID(v.get("userJID"));
                    ext.setRoomJID(v.get("roomJID"));
                    ext.setStatus(v.get("status"));
                    ext.setPresence(v.get("presence"));
                    ext.setErrorInfo(v.get("errorInfo"));
                    return ext;
                });
        ProviderManager.addExtensionProvider(PresenceExtension.ELEMENTNAME, PresenceExtension.NAMESPACE,
                (PacketExtensionProvider) parser -> {
                    Map<String, String> v = parseChildren(parser);
                    PresenceExtension ext = new PresenceExtension();
                    // The child names come from PresenceExtension constants, so renaming a
                    // constant there changes what this parser looks for.
                    ext.setVerifyContent(v.get(PresenceExtension.SUBELEMENTNAME_VERIFY));
                    ext.setReason(v.get(PresenceExtension.SUBELEMENTNAME_REASON));
                    ext.setTimestamp(v.get(PresenceExtension.SUBELEMENTNAME_TIMESTAMP));
                    return ext;
                });
        ProviderManager.addExtensionProvider(DiscussionMessageExtraExtension.ELEMENTNAME,
                DiscussionMessageExtraExtension.NAMESPACE, (PacketExtensionProvider) parser -> {
                    Map<String, String> v = parseChildren(parser);
                    DiscussionMessageExtraExtension ext = new DiscussionMessageExtraExtension();
                    ext.setType(v.get(DiscussionMessageExtraExtension.ELEMENTNAME_TYPE));
                    ext.setRoomName(v.get(DiscussionMessageExtraExtension.ELEMENTNAME_ROOMNAME));
                    ext.setIsPersistent(v.get(DiscussionMessageExtraExtension.ELEMENTNAME_PERSISTENT));
                    ext.setExtra(v.get(DiscussionMessageExtraExtension.ELEMENTNAME_EXTRA));
                    return ext;
                });
    }

    /**
     * 读取扩展节点下一层子节点的文本, 解析器停在扩展节点的结束标签上。
     * 只看直接子节点, 所以与外层同名的子节点(如 extra 里的 extra)也能取到。
     */
    static Map<String, String> parseChildren(XmlPullParser parser) throws Exception {
        // Holds one entry per child name. If a child name repeats, the later text overwrites the
        // earlier one.
        Map<String, String> values = new HashMap<String, String>();
        // This is the depth of the extension element itself, and its direct children sit at depth
        // + 1. Example: with <mucmgr> at depth 3, <command> is read at depth 4, and an element
        // nested inside <command> at depth 5 is ignored here.
        int depth = parser.getDepth();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                String name = parser.getName();
                // readText consumes up to the child's end tag, so the next loop pass starts at the
                // following sibling or at the extension's own end tag.
                values.put(name, readText(parser));
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                // Smack expects a provider to stop exactly on the extension's end tag. Stopping
                // earlier or later would misalign parsing of the rest of the packet.
                break;
            } else if (event == XmlPullParser.END_DOCUMENT) {
                // Truncated input ends the loop here instead of spinning forever, and whatever was
                // read so far is returned.
                break;
            }
        }
        return values;
    }

    // 取子节点的文本, 跳过其中更深的节点, 停在子节点的结束标签上
    private static String readText(XmlPullParser parser) throws Exception {
        // This is the depth of the child element. Text directly inside it reports the same depth,
        // while text inside grandchildren reports a greater one and is skipped. Example:
        // <desc>a<b>x</b>c</desc> yields "ac".
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT && parser.getDepth() == depth) {
                text.append(parser.getText());
            } else if (event == XmlPullParser.END_TAG && parser.getDepth() == depth) {
                return text.toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                return text.toString();
            }
        }
    }
}
