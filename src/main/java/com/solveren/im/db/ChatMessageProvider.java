/*
 * Binds the base provider to the friend-message table, with the message flag on so insert packs
 * its id.
 */
package com.solveren.im.db;

/**
 * 好友消息表 friends_message
 */
public class ChatMessageProvider extends SEIMBaseProvider {

    public ChatMessageProvider() {
        super(ProviderConfig.SEIMFriendsMessageConfig.CHAT_MESSAGE_AUTHORITY, ProviderConfig.SEIMFriendsMessageConfig.CHAT_MESSAGE_TABLE_NAME, true);
    }
}
