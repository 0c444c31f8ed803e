/*
 * Builds one shared loader from the application context, which parses the asset
 * border_pattern.json with Gson into a list of BorderPattern objects. A missing or unreadable
 * asset only prints the stack trace and leaves the list empty, and a null parse result also leaves
 * it empty.
 */
package com.prisario.photoeditor.view.editor.fit.data;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lb.library.StreamUtils;
import com.prisario.photoeditor.view.editor.fit.model.BorderPattern;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The border patterns the app offers, read once from the asset border_pattern.json.
 */
public class BorderPatternLoader {
    private static BorderPatternLoader instance;

    private final List<BorderPattern> patterns = new ArrayList<>();

    private BorderPatternLoader(Context context) {
        try {
            String json = StreamUtils.readString(context.getAssets().open("border_pattern.json"));
            List<BorderPattern> list = new Gson().fromJson(json, new TypeToken<List<BorderPattern>>() {
            }.getType());
            if (list != null) {
                patterns.addAll(list);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Synchronized, so concurrent first calls build a single instance. Only the application
     * context is passed in, so no activity context is kept.
     */
    public static synchronized BorderPatternLoader getInstance(Context context) {
        if (instance == null) {
            instance = new BorderPatternLoader(context.getApplicationContext());
        }
        return instance;
    }

    public List<BorderPattern> getPatterns() {
        // The live list is returned, so any change a caller makes is seen by every other caller.
        return patterns;
    }
}
