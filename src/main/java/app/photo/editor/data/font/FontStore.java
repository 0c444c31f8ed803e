package app.photo.editor.data.font;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.AppContext;
import com.prisario.photoeditor.entity.FontEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The fonts the text tools offer, in the user's order. The list is kept as JSON in preferences.
 * Until a list is saved it holds one built-in font (language "Local", no file), which draws with
 * the default typeface, so the list is never empty.
 */
public class FontStore {
    private static final String PREFS = "font_store";
    private static final String KEY_FONTS = "fonts";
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
        String json = prefs().getString(KEY_FONTS, null);
        List<FontEntity> fonts = null;
        if (json != null) {
            fonts = gson.fromJson(json, new TypeToken<List<FontEntity>>() {
            }.getType());
        }
        if (fonts == null || fonts.isEmpty()) {
            fonts = new ArrayList<>();
            FontEntity local = new FontEntity();
            local.setLanguage("Local");
            fonts.add(local);
        }
        return fonts;
    }

    public synchronized void saveFonts(List<FontEntity> fonts) {
        prefs().edit().putString(KEY_FONTS, gson.toJson(fonts)).apply();
    }
}
