/*
 * Tags an arbitrary payload with a MessageType, so a receiver switches on messageType to know how
 * to cast object. Both fields are public, and the no-argument constructor leaves them null until
 * they are assigned.
 */
package com.solveren.weilian.plugins.im.models.event;

public class IMMessageEvent {
    public MessageType messageType;
    public Object object;


    public IMMessageEvent(){}

    public IMMessageEvent(MessageType messageType, Object object){
        this.messageType = messageType;
        this.object = object;
    }



    public enum MessageType{
        EVENT_MESSAGE_CHAAT,
        EVENT_MESSAGE_AV,
        EVENT_MESSAGE_FILE_TRANSFER,
        EVENT_DISCUSSION_INVITE,
        EVENT_DISCUSSION_DESTROY,
        EVENT_DISCUSSION_DECLINE,
        EVENT_DISCUSSION_MEMBER_JOIN,
        EVENT_DISCUSSION_MEMBER_LEAVE
    }

}
