package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lb.library.AppContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stickers used most recently, newest first, at most MAX_COUNT, kept in preferences. Adding a
 * path that is already in the list moves it to the front.
 */
public final class StickerHistory {
    public static final int MAX_COUNT = 14;
    private static final String PREFS = "sticker_history";
    private static final String KEY_PATHS = "paths";
    private static final String SEPARATOR = "\n";

    private StickerHistory() {
    }

    private static SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized List<String> getPaths() {
        String stored = prefs().getString(KEY_PATHS, "");
        List<String> paths = new ArrayList<>();
        if (!TextUtils.isEmpty(stored)) {
            paths.addAll(Arrays.asList(stored.split(SEPARATOR)));
        }
        return paths;
    }

    public static synchronized void add(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        List<String> paths = getPaths();
        paths.remove(path);
        paths.add(0, path);
        while (paths.size() > MAX_COUNT) {
            paths.remove(paths.size() - 1);
        }
        prefs().edit().putString(KEY_PATHS, TextUtils.join(SEPARATOR, paths)).apply();
    }
}
