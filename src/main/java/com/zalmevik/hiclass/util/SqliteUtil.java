/*
 * Keeps a search history of names in a "records" table, opened through a shared static
 * RecordSQLiteOpenHelper. initSqlite must run before any other method, since each one uses that
 * helper. Writes open a writable database and close it afterwards; reads use a readable one and
 * close only their cursor.
 */
package com.zalmevik.hiclass.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SqliteUtil {

    private static RecordSQLiteOpenHelper mHelper;
    private static SQLiteDatabase mDb;

    /**
     * 初始化
     */
    public static void initSqlite(Context mContext, String dataBaseName) {
        mHelper = new RecordSQLiteOpenHelper(mContext, dataBaseName);
    }

    /**
     * 向表中插入数据
     */
    public static void insertData(String tempName) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("name", tempName);
        // The writable handle is kept in the static mDb but closed right after the insert, so it
        // is not reused between calls.
        mDb = mHelper.getWritableDatabase();
        // Names the column the insert may fill with NULL if the values were empty; here "name" is
        // always put.
        String nulColumnHack = "name";
        mDb.insert("records", nulColumnHack, contentValues);
        mDb.close();
    }

    /**
     * 从表中查询数据
     */
    public static List<String> queryData(String tempName) {
        Cursor cursor = null;
        List<String> names = new ArrayList<String>();
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String sql = "select id as _id,name from records where name like ? order by id desc ";
            // Substring match newest first: for "ab" the pattern is "%ab%", which matches "cabd",
            // and rows come in descending id order.
            cursor = db.rawQuery(sql, new String[]{"%" + tempName + "%"});
            names = new ArrayList<String>();
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                int name = cursor.getColumnIndex("name");
                names.add(cursor.getString(name));
                cursor.moveToNext();
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return names;
    }

    /**
     * 判断表中是否有该数据，有则不需要重复添加
     */
    public static boolean hasData(String tempName) {
        Cursor mCursor = null;
        try {
            SQLiteDatabase db = mHelper.getReadableDatabase();
            String sql = "select id as _id,name from records where name =?";
            mCursor = db.rawQuery(sql, new String[]{tempName});
            // True when at least one row has exactly this name; callers use it to avoid inserting
            // duplicates.
            return mCursor.moveToNext();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (mCursor != null) {
                mCursor.close();
            }
        }
        return false;
    }

    /**
     * 从表中删除数据
     */
    public static void deleteData(String tempName) {
        mDb = mHelper.getWritableDatabase();
        String sql = "delete from records where name =?";
        mDb.execSQL(sql, new Object[]{tempName});
        mDb.close();
    }

    /**
     * 从表中删除所有数据
     */
    public static void deleteData() {
        // Removes every row from the table but keeps the table itself.
        mDb = mHelper.getWritableDatabase();
        String sql = "delete from records";
        mDb.execSQL(sql);
        mDb.close();
    }

}
