/*
 * Stores work records in the tb_work_info SQLite table through one shared helper instance. Writes
 * turn a WorkInfoBean into bound arguments or ContentValues, with booleans stored as 0/1 and the
 * colour list stored as Gson JSON text. Reads run raw SELECTs and map each cursor row back into a
 * bean. Each public method takes its database from BaseDatabase and hands it to
 * closeSQLiteDatabase when done. createTable and onUpgrade build and extend the schema on a
 * database passed in by their caller.
 */
package com.zaldelia.ixtafen.custom.canvas.database.dao;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zaldelia.ixtafen.custom.canvas.database.model.WorkInfoBean;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 作品局部信息数据表
 */
public class WorkInfoSQLHelper {

    private static final String TABLE_PLAY_INFO = "tb_work_info";

    /**
     * Set on the first getInstance call; later calls return the same object.
     */
    private static WorkInfoSQLHelper instance;
    //作品唯一标识
    private static final String WORK_KEY = "work_key";
    //作品数据地址
    private static final String DATA_PATH = "data_path";
    //作品类型
    private static final String WORK_TYPE = "work_type";
    //作品标签id
    private static final String T_ID = "tid";
    //作品颜色
    private static final String COLORS = "colors";
    //是否纸上作画
    private static final String PAPER = "paper";

    //更新时间
    private static final String UP_AT = "up_At";

    //创建时间
    private static final String CREATE_AT = "create_At";

    //是否投稿
    private static final String IS_POST = "is_post";

    //是否单颜色
    private static final String IS_SINGLE_COLOR = "is_single_color";

    //作品父id
    private static final String P_ID = "p_id";

    //预览图path
    private  static final String PRE_IMG_PATH = "pre_img_path";


    private SQLiteDatabase getSQLiteDatabase(boolean isWrite){
        return BaseDatabase.Companion.getInstance().getSQLiteDatabase();
    }

    /**
     * Each getSQLiteDatabase call in this class is paired with a call here once its work is done,
     * so the two must stay balanced when methods change.
     */
    private void closeSQLiteDatabase(SQLiteDatabase db){
        BaseDatabase.Companion.getInstance().closeSQLiteDatabase(db);
    }

    /**
     * Creates the helper on first use and hands back the same instance afterwards.
     */
    public static WorkInfoSQLHelper getInstance() {
        if (instance == null){
            synchronized (WorkInfoSQLHelper.class){
                instance = new WorkInfoSQLHelper();
            }
        }
        return instance;
    }


    /**
     * work_key is the primary key, so there is at most one row per work, and INSERT OR REPLACE
     * relies on that to overwrite. Flags are INT 0/1, times LONG, and colours a JSON TEXT.
     */
    public static void createTable(SQLiteDatabase db){
        db.execSQL("CREATE TABLE  " + TABLE_PLAY_INFO + "( " +
                WORK_KEY +  " varchar(255) PRIMARY KEY," +
                DATA_PATH +  "  TEXT DEFAULT NULL," +
                WORK_TYPE +  "  INT DEFAULT 0," +
                T_ID +  "  TEXT DEFAULT NULL," +
                COLORS +  "  TEXT DEFAULT NULL," +
                PAPER +  "  INT DEFAULT 0," +
                UP_AT +  "  LONG DEFAULT 0," +
                CREATE_AT +  "  LONG DEFAULT 0," +
                IS_POST +  "  INT DEFAULT 0," +
                IS_SINGLE_COLOR +  "  INT DEFAULT 0," +
                P_ID +  "  TEXT DEFAULT NULL," +
                PRE_IMG_PATH +  "  TEXT DEFAULT NULL"+
                ");");
    }


