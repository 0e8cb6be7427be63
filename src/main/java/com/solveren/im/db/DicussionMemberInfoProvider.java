/*
 * Binds the base provider to the member table with the message flag off, so insert returns the
 * plain row id.
 */
package com.solveren.im.db;

/**
 * 讨论组成员表 discussion_memberinfo
 */
public class DicussionMemberInfoProvider extends SEIMBaseProvider {

    public DicussionMemberInfoProvider() {
        super(ProviderConfig.SEIMDiscussionMemberInfoConfig.DISCUSSION_MEMBERINFO_AUTHORITY, ProviderConfig.SEIMDiscussionMemberInfoConfig.DISCUSSION_MEMBERINFO_TABLE_NAME, false);
    }
}
