/*
 * Reference-counts one SQLiteDatabase taken from an open helper.
 */
package com.lb.library.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Shares one database connection between callers. Each openDatabase() must be paired with one
 * closeDatabase(); the connection opens on the first open and closes on the last close.
 */
public class DatabaseManager {

    private final SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private int openCount;

    public DatabaseManager(SQLiteOpenHelper helper) {
        this.helper = helper;
    }

    public synchronized SQLiteDatabase openDatabase() {
        // The methods are synchronized, so only the first caller opens: A opens (count 1), B opens
        // (2, same object), A closes (1), B closes (0, closed). If getWritableDatabase throws, the
        // count is not raised.
        if (openCount == 0) {
            database = helper.getWritableDatabase();
        }
        openCount++;
        return database;
    }

    public synchronized void closeDatabase() {
        openCount--;
        if (openCount == 0) {
            database.close();
            database = null;
        }
    }
}
