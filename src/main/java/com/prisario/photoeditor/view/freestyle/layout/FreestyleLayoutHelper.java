/*
 * Parses the layouts asset the first time get() is called and serves every later call from the
 * same list. The asset is an object with a "layouts" array; each entry has a "thumb" string and a
 * "location" array of four-number arrays [width, height, scale, rotate]. Any read or parse error
 * ends in IllegalStateException. getLayouts scans all layouts on each call and returns a new list
 * of those whose location count equals the photo count; getDefaultLayout takes the first of them.
 */
package com.prisario.photoeditor.view.freestyle.layout;

import android.content.Context;

import com.lb.library.AppContext;
import com.lb.library.StreamUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the freestyle layouts from assets/freestyle/layouts.json once and hands them out by
 * photo count (the number of locations of a layout).
 */
public class FreestyleLayoutHelper {
    private static final String ASSET_PATH = "freestyle/layouts.json";
    /**
     * Only read and written inside the synchronized get(), so two callers never build two
     * instances.
     */
    private static FreestyleLayoutHelper instance;

    private final List<FreestyleLayout> layouts = new ArrayList<>();

    private FreestyleLayoutHelper(Context context) {
        try {
            // The whole file is read into one string and parsed at once.
            JSONArray array = new JSONObject(StreamUtils.readString(context.getAssets().open(ASSET_PATH))).getJSONArray("layouts");
            for (int i = 0; i < array.length(); i++) {
                layouts.add(parse(array.getJSONObject(i)));
            }
        } catch (IOException | JSONException e) {
            // Because the constructor throws, instance stays null, and the next get() tries to
            // read the asset again.
            throw new IllegalStateException("Cannot read " + ASSET_PATH, e);
        }
    }

    public static synchronized FreestyleLayoutHelper get() {
        if (instance == null) {
            instance = new FreestyleLayoutHelper(AppContext.getInstance().getContext());
        }
        return instance;
    }

    /** The layouts for exactly the given number of photos, in file order. */
    public List<FreestyleLayout> getLayouts(int count) {
        // A new list is returned each time; it is empty, never null, when no layout has count
        // locations (for example count 0).
        List<FreestyleLayout> list = new ArrayList<>();
        for (FreestyleLayout layout : layouts) {
            if (layout.getLocation().size() == count) {
                list.add(layout);
            }
        }
        return list;
    }

    /** The first layout for the given number of photos, or null when there is none. */
    public FreestyleLayout getDefaultLayout(int count) {
        List<FreestyleLayout> list = getLayouts(count);
        return list.isEmpty() ? null : list.get(0);
    }

    private static FreestyleLayout parse(JSONObject object) throws JSONException {
        List<FreestyleLayout.Location> locations = new ArrayList<>();
        JSONArray array = object.getJSONArray("location");
        for (int i = 0; i < array.length(); i++) {
            JSONArray values = array.getJSONArray(i);
            // Each entry is [width, height, scale, rotate], for example [0.25, 0.5, 1.2, -15].
            // Extra numbers are ignored; fewer than four make getDouble throw JSONException.
            locations.add(new FreestyleLayout.Location((float) values.getDouble(0), (float) values.getDouble(1),
                    (float) values.getDouble(2), (float) values.getDouble(3)));
        }
        // "thumb" is required, and getString throws when it is missing.
        return new FreestyleLayout(object.getString("thumb"), locations);
    }
}
