package com.solveren.im.db;

import android.net.Uri;
import android.provider.BaseColumns;

public class ProviderConfig {
    public static final int NUMBER = 5;
    public static final long MAX_NEWMESG_COUNT = 10000L;
    public static final long MAX_MESG_INDEX = 100000000L;


    /**
     * Implementing BaseColumns brings in _ID and _COUNT alongside these names. The constants are
     * column names as written into queries and content values, so it is the string, not the
     * constant's name, that has to match on the provider side.
     */
    public static class SEIMMessageConfig implements BaseColumns {

        public static final String CM_JID = "cm_jid";

        public static final String CM_SUBJECT = "cm_subject";

        public static final String CM_USER_JID = "cm_user_jid";

        public static final String CM_PACKET_ID = "cm_packetid";

        public static final String CM_OWNER = "cm_owner";

        public static final String CM_BODY = "cm_body";

        public static final String CM_DELIVERY_STATUS = "cm_delivery_status";

        public static final String CM_CATEGORY = "cm_category";

        public static final String CM_DIRECTION = "cm_direction";

        public static final String CM_TYPE = "cm_type";

        public static final String CM_SENT_STATUS = "cm_sent_status";

        public static final String CM_STATUS = "cm_status";

        public static final String CM_EXTRA = "extra";

        public static final String UNREAD = "unread";

        public static final String CM_REMOVE = "remove";

        public static final String CM_INVITE_EXTRA = "invite_extra";

        public static final String CM_INVITE_TIMESTAMP = "invite_timestamp";

        // 远程发送时间
        public static final String CM_SEND_TIME = "sendtime";
        // 本地接收时间
        public static final String CM_RECEIVE_TIME = "receivetime";
        // 对方昵称
        public static final String CM_FRIEND_NICK_NAME = "friendNickName";

        /**
         * The FILE_ names belong to the same column set as the CM_ names, so every class that
         * extends SEIMMessageConfig carries them too.
         */
        public static final String FILE_FILE_SIZE = "file_fileSize";

        public static final String FILE_NAME = "file_name";

        public static final String FILE_DESC = "file_desc";

        public static final String FILE_DOWNLOAD_URL = "file_downloadURLL";

        public static final String FILE_UPLOAD_URL = "file_uploadURL";

        public static final String FILE_LOCAL_PATH = "file_fileLocalPath";

        public static final String FILE_THUMBNAIL_LOCAL_PATH = "file_thumbnail_fileLocalPath";

        public static final String FILE_MIME_TYPE = "file_mimeType";

        public static final String FILE_CREATE_THUMBNAIL = "file_createThumbnail";

        public static final String FILE_THUMBNAIL_SIZE = "file_thumbnailSize";

        public static final String FILE_PATH = "file_path";

        public static final String FILE_STATUS = "file_status";

        public static final String FILE_DATE = "file_date";

        public static final String FILE_KEY = "file_key";

        public static final String FILE_KEY2 = "file_key2";

        public static final String FILE_ERROR_INFO = "file_errorInfo";

        public static final String FILE_HASH = "file_hash";

        public static final String FILE_OFFLINE = "file_offline";

        /**
         * Five generic columns whose use is not fixed by this class.
         */
        public static final String PARAM_1 = "param_1";

        public static final String PARAM_2 = "param_2";

        public static final String PARAM_3 = "param_3";

        public static final String PARAM_4 = "param_4";

        public static final String PARAM_5 = "param_5";

        public static final String CM_INVITE_TYPE = "inviteType";

        public static final String CM_INVITE_STATUS = "inviteStatus";
    }

    /**
     * Inherits all message columns and adds only what is specific to friend chat: its authority,
     * MIME types, table name and URIs.
     */
    public static class SEIMFriendsMessageConfig extends SEIMMessageConfig implements BaseColumns {

        public static final String CHAT_MESSAGE_AUTHORITY = "com.solveren.huanbao.provider.ChatMessageProvider";

        /**
         * The two MIME types follow Android's vnd.android.cursor.dir and vnd.android.cursor.item
         * convention, for a set of rows and for a single row.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solveren.friends_message";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solveren.friends_message";

        public static final String CHAT_MESSAGE_TABLE_NAME = "friends_message";

        public static final Uri CONTENT_URI = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/" + CHAT_MESSAGE_TABLE_NAME);

        /**
         * This and the next three URIs each add one fixed segment to the table path, such as
         * .../friends_message/getScrollData; a provider has to match these exact strings to route
         * the request.
         */
        public static final Uri CONTENT_URI_OFFSET = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/" + CHAT_MESSAGE_TABLE_NAME
                + "/" + "getScrollData");

