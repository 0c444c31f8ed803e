/*
 * Creates and migrates the SQLite file that holds the recorder's video and image records. onCreate
 * builds both tables directly at schema version 4. onUpgrade therefore runs only for files created
 * under older versions, and adds the columns those versions lacked.
 */
package com.android.recorder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "screen_recorder.db";
    private static final int DATABASE_VERSION = 4;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createImageTable(SQLiteDatabase db) {
        // _data holds the file path and is UNIQUE, so a second row for the same path is rejected
        // on insert. is_new defaults to 1 when no value is given.
        String sql = "CREATE TABLE IF NOT EXISTS image ("
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  _time LONG NOT NULL,"
                + "  _size LONG DEFAULT 0,"
                + "  _data TEXT UNIQUE NOT NULL,"
                + " _name TEXT NOT NULL,"
                + " is_new INTEGER DEFAULT 1,"
                + "  mime_type TEXT DEFAULT 'image/png')";

        db.execSQL(sql);
    }

    private void createVideoTable(SQLiteDatabase db) {

        String sql = "CREATE TABLE IF NOT EXISTS video ("
                + "  _id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "  _data TEXT UNIQUE NOT NULL,"
                + "  _size LONG DEFAULT 0,"
                + "  width INTEGER,"
                + "  height INTEGER,"
                + "  title TEXT,"
                + "  _time LONG NOT NULL,"
                + "  is_new INTEGER DEFAULT 1,"
                + "  description TEXT,"
                + "  duration INTEGER DEFAULT 0,"
                + "  file_state INTEGER DEFAULT 1,"
                + "  mime_type TEXT DEFAULT 'video/mp4',"
                + "  image_index INTEGER DEFAULT 0)";

        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createVideoTable(db);
        createImageTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // The checks are separate ifs, not else-if, so an older file runs every later step in
        // order. For example, a version 2 file gets the mime_type columns on both tables, then
        // image_index on video.
        if (oldVersion <= 1) {
            String sql = "ALTER TABLE video ADD file_state INTEGER DEFAULT 1";
            db.execSQL(sql);
        }
        if (oldVersion <= 2) {
            String sql = "ALTER TABLE image ADD mime_type TEXT DEFAULT 'image/png'";
            db.execSQL(sql);
            sql = "ALTER TABLE video ADD mime_type TEXT DEFAULT 'video/mp4'";
            db.execSQL(sql);
        }
        if (oldVersion <= 3) {
            String sql = "ALTER TABLE video ADD image_index INTEGER DEFAULT 0";
            db.execSQL(sql);
        }
    }
}
