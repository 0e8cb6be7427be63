/*
 * Reads and changes the friends and discussion message tables through the application context's
 * ContentResolver. Every query filters by owner, the encrypted login user name, and matches JIDs
 * in encrypted form, while parseCursor decrypts the text columns on the way out, so callers pass
 * and receive plain JIDs. Session listing runs latestPerSession once per table, then merges, sorts
 * and trims the results. Removing a session and restoring it both go through setSessionRemoved on
 * the status URIs. The static parseCursor and getCursorCount both close the cursor they are given.
 */
package com.solveren.im.module;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.solveren.im.Log4j;
import com.solveren.im.SEIMSdk;
import com.solveren.im.db.ProviderConfig.SEIMDiscussionMessageConfig;
import com.solveren.im.db.ProviderConfig.SEIMFriendsMessageConfig;
import com.solveren.im.db.ProviderConfig.SEIMMessageConfig;
import com.solveren.im.entry.SEIMFileTransferInfo;
import com.solveren.im.entry.SEIMMessage;
import com.solveren.im.utils.AESUtil;
import com.solveren.im.utils.SEIMSdkHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 两张消息表的共同操作: 游标解析、会话列表、删除和会话状态。
 * 会话列表由 remove=0 的单聊(类别 8)和讨论组(类别 32)消息组成, 每个会话取最新一条, unRead 为其中未读(cm_status=1)条数;
 * 从会话列表删除只把 remove 置 1, 消息仍保留。
 */
public class SEIMMessageManager {

    /**
     * Single shared instance, replaced whenever a different application context is passed in.
     */
    private static SEIMMessageManager instance;

    private final Context mContext;
    private final ContentResolver mContentResolver;

    private SEIMMessageManager(Context context) {
        mContext = context.getApplicationContext();
        mContentResolver = mContext.getContentResolver();
    }

    /**
     * Synchronized, so concurrent first calls build only one instance. The identity check on the
     * application context rebuilds the instance if that context changes.
     */
    public static synchronized SEIMMessageManager getInstance(Context context) {
        if (instance == null || instance.mContext != context.getApplicationContext()) {
            instance = new SEIMMessageManager(context);
        }
        return instance;
    }

    /**
     * Every value written to or matched against an encrypted column goes through this, so the
     * equality filters compare encrypted text with the encrypted text stored.
     */
    private static String encry(String value) {
        return AESUtil.encryptPassword(value);
    }

    /**
     * Read on each call, so the filter follows whichever user is logged in at that moment.
     */
    private static String owner() {
        return encry(SEIMSdk.getInstance().getProperty("loginUserName"));
    }

    /**
     * Category 32 or a room-style JID selects the discussion table; anything else selects the
     * friends table.
     */
    private static boolean isDiscussion(String jid, int category) {
        return category == 32 || SEIMSdkHelper.isRoomJid(jid);
    }

    /**
     * 最近的会话, 按最后一条消息时间倒序, 最多 limit 个
     */
    public List<SEIMMessage> querySessionMessageList(int limit) {
        // Friend sessions come only from category 8 and discussion sessions only from category 32,
        // so other categories never appear in the list.
        List<SEIMMessage> sessions = new ArrayList<SEIMMessage>();
        sessions.addAll(latestPerSession(SEIMFriendsMessageConfig.CONTENT_URI, 8));
        sessions.addAll(latestPerSession(SEIMDiscussionMessageConfig.CONTENT_URI, 32));
        Collections.sort(sessions, new Comparator<SEIMMessage>() {
            @Override
            public int compare(SEIMMessage a, SEIMMessage b) {
                // Newest first by comparing sendtime strings. The order follows time only when all
                // sendtime values share one sortable text format, and a null sendtime compares as
                // the text "null".
                return String.valueOf(b.sendtime).compareTo(String.valueOf(a.sendtime));
            }
        });
        // The sublist is copied into a new ArrayList, so the result is independent of the merged
        // list. Limit 0 gives an empty list, and a negative limit makes subList throw.
        return sessions.size() > limit ? new ArrayList<SEIMMessage>(sessions.subList(0, limit)) : sessions;
    }

    private List<SEIMMessage> latestPerSession(Uri uri, int category) {
        // Rows come newest first, with a higher _id breaking ties, so the first row seen for each
        // JID is that session's latest message.
        Cursor cursor = mContentResolver.query(uri, null,
                SEIMMessageConfig.CM_OWNER + "=? AND " + SEIMMessageConfig.CM_CATEGORY + "=? AND "
                        + SEIMMessageConfig.CM_REMOVE + "=0",
                new String[]{owner(), String.valueOf(category)},
                SEIMMessageConfig.CM_SEND_TIME + " DESC, " + SEIMMessageConfig._ID + " DESC");
        // LinkedHashMap keeps sessions in the order of their latest message, keyed by the
        // decrypted cmJid.
        Map<String, SEIMMessage> latest = new LinkedHashMap<String, SEIMMessage>();
        for (SEIMMessage message : parseCursor(cursor)) {
            SEIMMessage session = latest.get(message.cmJid);
            if (session == null) {
                session = message;
                latest.put(message.cmJid, session);
            }
            // Unread rows (cm_status 1) are counted onto the session's representative message,
            // including that message itself. Example: three rows for one JID with statuses 1, 1
            // and 2 give unRead 2 on the newest row.
            if (message.cmStatus == 1) {
                session.unRead++;
            }
        }
        return new ArrayList<SEIMMessage>(latest.values());
    }

