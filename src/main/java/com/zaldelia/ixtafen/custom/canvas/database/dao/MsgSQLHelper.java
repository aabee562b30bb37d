/*
 * Stores message records in one SQLite table keyed by msg_key and converts between table rows and
 * MsgBean objects. createTable and onUpgrade act on a database passed in by the caller, while the
 * instance methods borrow the shared database from BaseDatabase, run one statement or transaction,
 * and hand it back through closeSQLiteDatabase. Writes use INSERT OR REPLACE, so a bean whose key
 * already exists overwrites the whole row; reads bind values to ? placeholders and map each result
 * row with cursorToBean. Booleans are stored as INT 0 or 1 and read back as true only for 1.
 */
package com.zaldelia.ixtafen.custom.canvas.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldelia.ixtafen.custom.canvas.model.MsgBean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class MsgSQLHelper {

    /**
     * Lazily created shared instance returned by getInstance; the constructor is public too, so
     * other instances can still be made directly.
     */
    private static MsgSQLHelper instance;

    /**
     * These column names are shared by createTable, the insert SQL, cursorToBean and beanToValues,
     * so all four stay consistent only while the names match the table already on disk.
     */
    private static final String TABLE_MSG_INFO = "tb_msg_info";

    private static final String MSG_LOGIN_UID = "msg_login_uid";
    private static final String MSG_KEY = "msg_key";
    private static final String MSG_NAME = "name";
    private static final String MSG_TYPE = "type";
    private static final String MSG_TARGET_PID = "targetPid";
    private static final String MSG_TARGET_UID = "targetUid";
    private static final String MSG_IMAGE_ID = "image_id";
    private static final String MSG_TARGET_CID = "target_cid";
    private static final String MSG_COMMENT = "comment";
    private static final String MSG_RECEIVE_TIME = "receive_time";
    private static final String MSG_IS_HIDE = "is_hide";
    private static final String MSG_REASON = "reason";
    private static final String MSG_INFO = "info";
    private static final String MSG_IS_READ = "isRead";


    public MsgSQLHelper() {
    }

    /**
     * Creates the instance on the first call and returns the stored one afterwards.
     */
    public static MsgSQLHelper getInstance() {
        if (instance == null) {
            synchronized (MsgSQLHelper.class) {
                instance = new MsgSQLHelper();
            }
        }
        return instance;
    }

    /**
     * Empty body: a version change leaves tb_msg_info as it is.
     */
    public static void onUpgrade(SQLiteDatabase db,int oldVersion, int newVersion) {
    }

    public static void createTable(SQLiteDatabase db){
        // msg_key is the primary key, which makes INSERT OR REPLACE overwrite a row instead of
        // adding a duplicate; is_hide and isRead default to 0, so rows count as shown and unread
        // unless set.
        String sb = "CREATE TABLE " + " " + TABLE_MSG_INFO + "( " +
                MSG_KEY + " varchar(255) PRIMARY KEY," +
                MSG_LOGIN_UID + "  TEXT DEFAULT NULL," +
                MSG_TYPE + "  TEXT DEFAULT NULL," +
                MSG_NAME + "  TEXT DEFAULT NULL," +
                MSG_TARGET_UID + "  TEXT DEFAULT NULL," +
                MSG_TARGET_PID + "  TEXT DEFAULT NULL," +
                MSG_IMAGE_ID + "  TEXT DEFAULT NULL," +
                MSG_TARGET_CID + "  TEXT DEFAULT NULL," +
                MSG_COMMENT + "  TEXT DEFAULT NULL," +
                MSG_RECEIVE_TIME + "  Long DEFAULT 0," +
                MSG_IS_HIDE + "  INT DEFAULT 0," +
                MSG_REASON + "  TEXT DEFAULT NULL," +
                MSG_INFO + "  TEXT DEFAULT NULL," +
                MSG_IS_READ + "  INT DEFAULT 0" +
                ");";
        db.execSQL(sb);
    }

    private String getInsertOrReplaceSql() {
        // Column order here must match the order of the Object[] built in insertOrUpWork: 14
        // columns and 14 placeholders.
        return "INSERT OR REPLACE INTO " + TABLE_MSG_INFO + " (" +
                MSG_LOGIN_UID + "," +
                MSG_KEY + "," +
                MSG_NAME + "," +
                MSG_TYPE + "," +
                MSG_TARGET_PID + "," +
                MSG_TARGET_UID + "," +
                MSG_IMAGE_ID + "," +
                MSG_TARGET_CID + "," +
                MSG_COMMENT + "," +
                MSG_RECEIVE_TIME + "," +
                MSG_IS_HIDE + "," +
                MSG_REASON + "," +
                MSG_INFO + "," +
                MSG_IS_READ + ")VALUES("
                + "?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    private SQLiteDatabase getSQLiteDatabase(boolean isWrite) {
        // Returns the database held by the BaseDatabase singleton; each caller hands it back with
        // closeSQLiteDatabase.
        return BaseDatabase.Companion.getInstance().getSQLiteDatabase();
    }

    private void closeSQLiteDatabase(SQLiteDatabase db) {
        BaseDatabase.Companion.getInstance().closeSQLiteDatabase(db);
    }

    /**
     * Runs a raw query with positional args and maps each row; any exception is swallowed, so a
     * failure yields whatever rows were read so far, often an empty list, but never null.
     */
    private List<MsgBean> query(String sql, String... args) {
        List<MsgBean> msgList = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            try {
                Cursor cursor = db.rawQuery(sql, args);
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        msgList.add(cursorToBean(cursor));
                    }
                    cursor.close();
                }
            } catch (Exception e) {

            }
            // Runs whether or not the query threw, returning the database to BaseDatabase.
            closeSQLiteDatabase(db);
        }
        return msgList;
    }

    /**
     * Unlike query, exceptions from delete are not caught and reach the caller.
     */
    public void delete(String key) {
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            db.delete(TABLE_MSG_INFO, MSG_KEY + "=?", new String[]{key});
            closeSQLiteDatabase(db);
        }
    }

    public void deleteAll() {
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null) {
            // A null whereClause deletes every row, for every login uid.
            db.delete(TABLE_MSG_INFO, null, null);
            closeSQLiteDatabase(db);
        }
    }

    @Nullable
    public MsgBean getMsg(@NonNull String msgKey) {
        List<MsgBean> msgBeans = query("SELECT * FROM " + TABLE_MSG_INFO + " " +
                " WHERE " + " " + MSG_KEY + "=?", msgKey);
        // msg_key is the primary key, so at most one row comes back; no row gives null.
        return msgBeans.isEmpty() ? null : msgBeans.get(0);
    }

    /**
     * Builds the WHERE clause with one placeholder per type, then keeps only rows that are not
     * hidden and belong to uid. Example: types (a, b) yields type in(?,?) and is_hide=? and
     * msg_login_uid=?, bound to [a, b, "0", uid]; with no types only the last two conditions
     * remain.
     */
    public List<MsgBean> getMsgs(@NotNull String uid, @NonNull String... types) {
        StringBuilder where = new StringBuilder();
        if (types.length > 0) {
            where.append("  where  ")
                    .append(MSG_TYPE).append(" in(?");
            if (types.length > 1) {
                for (int i = 1; i < types.length; i++) {
                    where.append(",").append("?");
                }
            }
            where.append(")").append(" and ").append(MSG_IS_HIDE).append("=?")
                    .append(" and ").append(MSG_LOGIN_UID).append("=?");
        } else {
            where.append("  where  ").append(MSG_IS_HIDE).append("=?")
                    .append(" and ").append(MSG_LOGIN_UID).append("=?");
        }
        // Newest receive_time first; among rows with the same time, read ones (isRead 1) come
        // before unread ones.
        String sql = "SELECT * FROM " + TABLE_MSG_INFO + where.toString()
                + " " + " ORDER BY " + MSG_RECEIVE_TIME + " " + " DESC" + ", "
                + MSG_IS_READ + " DESC";
        // Argument order must follow placeholder order: the type values, then "0" for is_hide,
        // then uid.
        List<String> argsList = new ArrayList<>(Arrays.asList(types));
        argsList.add("0");
        argsList.add(uid);
        return query(sql, argsList.toArray(new String[0]));
    }

    public boolean insertOrUpWork(MsgBean msgBean) {
        List<MsgBean> beanList = new ArrayList<>();
        beanList.add(msgBean);
        // Wraps the single bean in a list so it goes through the same transaction path.
        return insertOrUpWork(beanList);
    }

    /**
     * Updates by key only, so a bean whose key is absent changes no row, whereas insertOrUpWork
     * would insert it. Exceptions are not caught here.
     */
    public void upMsg(MsgBean msgBean) {
        ContentValues value = beanToValues(msgBean);
        SQLiteDatabase db = getSQLiteDatabase(true);
        db.update(TABLE_MSG_INFO, value, MSG_KEY + " " + "=?",
                new String[]{msgBean.getKey()});
        closeSQLiteDatabase(db);
    }

    /**
     * Writes all beans in one transaction: setTransactionSuccessful is reached only after every
     * row succeeds, so an SQLException rolls back the whole batch and returns false. A null list
     * or null database returns false; an empty list writes nothing and returns true.
     */
    public boolean insertOrUpWork(List<MsgBean> list) {
        if (list != null) {
            String sql = getInsertOrReplaceSql();
            SQLiteDatabase db = getSQLiteDatabase(true);
            if (db != null) {
                try {
                    db.beginTransaction();
                    try {
                        for (MsgBean msgBean : list) {
                            db.execSQL(sql, new Object[]{
                                    msgBean.getLoginUid(), msgBean.getKey(), msgBean.getName(),
                                    msgBean.getType(), msgBean.getTargetPid(),
                                    msgBean.getTargetUid(), msgBean.getImageId(),
                                    msgBean.getTargetCid(), msgBean.getComment(),
                                    msgBean.getReceiveTime(), msgBean.isHide() ? 1 : 0,
                                    msgBean.getReason(), msgBean.getInfo(), msgBean.isRead() ? 1 : 0
                            });
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        // endTransaction commits only if setTransactionSuccessful ran; otherwise
                        // the batch is rolled back.
                        db.endTransaction();
                    }
                } catch (SQLException e) {
                    return false;
                } finally {
                    // Closes the database on success, on SQLException and on any other exception
                    // escaping the loop.
                    closeSQLiteDatabase(db);
                }
                return true;
            }
        }
        return false;
    }

    @SuppressLint("Range")
    private MsgBean cursorToBean(Cursor cursor) {
        MsgBean msgBean = new MsgBean();
        msgBean.setLoginUid(cursor.getString(cursor.getColumnIndex(MSG_LOGIN_UID)));
        msgBean.setKey(cursor.getString(cursor.getColumnIndex(MSG_KEY)));
        msgBean.setType(cursor.getString(cursor.getColumnIndex(MSG_TYPE)));
        msgBean.setName(cursor.getString(cursor.getColumnIndex(MSG_NAME)));
        msgBean.setTargetUid(cursor.getString(cursor.getColumnIndex(MSG_TARGET_UID)));
        msgBean.setTargetPid(cursor.getString(cursor.getColumnIndex(MSG_TARGET_PID)));
        msgBean.setImageId(cursor.getString(cursor.getColumnIndex(MSG_IMAGE_ID)));
        msgBean.setTargetCid(cursor.getString(cursor.getColumnIndex(MSG_TARGET_CID)));
        msgBean.setComment(cursor.getString(cursor.getColumnIndex(MSG_COMMENT)));
        msgBean.setReceiveTime(cursor.getLong(cursor.getColumnIndex(MSG_RECEIVE_TIME)));
        // Only exactly 1 reads as true, matching the 1 or 0 written by the insert and update
        // paths.
        msgBean.setRead(cursor.getInt(cursor.getColumnIndex(MSG_IS_READ)) == 1);
        msgBean.setHide(cursor.getInt(cursor.getColumnIndex(MSG_IS_HIDE)) == 1);
        msgBean.setReason(cursor.getString(cursor.getColumnIndex(MSG_REASON)));
        msgBean.setInfo(cursor.getString(cursor.getColumnIndex(MSG_INFO)));

        return msgBean;
    }

    private ContentValues beanToValues(MsgBean msgBean) {
        // Used only by upMsg; it includes the key column, which the update sets to the same value
        // it matched on.
        ContentValues value = new ContentValues();
        value.put(MSG_LOGIN_UID, msgBean.getLoginUid());
        value.put(MSG_KEY, msgBean.getKey());
        value.put(MSG_TYPE, msgBean.getType());
        value.put(MSG_NAME, msgBean.getName());
        value.put(MSG_TARGET_UID, msgBean.getTargetUid());
        value.put(MSG_TARGET_PID, msgBean.getTargetPid());
        value.put(MSG_RECEIVE_TIME, msgBean.getReceiveTime());
        value.put(MSG_IMAGE_ID, msgBean.getImageId());
        value.put(MSG_TARGET_CID, msgBean.getTargetCid());
        value.put(MSG_COMMENT, msgBean.getComment());
        value.put(MSG_IS_READ, msgBean.isRead() ? 1 : 0);
        value.put(MSG_IS_HIDE, msgBean.isHide() ? 1 : 0);
        value.put(MSG_REASON, msgBean.getReason());
        value.put(MSG_INFO, msgBean.getInfo());
        return value;
    }

}
