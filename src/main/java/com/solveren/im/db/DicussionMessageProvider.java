/*
 * Binds the base provider to the discussion-message table, with the message flag on so insert
 * packs its id.
 */
package com.solveren.im.db;

/**
 * 讨论组消息表 discussion_message
 */
public class DicussionMessageProvider extends SEIMBaseProvider {

    public DicussionMessageProvider() {
        super(ProviderConfig.SEIMDiscussionMessageConfig.DISCUSSION_MESSAGE_AUTHORITY, ProviderConfig.SEIMDiscussionMessageConfig.DISCUSSION_MESSAGE_TABLE_NAME, true);
    }
}
