/*
 * Turns a cursor over the discussion member table into member objects, decrypting every column
 * with AESUtil.decryptPassword as it reads. The cursor is consumed and closed here, so callers
 * must not use it afterwards.
 */
package com.solveren.im.module;

import android.database.Cursor;

import com.solveren.im.Log4j;
import com.solveren.im.db.ProviderConfig.SEIMDiscussionMemberInfoConfig;
import com.solveren.im.entry.SEIMDiscussionMemberInfo;
import com.solveren.im.utils.AESUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 讨论组成员表的读取
 */
public class SEIMDiscussionMembersManager {

    /**
     * 逐行解密为成员信息并关闭游标; 游标为 null 时返回空列表
     */
    public static List<SEIMDiscussionMemberInfo> parseCursor(Cursor cursor) {
        List<SEIMDiscussionMemberInfo> members = new ArrayList<SEIMDiscussionMemberInfo>();
        if (cursor == null) {
            return members;
        }
        // Any exception stops reading and is only logged. The rows parsed so far are still
        // returned, and finally closes the cursor either way.
        try {
            while (cursor.moveToNext()) {
                SEIMDiscussionMemberInfo info = new SEIMDiscussionMemberInfo();
                info.roomId = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_ROOM_ID);
                info.userJid = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_USER_JID);
                info.userName = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_USER_NAME);
                info.userAvatarUrl = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_USER_AVATAR_URL);
                info.affiliation = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_AFFILIATION);
                info.owner = text(cursor, SEIMDiscussionMemberInfoConfig.DMEMBER_OWNER);
                members.add(info);
            }
        } catch (Exception e) {
            Log4j.printStackTrace(e);
        } finally {
            cursor.close();
        }
        return members;
    }

    private static String text(Cursor cursor, String column) {
        // getColumnIndex gives -1 for a column missing from the projection, so such a column reads
        // as null instead of reaching getString.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : AESUtil.decryptPassword(cursor.getString(index));
    }
}
