/*
 * Creates the SDK's SQLite database and hands out one helper per application context; the
 * providers call getInstance on every operation. Schema SQL is assembled from arrays of column
 * names. Both message tables share the same integer and text columns, and the discussion-message
 * table adds two text columns. A generic builder makes the vCard, discussion and member tables,
 * and all five are created together in onCreate.
 */
package com.solveren.im.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solveren.im.db.ProviderConfig.SEIMDiscussionConfig;
import com.solveren.im.db.ProviderConfig.SEIMDiscussionMemberInfoConfig;
import com.solveren.im.db.ProviderConfig.SEIMDiscussionMessageConfig;
import com.solveren.im.db.ProviderConfig.SEIMFriendsMessageConfig;
import com.solveren.im.db.ProviderConfig.SEIMMessageConfig;
import com.solveren.im.db.ProviderConfig.SEIMVCardConfig;
import com.solveren.im.version.Version;

/**
 * SDK 数据库: 好友消息、讨论组消息、名片、讨论组、讨论组成员五张表, 列名取自 ProviderConfig。
 */
public class SEIMDBHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "seim_sdk.db";

    private static SEIMDBHelper instance;

    /**
     * synchronized so that concurrent first calls create only one helper.
     */
    public static synchronized SEIMDBHelper getInstance(Context context) {
        // Normalising to the application context makes calls from every component of the process
        // compare equal, so they share one helper and no Activity is held.
        Context app = context.getApplicationContext();
        // A call with a different application context replaces the cached helper.
        if (instance == null || instance.context != app) {
            instance = new SEIMDBHelper(app);
        }
        return instance;
    }

    private final Context context;

    private SEIMDBHelper(Context context) {
        // The version comes from Version.SEIM_DB. SQLiteOpenHelper runs onCreate on first open and
        // onUpgrade when the stored version is lower.
        super(context, DB_NAME, null, Version.SEIM_DB);
        this.context = context;
    }

    /**
     * Integer columns get DEFAULT 0, so status, unread and size fields read as 0 when an insert
     * omits them. A row inserted without CM_STATUS is counted by the provider's new-message count
     * only as the row just inserted.
     */
    private static final String[] MESSAGE_INT_COLUMNS = {SEIMMessageConfig.CM_DELIVERY_STATUS,
            SEIMMessageConfig.CM_CATEGORY, SEIMMessageConfig.CM_DIRECTION, SEIMMessageConfig.CM_TYPE,
            SEIMMessageConfig.CM_SENT_STATUS, SEIMMessageConfig.CM_STATUS, SEIMMessageConfig.UNREAD,
            SEIMMessageConfig.CM_REMOVE, SEIMMessageConfig.FILE_FILE_SIZE, SEIMMessageConfig.FILE_THUMBNAIL_SIZE,
            SEIMMessageConfig.CM_INVITE_TYPE, SEIMMessageConfig.CM_INVITE_STATUS};

    /**
     * These columns are plain TEXT with no defaults; CM_SEND_TIME is among them, so ordering on it
     * compares strings.
     */
    private static final String[] MESSAGE_TEXT_COLUMNS = {SEIMMessageConfig.CM_JID, SEIMMessageConfig.CM_SUBJECT,
            SEIMMessageConfig.CM_USER_JID, SEIMMessageConfig.CM_PACKET_ID, SEIMMessageConfig.CM_OWNER,
            SEIMMessageConfig.CM_BODY, SEIMMessageConfig.CM_EXTRA, SEIMMessageConfig.CM_INVITE_EXTRA,
            SEIMMessageConfig.CM_INVITE_TIMESTAMP, SEIMMessageConfig.CM_SEND_TIME, SEIMMessageConfig.CM_RECEIVE_TIME,
            SEIMMessageConfig.CM_FRIEND_NICK_NAME, SEIMMessageConfig.FILE_NAME, SEIMMessageConfig.FILE_DESC,
            SEIMMessageConfig.FILE_DOWNLOAD_URL, SEIMMessageConfig.FILE_UPLOAD_URL, SEIMMessageConfig.FILE_LOCAL_PATH,
            SEIMMessageConfig.FILE_THUMBNAIL_LOCAL_PATH, SEIMMessageConfig.FILE_MIME_TYPE,
            SEIMMessageConfig.FILE_CREATE_THUMBNAIL, SEIMMessageConfig.FILE_PATH, SEIMMessageConfig.FILE_STATUS,
            SEIMMessageConfig.FILE_DATE, SEIMMessageConfig.FILE_KEY, SEIMMessageConfig.FILE_KEY2,
            SEIMMessageConfig.FILE_ERROR_INFO, SEIMMessageConfig.FILE_HASH, SEIMMessageConfig.FILE_OFFLINE,
            SEIMMessageConfig.PARAM_1, SEIMMessageConfig.PARAM_2, SEIMMessageConfig.PARAM_3,
            SEIMMessageConfig.PARAM_4, SEIMMessageConfig.PARAM_5};

    /**
     * Empty integer-column list for tables that have only text columns.
     */
    private static final String[] NONE = {};

    /**
     * Column order is _id, then the shared integer columns, then the shared text columns, then any
     * extra text columns given for this table.
     */
    private static String messageTable(String table, String... extraTextColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
                .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (String c : MESSAGE_INT_COLUMNS) {
            sql.append(", ").append(c).append(" INTEGER DEFAULT 0");
        }
        for (String c : MESSAGE_TEXT_COLUMNS) {
            sql.append(", ").append(c).append(" TEXT");
        }
        for (String c : extraTextColumns) {
            sql.append(", ").append(c).append(" TEXT");
        }
        return sql.append(")").toString();
    }

    /**
     * Text columns come first and the first has no leading comma, so at least one text column is
     * needed; each integer column follows with a leading comma.
     */
    private static String table(String table, boolean idColumn, String[] intColumns, String... textColumns) {
        StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table).append(" (");
        // When the flag is false, the table has no _id column.
        if (idColumn) {
            sql.append("_id INTEGER PRIMARY KEY AUTOINCREMENT, ");
        }
        for (int i = 0; i < textColumns.length; i++) {
            sql.append(i == 0 ? "" : ", ").append(textColumns[i]).append(" TEXT");
        }
        for (String c : intColumns) {
            sql.append(", ").append(c).append(" INTEGER DEFAULT 0");
        }
        return sql.append(")").toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The friend-message table gets exactly the shared layout; the discussion table adds a
        // room name and a persistence flag, both as TEXT.
        db.execSQL(messageTable(SEIMFriendsMessageConfig.CHAT_MESSAGE_TABLE_NAME));
        db.execSQL(messageTable(SEIMDiscussionMessageConfig.DISCUSSION_MESSAGE_TABLE_NAME,
                SEIMDiscussionMessageConfig.CM_DISCUSSION_ROOM_NAME, SEIMDiscussionMessageConfig.CM_DISCUSSION_IS_PERSISTENT));
        // The vCard table has _id plus text columns only.
        db.execSQL(table(SEIMVCardConfig.VCARD_TABLE_NAME, true, NONE, SEIMVCardConfig.VC_USER_JID, SEIMVCardConfig.VC_OWNER,
                SEIMVCardConfig.VC_NICK_NAME, SEIMVCardConfig.VC_FIRST_NAME, SEIMVCardConfig.VC_MIDDLE_NAME,
                SEIMVCardConfig.VC_LAST_NAME, SEIMVCardConfig.VC_SEX, SEIMVCardConfig.VC_BDAY,
                SEIMVCardConfig.VC_AVATAR_URL, SEIMVCardConfig.VC_TITLE, SEIMVCardConfig.VC_DESC,
                SEIMVCardConfig.VC_MOBILE, SEIMVCardConfig.VC_EMAIL_HOME, SEIMVCardConfig.VC_EMAIL_WORK,
                SEIMVCardConfig.VC_URL));
        // The discussion table's only integer columns are the member and occupant counts. Flags
        // such as members-only and persistent are stored as TEXT.
        db.execSQL(table(SEIMDiscussionConfig.DISCUSSION_TABLE_NAME, true,
                new String[]{SEIMDiscussionConfig.DIS_MEMBERSCOUNT, SEIMDiscussionConfig.DIS_OCCUPANTSCOUNT}, SEIMDiscussionConfig.DIS_ROOM_ID,
                SEIMDiscussionConfig.DIS_ROOM_NAME, SEIMDiscussionConfig.DIS_ROOM_TYPE,
                SEIMDiscussionConfig.DIS_IS_MEMBERSONLY, SEIMDiscussionConfig.DIS_IS_PASSWORDPROTECTED,
                SEIMDiscussionConfig.DIS_IS_PERSISTENT, SEIMDiscussionConfig.DIS_IS_NONANONYMOUS,
                SEIMDiscussionConfig.DIS_SUBJECT, SEIMDiscussionConfig.DIS_DESCRIPTION,
                SEIMDiscussionConfig.DIS_ROOM_OWNER, SEIMDiscussionConfig.DIS_ROOM_TIME));
        // 成员表的行号用 SQLite 自带的 rowid
        db.execSQL(table(SEIMDiscussionMemberInfoConfig.DISCUSSION_MEMBERINFO_TABLE_NAME, false, NONE,
                SEIMDiscussionMemberInfoConfig.DMEMBER_ROOM_ID, SEIMDiscussionMemberInfoConfig.DMEMBER_USER_JID,
                SEIMDiscussionMemberInfoConfig.DMEMBER_USER_NAME, SEIMDiscussionMemberInfoConfig.DMEMBER_USER_AVATAR_URL,
                SEIMDiscussionMemberInfoConfig.DMEMBER_AFFILIATION, SEIMDiscussionMemberInfoConfig.DMEMBER_OWNER));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
