package com.android.recorder.database;

import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DatabaseHelperTest {

    private static Set<String> columns(SQLiteDatabase db, String table) {
        Set<String> names = new HashSet<>();
        try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndexOrThrow("name")));
            }
        }
        return names;
    }

    @Test
    public void versionOneDatabaseGetsEveryLaterColumn() {
        Context context = RuntimeEnvironment.getApplication();
        // create(null) opens an in-memory database, so nothing reaches disk and close() discards
        // it.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE video (_id INTEGER PRIMARY KEY, _data TEXT, _time LONG)");
        db.execSQL("CREATE TABLE image (_id INTEGER PRIMARY KEY, _data TEXT, _time LONG)");

        // Upgrading from 1 straight to 4 requires every intermediate migration to run, not just
        // the last.
        new DatabaseHelper(context).onUpgrade(db, 1, 4);

        Set<String> video = columns(db, "video");
        assertTrue(video.contains("file_state"));
        assertTrue(video.contains("mime_type"));
        assertTrue(video.contains("image_index"));
        assertTrue(columns(db, "image").contains("mime_type"));
        db.close();
    }
}
