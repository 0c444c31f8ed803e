/*
 * Closes a cursor and then its database in one call, skipping whichever is null.
 */
package com.lb.library;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class DbUtils {

    private DbUtils() {
    }

    /**
     * Closes the cursor and the database; either may be null.
     */
    public static void close(Cursor cursor, SQLiteDatabase db) {
        // The cursor is closed first, while its database is still open.
        if (cursor != null) {
            cursor.close();
        }
        if (db != null) {
            db.close();
        }
    }
}
