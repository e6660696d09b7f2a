package com.fenrozo.bluetooth.fitprolib.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The SDK's database. Sleep holds one row per change of sleep state the band reported: LongDate
 * (ms since 1970) and SleepTypes (1 deep, 2 light, 3 awake).
 */
public class SqliteDBAcces {
    private final SQLiteDatabase db;

    public SqliteDBAcces(SQLiteDatabase db) {
        this.db = db;
        db.execSQL("create table if not exists Sleep (LongDate integer primary key, SleepTypes integer)");
    }

    public Cursor Query(String sql) {
        return db.rawQuery(sql, null);
    }

    /** A state change reported again replaces the earlier row for that time. */
    public void insertSleep(long longDate, int sleepType) {
        ContentValues values = new ContentValues();
        values.put("LongDate", longDate);
        values.put("SleepTypes", sleepType);
        db.insertWithOnConflict("Sleep", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }
}
