/*
 * Serves one SQLite table through ContentProvider calls, choosing the behaviour from the second
 * URI path segment. Each call fetches the writable database from the shared helper and builds SQL
 * for the chosen path. After a write that changed rows, it sends a change notification unless the
 * URI carries notify=false. Subclasses pass only the authority, the table name and whether the
 * table holds messages, and that flag changes only what insert returns.
 */
package com.solveren.im.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * 一张表的 ContentProvider。路径(见 ProviderConfig):
 * 表名 — 查询/插入/更新/删除, 变更通知发到该 URI;
 * 表名/getScrollData — 按 sendtime 从最新往前取, selectionArgs 为 {偏移, 条数}, 结果按 sortOrder 正序;
 * 表名/getCount — 返回一行 count;
 * 表名/status, /condition, /category — 同表名, 但通知只发到自身(表名上的观察者收不到);
 * 表名/{id}?notify=true|false — 按 _id 操作单行。
 * 消息表的 insert 返回的 id 打包了两段: (10000+会话新消息数: 未读的及刚插入的这条)·10^9 + (100000000+行号)。
 */
public abstract class SEIMBaseProvider extends ContentProvider {

    private final String authority;
    private final String table;
    /**
     * When true, insert counts the conversation's new messages and packs that count into the
     * returned id.
     */
    private final boolean messageTable;

    protected SEIMBaseProvider(String authority, String table, boolean messageTable) {
        this.authority = authority;
        this.table = table;
        this.messageTable = messageTable;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here; db() fetches the database lazily on every call.
        return true;
    }

    private SQLiteDatabase db() {
        return SEIMDBHelper.getInstance(getContext()).getWritableDatabase();
    }

    private Uri tableUri() {
        return Uri.parse("content://" + authority + "/" + table);
    }

    // 路径第二段: null(表), getScrollData, getCount, status, condition, category 或行号
    private static String action(Uri uri) {
        List<String> segments = uri.getPathSegments();
        return segments.size() > 1 ? segments.get(1) : null;
    }

    private static boolean isId(String action) {
        // Only an all-digit segment counts as a row id, so named actions such as getCount never
        // reach withId.
        return action != null && TextUtils.isDigitsOnly(action);
    }

    private static String withId(String selection, String action) {
        // Parsing through Long puts only a number into the SQL, and a digit string beyond long
        // range throws NumberFormatException. The caller's selection is bracketed so that an OR
        // inside it cannot widen the match beyond this row.
        String idCondition = "_id=" + Long.parseLong(action);
        return TextUtils.isEmpty(selection) ? idCondition : idCondition + " AND (" + selection + ")";
    }

    private void notifyChange(Uri uri) {
        // Any notify value other than false, including none at all, sends the notification.
        if (!"false".equals(uri.getQueryParameter("notify"))) {
            // Query parameters are dropped so that observers registered on the plain URI match;
            // row-id URIs notify the table URI instead.
            Uri target = uri.buildUpon().clearQuery().build();
            getContext().getContentResolver().notifyChange(isId(action(uri)) ? tableUri() : target, null);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String action = action(uri);
        SQLiteDatabase db = db();
        String where = TextUtils.isEmpty(selection) ? "" : " WHERE " + selection;
        if ("getScrollData".equals(action)) {
            // The inner query takes rows newest first, so OFFSET counts back from the latest row.
            // The outer SELECT turns that page back into ascending order, with _id breaking ties
            // between equal times.
            String order = TextUtils.isEmpty(sortOrder) ? "sendtime" : sortOrder;
            String sql = "SELECT * FROM (SELECT * FROM " + table + where + " ORDER BY " + order + " DESC, _id DESC"
                    + " LIMIT ? OFFSET ?) ORDER BY " + order + ", _id";
            // The args are swapped because the SQL binds LIMIT before OFFSET: selectionArgs {"20",
            // "10"} skips the 20 newest rows and returns the next 10.
            return db.rawQuery(sql, new String[]{selectionArgs[1], selectionArgs[0]});
        } else if ("getCount".equals(action)) {
            // Returns one row with a count column, filtered by the caller's selection and args.
            return db.rawQuery("SELECT count(*) AS count FROM " + table + where, selectionArgs);
        } else if (isId(action)) {
            return db.query(table, projection, withId(selection, action), selectionArgs, null, null, sortOrder);
        }
        return db.query(table, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, which ends here with null and no
        // notification.
        long rowId = db().insert(table, null, values);
        if (rowId < 0) {
            return null;
        }
        long id = rowId;
        if (messageTable) {
            // Counts rows with the same owner and conversation that have status 1 or are the row
            // just inserted, so the new row is counted even when its status is not 1. IS treats
            // two NULLs as equal, unlike =.
            long newCount = DatabaseUtils.queryNumEntries(db(), table,
                    ProviderConfig.SEIMMessageConfig.CM_OWNER + " IS ? AND " + ProviderConfig.SEIMMessageConfig.CM_JID
                            + " IS ? AND (" + ProviderConfig.SEIMMessageConfig.CM_STATUS + "=1 OR _id=?)",
                    new String[]{values.getAsString(ProviderConfig.SEIMMessageConfig.CM_OWNER),
                            values.getAsString(ProviderConfig.SEIMMessageConfig.CM_JID), String.valueOf(rowId)});
            // Capping at MAX_NEWMESG_COUNT - 1 keeps the count prefix below 2·MAX_NEWMESG_COUNT.
            newCount = Math.min(newCount, ProviderConfig.MAX_NEWMESG_COUNT - 1);
            // For row 42 with 3 new messages, id = (MAX_NEWMESG_COUNT + 3)·10^9 + MAX_MESG_INDEX +
            // 42. For message tables the returned id is therefore not the row's _id.
            id = (ProviderConfig.MAX_NEWMESG_COUNT + newCount) * 1000000000L + ProviderConfig.MAX_MESG_INDEX + rowId;
        }
        notifyChange(uri);
        // The result is built on the table URI, whichever path the insert came through.
        return ContentUris.withAppendedId(tableUri(), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        SQLiteDatabase db = db();
        int count = 0;
        // One transaction wraps the whole batch. Rows for which insert returns -1 are skipped and
        // not counted.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                if (db.insert(table, null, value) >= 0) {
                    count++;
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // An empty or fully failed batch sends no notification. Ids are not packed here, even for
        // message tables.
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String action = action(uri);
        // A row-id path limits the change to that row, ANDed with any selection the caller gives.
        int count = db().update(table, values, isId(action) ? withId(selection, action) : selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String action = action(uri);
        int count = db().delete(table, isId(action) ? withId(selection, action) : selection, selectionArgs);
        if (count > 0) {
            notifyChange(uri);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Row-id URIs report a single-item type; every other path reports a directory type.
        return isId(action(uri)) ? "vnd.android.cursor.item/vnd.solveren." + table
                : "vnd.android.cursor.dir/vnd.solveren." + table;
    }
}
