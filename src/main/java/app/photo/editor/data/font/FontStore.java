/*
 * Builds the font list anew each time it is asked. The list is the saved JSON list, or one "Local"
 * entry when nothing usable is saved, followed by every row of the downloaded font library not
 * already in it. getInstance hands out one shared store, and getFonts and saveFonts are
 * synchronized on it, so a read never overlaps a write from another thread. Nothing is cached in
 * memory: every call reads preferences and the database again.
 */
package app.photo.editor.data.font;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.AppContext;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the text tools offer, in the user's order. The list is kept as JSON in preferences.
 * Until a list is saved it holds one built-in font (language "Local", no file), which draws with
 * the default typeface, so the list is never empty. The server's fonts, from the font library
 * database that OnlineConfig.loadFontConfig downloads (font_lib.db in the databases folder), follow
 * the saved ones.
 */
public class FontStore {
    private static final String PREFS = "font_store";
    private static final String KEY_FONTS = "fonts";
    /**
     * Created on the first getInstance call; that method is synchronized on the class, so two
     * threads cannot make two stores.
     */
    private static FontStore instance;

    private final Gson gson = new Gson();

    public static synchronized FontStore getInstance() {
        if (instance == null) {
            instance = new FontStore();
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized List<FontEntity> getFonts() {
        // The list is rebuilt on every call, so each caller gets its own list, and changes to it
        // persist only through saveFonts.
        String json = prefs().getString(KEY_FONTS, null);
        List<FontEntity> fonts = null;
        if (json != null) {
            fonts = gson.fromJson(json, new TypeToken<List<FontEntity>>() {
            }.getType());
        }
        // A saved empty list is treated like no list, so the built-in entry comes back and the
        // result is never empty.
        if (fonts == null || fonts.isEmpty()) {
            fonts = new ArrayList<>();
            FontEntity local = new FontEntity();
            local.setLanguage("Local");
            fonts.add(local);
        }
        // Library fonts come after the saved ones, in table order. Fonts that contains already
        // finds, by FontEntity's equals, are skipped; contains is a linear scan for each library
        // font.
        for (FontEntity font : readLibrary()) {
            if (!fonts.contains(font)) {
                fonts.add(font);
            }
        }
        return fonts;
    }

    /**
     * The fonts of the downloaded font library (table "font": language, thumb and path relative to
     * the server, the preview's width and height), downloaded to and unzipped under
     * DownloadPaths.localDir; none while there is no library.
     */
    private List<FontEntity> readLibrary() {
        List<FontEntity> fonts = new ArrayList<>();
        File file = AppContext.getInstance().getContext().getDatabasePath("font_lib.db");
        // No file yet means no library fonts, not an error.
        if (!file.isFile()) {
            return fonts;
        }
        // try-with-resources closes both, the cursor before the database, even when reading fails.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor cursor = db.rawQuery("SELECT language, thumb, width, height, path FROM font ORDER BY _id", null)) {
            while (cursor.moveToNext()) {
                FontEntity font = new FontEntity();
                // Column indexes follow the SELECT order: 0 language, 1 thumb, 2 width, 3 height,
                // 4 path.
                font.setLanguage(cursor.getString(0));
                font.setThumbPath(cursor.getString(1));
                font.setWidth(cursor.getInt(2));
                font.setHeight(cursor.getInt(3));
                // The stored path is relative, so the full download address is baseUrl followed by
                // it; the save and unzip paths below are both derived from that address.
                font.setDownloadPath(DownloadPaths.baseUrl + cursor.getString(4));
                // The save and unzip paths differ only in the flag passed to
                // FileUtils.getCachePath; both sit under localDir.
                font.setSavePath(DownloadPaths.localDir + FileUtils.getCachePath(font.getDownloadPath(), true));
                font.setUnzipPath(DownloadPaths.localDir + FileUtils.getCachePath(font.getDownloadPath(), false));
                fonts.add(font);
            }
        } catch (SQLiteException e) {
            // A library that can't be read offers no fonts until the next download.
            e.printStackTrace();
        }
        // If reading fails part way, the fonts read before the failure are still returned.
        return fonts;
    }

    public synchronized void saveFonts(List<FontEntity> fonts) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getFonts right after this sees the new list.
        prefs().edit().putString(KEY_FONTS, gson.toJson(fonts)).apply();
    }
}
