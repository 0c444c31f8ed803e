/*
 * Lazily created singleton that parses the bundled brush list with Gson on first use. The parsed
 * list is held for the life of the process. getBrushItems returns the same list object each time,
 * so every caller shares it.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The brushes the draw panels offer, read once from the bundled list "brush/brushes.json" (a JSON
 * array of BrushItem). Without that file there are no brushes.
 */
public class BrushItemProvider {
    private static final String LIST = "brush/brushes.json";
    private static BrushItemProvider instance;
    private final List<BrushItem> brushItems;

    /**
     * Runs once per process from getInstance. A missing or unreadable asset ends in the
     * IOException branch, and items stays null.
     */
    private BrushItemProvider(Context context) {
        List<BrushItem> items = null;
        try (Reader reader = new InputStreamReader(context.getAssets().open(LIST), StandardCharsets.UTF_8)) {
            items = new Gson().fromJson(reader, new TypeToken<List<BrushItem>>() {
            }.getType());
        } catch (IOException e) {
            // no bundled brush list
        }
        // Gson can also yield null, for instance on an empty file. Both null cases become an empty
        // list, so callers never see null.
        brushItems = items == null ? new ArrayList<BrushItem>() : items;
    }

    public static synchronized BrushItemProvider getInstance(Context context) {
        if (instance == null) {
            // The application context is kept instead of the caller's, so the long-lived singleton
            // holds no activity.
            instance = new BrushItemProvider(context.getApplicationContext());
        }
        return instance;
    }

    public List<BrushItem> getBrushItems() {
        return brushItems;
    }
}