    /**
     * Only the branch matching oldVersion runs, so each branch must list every column added since
     * that version. Version 1 lacks colors, is_single_color and p_id; version 2 lacks the last
     * two; version 3 lacks only p_id. For example, oldVersion 2 runs two ALTER statements.
     */
    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int currentVersion) {
        List<String> sqlList = new ArrayList<>();

        if (oldVersion == 1){
            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + COLORS +  "  TEXT DEFAULT NULL");
            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + IS_SINGLE_COLOR +  "  INT DEFAULT 0");
            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + P_ID +  "  TEXT DEFAULT NULL");
        }



        if (oldVersion == 2){
            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + IS_SINGLE_COLOR +  "  INT DEFAULT 0");
            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + P_ID +  "  TEXT DEFAULT NULL");
        }

        if (oldVersion == 3){

            sqlList.add("Alter table " + TABLE_PLAY_INFO + " add column " + P_ID +  "  TEXT DEFAULT NULL");
        }

        // Statements run in the order they were added.
        for (String sql : sqlList) {
            db.execSQL(sql);
        }
    }

    /**
     * The column order here must match the order of bindArgs in insertOrUpWork, because the twelve
     * placeholders are bound by position.
     */
    private String getInsertOrReplaceSql(){
        StringBuilder builder = new StringBuilder();
        builder.append("INSERT OR REPLACE INTO ");
        builder.append(TABLE_PLAY_INFO);
        builder.append(" (");
        builder.append(WORK_KEY).append(",");
        builder.append(DATA_PATH).append(",");
        builder.append(PRE_IMG_PATH).append(",");
        builder.append(CREATE_AT).append(",");
        builder.append(UP_AT).append(",");
        builder.append(T_ID).append(",");
        builder.append(PAPER).append(",");
        builder.append(WORK_TYPE).append(",");
        builder.append(COLORS).append(",");
        builder.append(IS_SINGLE_COLOR).append(",");
        builder.append(P_ID).append(",");
        builder.append(IS_POST);
        builder.append(")VALUES(");
        builder.append("?,?,?,?,?,?,?,?,?,?,?,?");
        builder.append(")");

        return builder.toString();
    }

    /**
     * Used by upWork. A null colors list becomes a NULL column through getColorStr.
     */
    private ContentValues beanToValues(WorkInfoBean workBean){
        ContentValues values = new ContentValues();
        values.put(WORK_KEY, workBean.workKey);
        values.put(DATA_PATH, workBean.dataPath);
        values.put(PRE_IMG_PATH,workBean.preImagePath);

        values.put(UP_AT,workBean.upAt);
        values.put(CREATE_AT,workBean.createAt);

        values.put(IS_POST, workBean.post ? 1 : 0);
        values.put(IS_SINGLE_COLOR, workBean.isSingleColor ? 1 : 0);
        values.put(PAPER, workBean.paper ? 1 : 0);
        values.put(T_ID, workBean.tid);
        values.put(P_ID, workBean.pId);
        values.put(COLORS,getColorStr(workBean.colors));
        values.put(WORK_TYPE, workBean.work_type);

        return values;
    }

    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter. An int flag
     * counts as true only when it equals 1.
     */
    @SuppressLint("Range")
    private WorkInfoBean cursorToBean(Cursor cursor) {
        WorkInfoBean bean = new WorkInfoBean();
        bean.workKey = cursor.getString(cursor.getColumnIndex(WORK_KEY));
        bean.dataPath = cursor.getString(cursor.getColumnIndex(DATA_PATH));
        bean.upAt = cursor.getLong(cursor.getColumnIndex(UP_AT));
        bean.createAt = cursor.getLong(cursor.getColumnIndex(CREATE_AT));
        bean.preImagePath = cursor.getString(cursor.getColumnIndex(PRE_IMG_PATH));
        bean.post = cursor.getInt(cursor.getColumnIndex(IS_POST)) == 1;
        bean.paper = cursor.getInt(cursor.getColumnIndex(PAPER)) == 1;
        bean.isSingleColor = cursor.getInt(cursor.getColumnIndex(IS_SINGLE_COLOR)) == 1;
        bean.tid = cursor.getString(cursor.getColumnIndex(T_ID));
        bean.work_type = cursor.getInt(cursor.getColumnIndex(WORK_TYPE));
        bean.pId = cursor.getString(cursor.getColumnIndex(P_ID));
        String colorStr = cursor.getString(cursor.getColumnIndex(COLORS));
        // A null or empty colors column leaves bean.colors null; otherwise Gson parses the JSON
        // array into a List.
        if (!TextUtils.isEmpty(colorStr)){
            bean.colors = new Gson().fromJson(colorStr,List.class);
        }
        return bean;
    }

    /**
     * Returns null for a null list so the column stays NULL; an empty list becomes the text [].
     */
    @Nullable
    private String getColorStr(List<String> colorList){
        if (colorList == null){
            return null;
        }
       return new Gson().toJson(colorList);
    }

    /**
     * Returns an empty list, never null, when the database is null, the query throws or no row
     * matches. Any exception during the read is dropped.
     */
    private List<WorkInfoBean> query(String sql,String ...selectionArgs){
        List<WorkInfoBean> workInfoList = new ArrayList<>();
        SQLiteDatabase db = getSQLiteDatabase(true);
        if(db != null){
            try {
                Cursor cursor = db.rawQuery(sql,selectionArgs);
                //遍历查询结果
                if (cursor != null) {
                    // Each row becomes one bean in cursor order, so the ORDER BY in the SQL sets
                    // the list order.
                    while (cursor.moveToNext()) {
                        WorkInfoBean bean = cursorToBean(cursor);
                        workInfoList.add(bean);
                    }
                    cursor.close();
                }
            } catch (Exception e){

            }
            closeSQLiteDatabase(db);
        }
        return workInfoList;
    }


    /**
     * 插入或更新
     */
    public boolean insertOrUpWork(List<WorkInfoBean> workBeanList){
        // A null list returns false without opening the database. An empty list commits an empty
        // transaction and returns true.
        if (workBeanList == null ){
            return false;
        }
        String insertOrReplaceSql = getInsertOrReplaceSql();
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null){
            try {
                // All rows go into one transaction. If any execSQL throws, endTransaction runs
                // without setTransactionSuccessful, so none of the rows are kept.
                db.beginTransaction();
                try {
                    for (WorkInfoBean bean : workBeanList) {
                        Object[] bindArgs = new Object[]{
                                bean.workKey,
                                bean.dataPath,
                                bean.preImagePath,
                                bean.createAt,
                                bean.upAt,
                                bean.tid,
                                bean.paper,
                                bean.work_type,
                                getColorStr(bean.colors),
                                (bean.isSingleColor ? 1 : 0 ),
                                bean.pId,
                                (bean.post ? 1 : 0 )};
                        // An existing row with the same work_key is replaced as a whole.
                        db.execSQL(insertOrReplaceSql,bindArgs);
                    }

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                return true;
            } catch (SQLException e) {
            }finally {
                closeSQLiteDatabase(db);
            }
        }
        // Reached when the database is null or an SQLException was thrown.
        return false;
    }


    /**
     * 更新
     */
    public void upWork( WorkInfoBean item){
        // Changes only the row whose work_key matches. If none exists, nothing is inserted, unlike
        // insertOrUpWork.
        ContentValues values = beanToValues(item);
        SQLiteDatabase db = getSQLiteDatabase(true);
        db.update(TABLE_PLAY_INFO,values, WORK_KEY + " =?",new String[]{item.workKey});
        closeSQLiteDatabase(db);
    }


    /**
     * 插入或更新
     */
    public boolean insertOrUpWork( WorkInfoBean item){
        // Wrapping the item in a list gives it the same transaction and the same true/false result
        // as the list version.
        List<WorkInfoBean> workBeanList = new ArrayList<>();
        workBeanList.add(item);
        return insertOrUpWork(workBeanList);
    }




    /**
     * 删除
     */
    public void delete(String workKey){
        SQLiteDatabase db = getSQLiteDatabase(true);
        if (db != null){
            // Removes the row with this key; an unknown key deletes nothing.
            db.delete(TABLE_PLAY_INFO, WORK_KEY + "=?", new String[]{workKey});
            closeSQLiteDatabase(db);
        }
    }


    /**
     * 获取草稿箱
     */
    public List<WorkInfoBean> getDrafts(){
        // Drafts are rows with work_type 0, newest up_At first.
        final String sqlStr = "SELECT * FROM " + TABLE_PLAY_INFO + "  where " + WORK_TYPE + " =? " + " ORDER BY " + UP_AT + "  DESC";
        return query(sqlStr,String.valueOf(0));
    }

    /**
     * 获取作品内容
     */
    @Nullable
    public WorkInfoBean getWork( @NonNull String workKey){
        final String sqlStr = "SELECT * FROM " + TABLE_PLAY_INFO + "  WHERE  " + WORK_KEY + "=?";
        List<WorkInfoBean> works = query(sqlStr,workKey);
        // work_key is the primary key, so at most one row comes back; null means no such work.
        if (works.isEmpty()){
            return null;
        }else {
            return works.get(0);
        }

    }

    /**
     * 获取所有作品
     */
    public List<WorkInfoBean> getWorks(){
        // Every row, newest up_At first.
        final String sqlStr = "SELECT * FROM " + TABLE_PLAY_INFO + "  ORDER BY " + UP_AT + "  DESC";
        return query(sqlStr);
    }


}
