/*
 * Reads the bundled text presets with Gson into a fresh list on each call, so callers always get a
 * new list, possibly empty, and never null.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.prisario.photoeditor.entity.TextConfig;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The text style presets, read from the bundled list "text/configs.json" (a JSON array of
 * TextConfig). Without that file there are no presets.
 */
public final class TextConfigs {
    private static final String LIST = "text/configs.json";

    private TextConfigs() {
    }

    public static List<TextConfig> loadConfigs(Context context) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(LIST), StandardCharsets.UTF_8)) {
            // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
            // TextConfig objects rather than maps.
            List<TextConfig> configs = new Gson().fromJson(reader, new TypeToken<List<TextConfig>>() {
            }.getType());
            // Gson returns null for an empty file, and that case falls through to the empty list.
            if (configs != null) {
                return configs;
            }
        } catch (IOException e) {
            // no bundled presets
        }
        return new ArrayList<>();
    }
}
