package com.zalmevik.service.push.util;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zalmevik.service.push.bean.MessageInfo;

/**
 * The ids of the messages already received (SQLiteHelper's table), so a message that comes
 * through both channels is handed on once.
 */
public class LockDatabse {
    private static LockDatabse sInstance;
    private final SQLiteHelper mHelper;

    private LockDatabse(Application app) {
        mHelper = new SQLiteHelper(app);
    }

    public static synchronized LockDatabse getInstance(Application app) {
        if (sInstance == null) {
            sInstance = new LockDatabse(app);
        }
        return sInstance;
    }

    /** True when a message of this sequence number came before; else it is recorded. */
    public synchronized boolean isDuplicateMsg(MessageInfo info) {
        long msgSeq = info.getMsgSeq();
        if (msgSeq == 0) {
            return false;
        }
        SQLiteDatabase db = mHelper.getWritableDatabase();
        try (Cursor cursor = db.rawQuery("SELECT msgid FROM himsgpushids WHERE msgid = ?",
                new String[]{String.valueOf(msgSeq)})) {
            if (cursor.moveToFirst()) {
                return true;
            }
        }
        ContentValues values = new ContentValues();
        values.put("msgid", msgSeq);
        values.put("time", System.currentTimeMillis());
        db.insert("himsgpushids", null, values);
        return false;
    }
}
