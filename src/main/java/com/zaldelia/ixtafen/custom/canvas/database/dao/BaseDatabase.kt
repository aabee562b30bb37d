/*
 * Supplies one shared SQLite helper: the sQLiteDatabase getter hands out a cached readable
 * database and counts each hand-out, and closeSQLiteDatabase closes the database only when that
 * count falls back to zero. Tables are created and upgraded by WorkInfoSQLHelper and then
 * MsgSQLHelper, in that order.
 */
package com.zaldelia.ixtafen.custom.canvas.database.dao

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

import com.zaldelia.ixtafen.custom.canvas.MainApplication

import java.util.concurrent.atomic.AtomicInteger

class BaseDatabase : SQLiteOpenHelper(MainApplication.appContext,
    DATABASE_NAME, null, VERSION
) {
    /**
     * Number of hand-outs not yet closed; for example, two gets and one close leave 1, so the
     * database stays open.
     */
    private val LOCK = AtomicInteger()
    private var mDb: SQLiteDatabase? = null

    //对外提供的关闭数据库的方法
    fun closeSQLiteDatabase(db: SQLiteDatabase?) {
        //当读取操作和写入操作都完成时，原子值变成了0
        if (LOCK.decrementAndGet() == 0) {
            if (db != null) {
                db.close() //关闭数据库操作
            }
        }
    }

    //标记：等待读取
    val sQLiteDatabase: SQLiteDatabase?
        get() {
            //获取数据库的操作有两种：读的操作和写的操作，所有我们用一个计数器，初始值是0，
            // 每次开始一个操作都++，同样，每次结束一个操作都--。
            LOCK.incrementAndGet() //原节点数据增加1

            // A cached handle that an earlier close at zero shut is replaced by a fresh
            // readableDatabase instead of being returned closed.
            if (mDb != null) {
                //db.isOpen()就是判断在java层是否有未关闭的数据库的引用，
                // 如果没有，那这个函数就返回false，这样前后的判断语句就执行db = getReadableDatabase()语句
                if (!mDb!!.isOpen) {
                    mDb = readableDatabase
                }
            } else {
                mDb = readableDatabase
            }
            return mDb
        }

    override fun onCreate(db: SQLiteDatabase?) {
        WorkInfoSQLHelper.createTable(db)
        MsgSQLHelper.createTable(db)
    }

    override fun onUpgrade(db: SQLiteDatabase?, oldVersion: Int, newVersion: Int) {
        WorkInfoSQLHelper.onUpgrade(db, oldVersion, newVersion)
        MsgSQLHelper.onUpgrade(db, oldVersion, newVersion)
    }

    companion object {
        //数据库版本
        private const val VERSION = 5

        //数据库名字
        private const val DATABASE_NAME = "sketch_one_db"


        var instance = BaseDatabase()
    }
}
