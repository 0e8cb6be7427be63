/*
 * Binds the base provider to the discussion table; insert returns the plain row id.
 */
package com.solveren.im.db;

/**
 * 讨论组表 discussion
 */
public class DiscussionProvider extends SEIMBaseProvider {

    public DiscussionProvider() {
        super(ProviderConfig.SEIMDiscussionConfig.DISCUSSION_AUTHORITY, ProviderConfig.SEIMDiscussionConfig.DISCUSSION_TABLE_NAME, false);
    }
}
