package com.draranor.mamabunz.SQLDB;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local store: the Notifications table, filled from push messages, and the promoCodes
 * table. Rows of both are addressed by their "id" column.
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "app_local.db";
    private static final int DATABASE_VERSION = 1;

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // "time" holds the formatted date text shown as is; "timeAgo" holds epoch milliseconds as
        // a decimal string, read back with Long.parseLong.
        db.execSQL("CREATE TABLE Notifications (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "title TEXT, " +
                "body TEXT, " +
                "time TEXT, " +
                "timeAgo TEXT, " +
                "promoURL TEXT, " +
                "questions TEXT, " +
                "targetActivity TEXT, " +
                "transactionID TEXT, " +
                "img TEXT, " +
                "viewed INTEGER DEFAULT 0)");
        // "used" is 0 or 1; "usedOn" holds epoch milliseconds as a decimal string.
        db.execSQL("CREATE TABLE promoCodes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "promoCode TEXT, " +
                "title TEXT, " +
                "used INTEGER DEFAULT 0, " +
                "usedOn TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS Notifications");
        db.execSQL("DROP TABLE IF EXISTS promoCodes");
        onCreate(db);
    }

    /**
     * Adds one unread row; true when the row was written.
     */
    public boolean insertNotification(String title, String body, String time, String timeAgo, String promoURL, String questions, String targetActivity, String transactionID, String img) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("title", title);
        contentValues.put("body", body);
        contentValues.put("time", time);
        contentValues.put("timeAgo", timeAgo);
        contentValues.put("promoURL", promoURL);
        contentValues.put("questions", questions);
        contentValues.put("targetActivity", targetActivity);
        contentValues.put("transactionID", transactionID);
        contentValues.put("img", img);
        contentValues.put("viewed", 0);
        long rowId = db.insert("Notifications", null, contentValues);
        db.close();
        return rowId != -1;
    }

    /**
     * Sets the viewed flag of the Notifications row with this id.
     */
    public boolean updateTableValue(int viewed, int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("viewed", viewed);
        int rows = db.update("Notifications", contentValues, "id = ?", new String[]{String.valueOf(id)});
        db.close();
        return rows > 0;
    }

    /**
     * Sets one column of the row with this id, or of every row when id is null. True when at
     * least one row changed.
     */
    public boolean updateTableValue(String table, String column, String value, Integer id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        return update(table, contentValues, id);
    }

    /**
     * The integer form of updateTableValue.
     */
    public boolean updateTableValueInt(String table, String column, int value, Integer id) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(column, value);
        return update(table, contentValues, id);
    }

    private boolean update(String table, ContentValues contentValues, Integer id) {
        SQLiteDatabase db = this.getWritableDatabase();
        int rows;
        if (id == null) {
            rows = db.update(table, contentValues, null, null);
        } else {
            rows = db.update(table, contentValues, "id = ?", new String[]{String.valueOf(id)});
        }
        db.close();
        return rows > 0;
    }

    /**
     * Counts the Notifications rows that match the given condition.
     */
    public long numberOfRows(String selection) {
        SQLiteDatabase db = this.getReadableDatabase();
        long count = DatabaseUtils.queryNumEntries(db, "Notifications", selection);
        db.close();
        return count;
    }

    /**
     * Every row and column of the table in the given order. The database stays open for the
     * cursor.
     */
    public Cursor getAllDataInTable(String table, String orderBy) {
        SQLiteDatabase db = this.getReadableDatabase();
        return db.query(table, null, null, null, null, null, orderBy);
    }

    public void deleteNotification(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Notifications", "id = ?", new String[]{String.valueOf(id)});
        db.close();
    }

    /**
     * Empties Notifications; true when the statement ran, whether or not rows existed.
     */
    public boolean deleteAllNotification() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("Notifications", null, null);
        db.close();
        return true;
    }

    public void deleteAllTableRecords(String table) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete(table, null, null);
        db.close();
    }
}