    /**
     * 删除与某用户(或讨论组)的全部消息
     */
    public boolean deleteMessageByUserJid(String userJid) {
        // Only the form of the JID picks the table here; there is no category check as in
        // setSessionRemoved.
        Uri uri = SEIMSdkHelper.isRoomJid(userJid) ? SEIMDiscussionMessageConfig.CONTENT_URI
                : SEIMFriendsMessageConfig.CONTENT_URI;
        // Returns true only when at least one row was deleted, so a JID with no stored messages
        // gives false.
        return mContentResolver.delete(uri, SEIMMessageConfig.CM_OWNER + "=? AND " + SEIMMessageConfig.CM_JID + "=?",
                new String[]{owner(), encry(userJid)}) > 0;
    }

    /**
     * 从会话列表中移除(remove=1)
     */
    public boolean deleteMessageByUserJidAndCategoryFromSessionList(String userJid, int category) {
        return setSessionRemoved(userJid, category, 1);
    }

    /**
     * 重新显示在会话列表中(remove=0)
     */
    public boolean updateMessageSessionStatusByUserJidAndCategory(String userJid, int category) {
        return setSessionRemoved(userJid, category, 0);
    }

    /**
     * Flags rows instead of deleting them: every row for this owner, JID and category gets remove
     * set, and latestPerSession skips rows whose remove is not 0.
     */
    private boolean setSessionRemoved(String userJid, int category, int removed) {
        Uri uri = isDiscussion(userJid, category) ? SEIMDiscussionMessageConfig.CONTENT_URI_STATUS
                : SEIMFriendsMessageConfig.CONTENT_URI_STATUS;
        ContentValues values = new ContentValues();
        values.put(SEIMMessageConfig.CM_REMOVE, removed);
        return mContentResolver.update(uri, values, SEIMMessageConfig.CM_OWNER + "=? AND " + SEIMMessageConfig.CM_JID
                + "=? AND " + SEIMMessageConfig.CM_CATEGORY + "=?",
                new String[]{owner(), encry(userJid), String.valueOf(category)}) > 0;
    }

    /**
     * messageId is matched against _id, the same value parseCursor stores in messageId; only the
     * discussion table is touched.
     */
    public boolean deleteDiscussionMessageByMessageId(String messageId) {
        return mContentResolver.delete(SEIMDiscussionMessageConfig.CONTENT_URI,
                SEIMMessageConfig.CM_OWNER + "=? AND " + SEIMMessageConfig._ID + "=?",
                new String[]{owner(), String.valueOf(messageId)}) > 0;
    }

    /**
     * 讨论组改名后, 已存消息上的讨论组名称一并更新
     */
    public boolean updateDiscussionSessionRoomName(String roomId, String roomName) {
        ContentValues values = new ContentValues();
        // The new name is stored encrypted, matching how parseCursor decrypts
        // CM_DISCUSSION_ROOM_NAME.
        values.put(SEIMDiscussionMessageConfig.CM_DISCUSSION_ROOM_NAME, encry(roomName));
        // roomId is matched against cm_jid, so every stored message of that room gets the new
        // name.
        return mContentResolver.update(SEIMDiscussionMessageConfig.CONTENT_URI_STATUS, values,
                SEIMMessageConfig.CM_OWNER + "=? AND " + SEIMMessageConfig.CM_JID + "=?",
                new String[]{owner(), encry(roomId)}) > 0;
    }

