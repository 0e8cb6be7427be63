/*
 * Carries the sender's name and nickname as two optional children of a namespaced userinfo
 * element. toXML writes the outgoing form, and the provider in SEIMExtensionProviders fills name
 * and nickName back from incoming packets.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 发送方用户信息扩展 &lt;userinfo&gt;: name, nickName
 */
public class UserInfoExt implements PacketExtension {

    public static final String ELEMENTNAME = "userinfo";
    public static final String NAMESPACE = "http://wwww.solveren.com/user-info";

    /**
     * Both fields may be null. A null or empty one is left out of the XML and then parses back as
     * null rather than an empty string.
     */
    private String name;
    private String nickName;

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
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENTNAME).append(" xmlns='").append(NAMESPACE).append("'>");
        append(buf, "name", name);
        append(buf, "nickName", nickName);
        buf.append("</").append(ELEMENTNAME).append(">");
        return buf;
    }

    /**
     * Value text is XML-escaped, so a nickname containing < or & still yields well-formed XML.
     */
    private static void append(StringBuilder buf, String element, String value) {
        if (value != null && value.length() > 0) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
