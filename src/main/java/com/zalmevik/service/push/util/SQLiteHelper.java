/*
 * Opens the local database appinfos at version 1 with one table, himsgpushids, which holds a
 * message id and a time per row. Any version change, up or down, drops the table and rebuilds it
 * through onCreate, so stored rows are lost.
 */
package com.zalmevik.service.push.util;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库帮助类
 *
 *
 */
public class SQLiteHelper extends SQLiteOpenHelper {
    /**数据库版本**/
    private static final int DB_VERSION = 1;
    /**数据库名字**/
    private static final String DATABASENAME = "appinfos";

    SQLiteHelper(Context context) {
        super(context, DATABASENAME, null, DB_VERSION);
    }

    /**
     * 数据库降级时回调
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS himsgpushids");
        onCreate(db);
    }

    /**
     * 数据库创建时回调
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // ON CONFLICT Replace on the msgid key makes an insert with an existing id overwrite that
        // row instead of failing.
        String sCreateTable = "Create TABLE "
                + "himsgpushids"
                + "([msgid] integer NOT NULL DEFAULT 0,"
                + "[time] integer NOT NULL DEFAULT 0,"
                + "Primary Key(msgid) ON CONFLICT Replace)";

        String TAG = "SQLiteHelper";
        try {
            // A failure here is logged and not rethrown, so the database still opens, without the
            // table.
            db.execSQL(sCreateTable);
            Log.d(TAG, "create table");
        } catch (SQLException e) {
            Log.e(TAG, "create table SQLException", e);
        }
    }

    /**
     * 数据库升级时回调
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS himsgpushids");
        onCreate(db);
    }

}
