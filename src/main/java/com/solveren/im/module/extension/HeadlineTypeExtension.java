/*
 * Carries one message-category string inside a namespaced headlineType element. toXML builds the
 * outgoing XML, and the provider registered in SEIMExtensionProviders rebuilds the object from
 * incoming packets through setType.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * 消息类别扩展 &lt;headlineType&gt;&lt;type&gt;类别&lt;/type&gt;
 */
public class HeadlineTypeExtension implements PacketExtension {

    public static final String ELEMENTNAME = "headlineType";
    public static final String NAMESPACE = "http://www.solveren.com/headline-type";

    /**
     * When null or empty, toXML writes only the empty headlineType wrapper with no type child, and
     * parsing such an element gives back null.
     */
    private String type;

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
        append(buf, "type", type);
        buf.append("</").append(ELEMENTNAME).append(">");
        return buf;
    }

    /**
     * The value is XML-escaped, so characters such as < or & in the text cannot break the element.
     */
    private static void append(StringBuilder buf, String element, String value) {
        if (value != null && value.length() > 0) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
