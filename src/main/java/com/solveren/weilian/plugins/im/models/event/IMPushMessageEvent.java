/*
 * Event for a social-feed push.
 */
package com.solveren.weilian.plugins.im.models.event;

import com.solveren.im.entry.SEIMPushMessage;

/**
 * 朋友圈推送事件（type 3 新动态，4 新评论）；无参构造表示未读计数已变化
 */
public class IMPushMessageEvent {
    public int type;
    public String userJid;
    public String userAvatar;
    public String data;

    public IMPushMessageEvent() {
    }

    /**
     * Copies the four fields of an SDK push message into a new event, so subscribers need not
     * depend on the SDK type. A null message throws NullPointerException.
     */
    public static IMPushMessageEvent cloneFromSEIMPushMessage(SEIMPushMessage message) {
        IMPushMessageEvent event = new IMPushMessageEvent();
        event.type = message.type;
        event.userJid = message.userJid;
        event.userAvatar = message.userAvatar;
        event.data = message.data;
        return event;
    }
}
