/*
 * Owns the SQLite file with one table of call records, each holding a "yyyy-MM-dd HH:mm:ss" text
 * date and an integer call type. CallLogHelper writes rows and asks whether the table is empty and
 * for its newest date; ChartActivity reads all rows oldest first. Because the date strings are
 * fixed-width and zero-padded, text ordering in the queries matches time order.
 */
package com.fendarel.callresponsevisualiser;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Storage.db";
    private static final String TABLE_LOGS_NAME = "call_log_data";
    /**
     * One instance is reused by every insert and cleared after each, so no column carries into the
     * next row.
     */
    private final ContentValues contentValues = new ContentValues();

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
        // Opening the database here makes onCreate build the table at construction rather than on
        // the first query.
        getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String TABLE_CREATE = "CREATE TABLE " + TABLE_LOGS_NAME + "(id INTEGER PRIMARY KEY AUTOINCREMENT,call_date_time DATETIME,response_type INTEGER)";
        db.execSQL(TABLE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, losing all stored records, and recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LOGS_NAME);
        onCreate(db);
    }

    protected void saveCallLogs(String date, int type) {
        SQLiteDatabase db = this.getWritableDatabase();
        contentValues.put("call_date_time", date);
        contentValues.put("response_type", type);
        db.insert(TABLE_LOGS_NAME, null, contentValues);
        contentValues.clear();
    }

    protected Cursor returnLogTableEntries() {
        SQLiteDatabase db = this.getWritableDatabase();
        return db.rawQuery("SELECT * FROM " + TABLE_LOGS_NAME + " ORDER BY call_date_time ASC", null);
    }

    protected Cursor returnMostRecentDate() {
        SQLiteDatabase db = this.getWritableDatabase();
        // Returns one row, or none when the table is empty.
        return db.rawQuery("SELECT call_date_time FROM " + TABLE_LOGS_NAME + " ORDER BY call_date_time DESC LIMIT 1", null);
    }

    protected boolean isLogTableEmpty() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor topRow = db.rawQuery("SELECT count(*) FROM " + TABLE_LOGS_NAME, null);

        topRow.moveToFirst();
        int rowCount = topRow.getInt(0);
        topRow.close();

        return rowCount == 0;
    }

}