    /**
     * 行数, 并关闭游标
     */
    public static int getCursorCount(Cursor cursor) {
        if (cursor == null) {
            return 0;
        }
        // finally closes the cursor even when getCount throws.
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    /**
     * 解密各列为消息并关闭游标, messageId 取 _id; 游标为 null 时返回空列表
     */
    public static List<SEIMMessage> parseCursor(Cursor cursor) {
        List<SEIMMessage> messages = new ArrayList<SEIMMessage>();
        if (cursor == null) {
            return messages;
        }
        // An exception ends the loop and is only logged. Messages built before it are returned,
        // and finally closes the cursor.
        try {
            while (cursor.moveToNext()) {
                SEIMMessage m = new SEIMMessage();
                m.messageId = text(cursor, SEIMMessageConfig._ID);
                // JID, user JID, owner, body, subject, extra, nick name and room name are
                // decrypted; _id, packet id, times, invite fields and file fields are read as
                // stored.
                m.cmJid = decrypted(cursor, SEIMMessageConfig.CM_JID);
                m.cmUserJid = decrypted(cursor, SEIMMessageConfig.CM_USER_JID);
                m.cmOwner = decrypted(cursor, SEIMMessageConfig.CM_OWNER);
                m.cmBody = decrypted(cursor, SEIMMessageConfig.CM_BODY);
                m.cmSubject = decrypted(cursor, SEIMMessageConfig.CM_SUBJECT);
                m.cmPacketid = text(cursor, SEIMMessageConfig.CM_PACKET_ID);
                // Integer columns missing from the cursor read as 0.
                m.cmCategory = number(cursor, SEIMMessageConfig.CM_CATEGORY);
                m.cmType = number(cursor, SEIMMessageConfig.CM_TYPE);
                m.cmStatus = number(cursor, SEIMMessageConfig.CM_STATUS);
                m.cmDirection = number(cursor, SEIMMessageConfig.CM_DIRECTION);
                m.cmSentStatus = number(cursor, SEIMMessageConfig.CM_SENT_STATUS);
                m.cmDeliveryStatus = number(cursor, SEIMMessageConfig.CM_DELIVERY_STATUS);
                m.inviteType = number(cursor, SEIMMessageConfig.CM_INVITE_TYPE);
                m.inviteStatus = number(cursor, SEIMMessageConfig.CM_INVITE_STATUS);
                m.inviteExtra = text(cursor, SEIMMessageConfig.CM_INVITE_EXTRA);
                m.inviteTimeStamp = text(cursor, SEIMMessageConfig.CM_INVITE_TIMESTAMP);
                m.sendtime = text(cursor, SEIMMessageConfig.CM_SEND_TIME);
                m.receivetime = text(cursor, SEIMMessageConfig.CM_RECEIVE_TIME);
                m.removed = number(cursor, SEIMMessageConfig.CM_REMOVE);
                m.extra = decrypted(cursor, SEIMMessageConfig.CM_EXTRA);
                m.friendNickName = decrypted(cursor, SEIMMessageConfig.CM_FRIEND_NICK_NAME);
                // When the cursor has no such column, text gives null for it.
                m.roomName = decrypted(cursor, SEIMDiscussionMessageConfig.CM_DISCUSSION_ROOM_NAME);
                m.isPersistent = SEIMSdkHelper.parseBoolean(text(cursor, SEIMDiscussionMessageConfig.CM_DISCUSSION_IS_PERSISTENT));
                m.name = text(cursor, SEIMMessageConfig.FILE_NAME);
                m.mimeType = text(cursor, SEIMMessageConfig.FILE_MIME_TYPE);
                m.fileSize = number(cursor, SEIMMessageConfig.FILE_FILE_SIZE);
                m.thumbnailSize = number(cursor, SEIMMessageConfig.FILE_THUMBNAIL_SIZE);
                m.path = text(cursor, SEIMMessageConfig.FILE_PATH);
                m.hash = text(cursor, SEIMMessageConfig.FILE_HASH);
                m.date = text(cursor, SEIMMessageConfig.FILE_DATE);
                m.desc = text(cursor, SEIMMessageConfig.FILE_DESC);
                m.offline = SEIMSdkHelper.parseBoolean(text(cursor, SEIMMessageConfig.FILE_OFFLINE));
                m.createThumbnail = SEIMSdkHelper.parseBoolean(text(cursor, SEIMMessageConfig.FILE_CREATE_THUMBNAIL));
                m.key = text(cursor, SEIMMessageConfig.FILE_KEY);
                m.key2 = text(cursor, SEIMMessageConfig.FILE_KEY2);
                m.uploadURL = text(cursor, SEIMMessageConfig.FILE_UPLOAD_URL);
                m.downloadURL = text(cursor, SEIMMessageConfig.FILE_DOWNLOAD_URL);
                m.fileLocalPath = text(cursor, SEIMMessageConfig.FILE_LOCAL_PATH);
                m.thumbnailFileLocalPath = text(cursor, SEIMMessageConfig.FILE_THUMBNAIL_LOCAL_PATH);
                // Null or unknown status text gives a null status through getStatus.
                m.status = SEIMFileTransferInfo.Status.getStatus(text(cursor, SEIMMessageConfig.FILE_STATUS));
                m.errorInfo = text(cursor, SEIMMessageConfig.FILE_ERROR_INFO);
                messages.add(m);
            }
        } catch (Exception e) {
            Log4j.printStackTrace(e);
        } finally {
            cursor.close();
        }
        return messages;
    }

    /**
     * getColumnIndex returns -1 for a column not in the cursor, so such a column reads as null
     * instead of throwing.
     */
    private static String text(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }

    /**
     * Used for the columns that are written through encry, so the stored ciphertext comes back as
     * plain text.
     */
    private static String decrypted(Cursor cursor, String column) {
        return AESUtil.decryptPassword(text(cursor, column));
    }

    /**
     * A missing integer column gives 0, which cannot be told apart from a stored 0.
     */
    private static int number(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index < 0 ? 0 : cursor.getInt(index);
    }
}
