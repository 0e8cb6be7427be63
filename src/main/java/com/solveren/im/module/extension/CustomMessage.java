/*
 * Subclass of Smack's Message with no added state; both constructors pass straight through to
 * Message.
 */
package com.solveren.im.module.extension;

import org.jivesoftware.smack.packet.Message;

/**
 * 自定义消息包, 与普通消息相同的 XML 形式。解析器不产生此类型。
 */
public class CustomMessage extends Message {

    public CustomMessage() {
        super();
    }

    public CustomMessage(String to, Type type) {
        super(to, type);
    }
}