        public static final Uri CONTENT_URI_COUNT = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/" + CHAT_MESSAGE_TABLE_NAME
                + "/" + "getCount");

        public static final Uri CONTENT_URI_STATUS = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/" + CHAT_MESSAGE_TABLE_NAME
                + "/" + "status");

        public static final Uri CONTENT_URI_CONDITION = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/"
                + CHAT_MESSAGE_TABLE_NAME
                + "/" + "condition");

        /**
         * Only the friend-message config has a category URI; the discussion-message config stops
         * at the condition URI.
         */
        public static final Uri CONTENT_URI_CATEGORY = Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/"
                + CHAT_MESSAGE_TABLE_NAME
                + "/" + "category");

        /**
         * Uri.withAppendedPath treats resource as already encoded, so getUriFor("42") yields
         * .../friends_message/42, and a slash inside resource adds further segments instead of
         * being escaped.
         */
        public static Uri getUriFor(Uri uri, String resource) {
            return Uri.withAppendedPath(uri, resource);
        }

        public static Uri getUriFor(String resource) {
            return getUriFor(CONTENT_URI, resource);
        }

        public static Uri getContentUri(long mi, boolean notify) {
            return Uri.parse("content://" + CHAT_MESSAGE_AUTHORITY + "/" + CHAT_MESSAGE_TABLE_NAME + "/" + mi + "?notify=" + notify);
        }
    }

    /**
     * Shares the message columns with the friend config and adds a room name and a persistence
     * flag; its URIs follow the same pattern under its own authority and table.
     */
    public static class SEIMDiscussionMessageConfig extends SEIMMessageConfig implements BaseColumns {


        public static final String DISCUSSION_MESSAGE_AUTHORITY = "com.solveren.huanbao.provider.DicussionMessageProvider";

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solveren.discussion_message";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solveren.discussion_message";

        public static final String DISCUSSION_MESSAGE_TABLE_NAME = "discussion_message";

        /**
         * Same column string as DIS_ROOM_NAME in SEIMDiscussionConfig, though the two belong to
         * different tables.
         */
        public static final String CM_DISCUSSION_ROOM_NAME = "roomName";

        public static final String CM_DISCUSSION_IS_PERSISTENT = "isPersistent";

        public static final Uri CONTENT_URI = Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME);

        public static final Uri CONTENT_URI_OFFSET = Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME
                + "/" + "getScrollData");

        public static final Uri CONTENT_URI_COUNT = Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME
                + "/" + "getCount");

        public static final Uri CONTENT_URI_STATUS = Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME
                + "/" + "status");

        public static final Uri CONTENT_URI_CONDITION = Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME
                + "/" + "condition");

        public static Uri getUriFor(Uri uri, String resource) {
            return Uri.withAppendedPath(uri, resource);
        }

        public static Uri getUriFor(String resource) {
            return getUriFor(CONTENT_URI, resource);
        }

        public static Uri getContentUri(long mi, boolean notify) {
            return Uri.parse("content://" + DISCUSSION_MESSAGE_AUTHORITY + "/" + DISCUSSION_MESSAGE_TABLE_NAME + "/" + mi + "?notify="
                    + notify);
        }
    }

    public static class SEIMVCardConfig implements BaseColumns {

        public static final String VCARD_AUTHORITY = "com.solveren.huanbao.provider.VCardProvider";

        /**
         * Refers to VCARD_TABLE_NAME before its declaration. This works because that field is a
         * compile-time constant and is inlined; a non-constant field read here would still be null
         * during class initialisation.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + VCARD_AUTHORITY + "/" + SEIMVCardConfig.VCARD_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solveren.vcard";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solveren.vcard";

        public static final String VCARD_TABLE_NAME = "vcard";

        public static final String VC_USER_JID = "userJid";

        public static final String VC_OWNER = "owner";

        public static final String VC_NICK_NAME = "nickName";

        public static final String VC_FIRST_NAME = "firstName";

        public static final String VC_MIDDLE_NAME = "middleName";

        public static final String VC_LAST_NAME = "lastName";

        public static final String VC_SEX = "sex";

        public static final String VC_BDAY = "bday";

        public static final String VC_AVATAR_URL = "avatarUrl";

        public static final String VC_TITLE = "title";

        public static final String VC_DESC = "desc";

        public static final String VC_MOBILE = "mobile";

        public static final String VC_EMAIL_HOME = "emailHome";

        public static final String VC_EMAIL_WORK = "emailWork";

        public static final String VC_URL = "url";

        public static final Uri getUriFor(Uri uri, String resource) {
            return Uri.withAppendedPath(uri, resource);
        }

        public static final Uri getUriFor(String resource) {
            return getUriFor(CONTENT_URI, resource);
        }

        /**
         * Same shape as the message item URIs; for example mi 3 with notify false gives
         * .../vcard/3?notify=false.
         */
        public static Uri getContentUri(long mi, boolean notify) {
            return Uri.parse("content://" + VCARD_AUTHORITY + "/" + VCARD_TABLE_NAME + "/" + mi + "?notify="
                    + notify);
        }
    }

    public static class SEIMDiscussionConfig implements BaseColumns {

        public static final String DISCUSSION_AUTHORITY = "com.solveren.huanbao.provider.DiscussionProvider";

        /**
         * Same forward reference as in SEIMVCardConfig, relying on DISCUSSION_TABLE_NAME being a
         * constant.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + DISCUSSION_AUTHORITY + "/" + SEIMDiscussionConfig.DISCUSSION_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solveren.discussion";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solveren.discussion";

        public static final String DISCUSSION_TABLE_NAME = "discussion";

        public static final String DIS_ROOM_ID = "roomId";

        public static final String DIS_ROOM_NAME = "roomName";

        public static final String DIS_ROOM_TYPE = "roomType";

        public static final String DIS_IS_MEMBERSONLY = "isMembersOnly";

        public static final String DIS_IS_PASSWORDPROTECTED = "isPasswordProtected";

        public static final String DIS_IS_PERSISTENT = "isPersistent";

        public static final String DIS_MEMBERSCOUNT = "membersCount";

        public static final String DIS_IS_NONANONYMOUS = "isNonanonymous";

        public static final String DIS_OCCUPANTSCOUNT = "occupantsCount";

        public static final String DIS_SUBJECT = "subject";

        public static final String DIS_DESCRIPTION = "description";

        public static final String DIS_ROOM_OWNER = "roomOwner";

        public static final String DIS_ROOM_TIME = "roomTime";

        public static final Uri getUriFor(Uri uri, String resource) {
            return Uri.withAppendedPath(uri, resource);
        }

        public static final Uri getUriFor(String resource) {
            return getUriFor(CONTENT_URI, resource);
        }

        /**
         * For mi 12 and notify true this gives .../discussion/12?notify=true; the flag is written
         * as the text true or false.
         */
        public static Uri getContentUri(long mi, boolean notify) {
            return Uri.parse("content://" + DISCUSSION_AUTHORITY + "/" + DISCUSSION_TABLE_NAME + "/" + mi + "?notify="
                    + notify);
        }

    }

    /**
     * DMEMBER_ROOM_ID and DMEMBER_USER_JID use the same strings as DIS_ROOM_ID and VC_USER_JID, so
     * the discussion, member and vCard tables name these values identically.
     */
    public static class SEIMDiscussionMemberInfoConfig implements BaseColumns {

        public static final String DISCUSSION_MEMBERINFO_AUTHORITY = "com.solveren.huanbao.provider.DicussionMemberInfoProvider";

        /**
         * The qualified reference to DISCUSSION_MEMBERINFO_TABLE_NAME, declared further down, is
         * again read as an inlined constant.
         */
        public static final Uri CONTENT_URI = Uri.parse("content://" + DISCUSSION_MEMBERINFO_AUTHORITY + "/"
                + SEIMDiscussionMemberInfoConfig.DISCUSSION_MEMBERINFO_TABLE_NAME);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.solveren.discussion_memberinfo";

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.solveren.discussion_memberinfo";

        public static final String DISCUSSION_MEMBERINFO_TABLE_NAME = "discussion_memberinfo";

        public static final String DMEMBER_PRIMARY_ID = "rowid";

        public static final String DMEMBER_ROOM_ID = "roomId";

        public static final String DMEMBER_USER_JID = "userJid";

        public static final String DMEMBER_USER_NAME = "userName";

        public static final String DMEMBER_USER_AVATAR_URL = "userAvatarUrl";

        public static final String DMEMBER_AFFILIATION = "affiliation";

        public static final String DMEMBER_OWNER = "owner";

        public static final Uri getUriFor(Uri uri, String resource) {
            return Uri.withAppendedPath(uri, resource);
        }

        public static final Uri getUriFor(String resource) {
            return getUriFor(CONTENT_URI, resource);
        }

        /**
         * For example getContentUri(8, true) gives .../discussion_memberinfo/8?notify=true.
         */
        public static Uri getContentUri(long mi, boolean notify) {
            return Uri.parse("content://" + DISCUSSION_MEMBERINFO_AUTHORITY + "/" + DISCUSSION_MEMBERINFO_TABLE_NAME + "/" + mi + "?notify="
                    + notify);
        }

    }

}
