/*
 * Wraps one private SharedPreferences file behind a singleton, with typed getters and setters for
 * each key. Every accessor fetches the preferences from the app context, so AppContext must be set
 * up before any call. Writes use apply, which updates memory at once and writes to disk later. The
 * config times default to 0, meaning never checked, and each clear method stores the current time.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContext;

/**
 * The photo editor's stored settings. The config times are when OnlineConfig last checked each
 * config with the server; clearing one starts its update interval anew from now.
 */
public class AppConfig {

    /**
     * Created eagerly when the class loads; it has no fields, so all state lives in the
     * preferences file.
     */
    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * The preferences are looked up on every call rather than stored, so the singleton holds no
     * Context.
     */
    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("photo_editor_config", Context.MODE_PRIVATE);
    }

    public long getResourceTime() {
        // 0 when no time has been stored yet.
        return prefs().getLong("resource_time", 0);
    }

    public void clearResourceTime() {
        // Clearing stores now, not 0, so the next check waits a full interval from this moment.
        prefs().edit().putLong("resource_time", System.currentTimeMillis()).apply();
    }

    public long getDecorateTime() {
        return prefs().getLong("decorate_time", 0);
    }

    public void clearDecorateTime() {
        prefs().edit().putLong("decorate_time", System.currentTimeMillis()).apply();
    }

    public long getTemplateTime() {
        return prefs().getLong("template_time", 0);
    }

    public void clearTemplateTime() {
        prefs().edit().putLong("template_time", System.currentTimeMillis()).apply();
    }

    public long getFontTime() {
        return prefs().getLong("font_time", 0);
    }

    public void clearFontTime() {
        prefs().edit().putLong("font_time", System.currentTimeMillis()).apply();
    }

    /** Collage outer margin, seek bar value 0..100; default 20. */
    public int getCollagePadding() {
        return prefs().getInt("collage_padding", 20);
    }

    /**
     * The value is stored as it is, with no clamping to the seek bar's range.
     */
    public void setCollagePadding(int padding) {
        prefs().edit().putInt("collage_padding", padding).apply();
    }

    /** Collage gap between cells, seek bar value 0..100; default 20. */
    public int getCollageSpace() {
        return prefs().getInt("collage_space", 20);
    }

    public void setCollageSpace(int space) {
        prefs().edit().putInt("collage_space", space).apply();
    }

    /** Collage cell corner radius, seek bar value 0..100; default 0. */
    public int getCollageRadius() {
        return prefs().getInt("collage_radius", 0);
    }

    public void setCollageRadius(int radius) {
        prefs().edit().putInt("collage_radius", radius).apply();
    }

    /** Width in pixels that the editors render a saved image at. */
    public int getOutputWidth() {
        // 1080 when nothing has been stored under this key.
        return prefs().getInt("output_width", 1080);
    }

    /** Whether the cutout screen still points at its save button; shown once. */
    public boolean isShowCutoutSaveHint() {
        // Defaults to true, so the hint shows until something stores false.
        return prefs().getBoolean("show_cutout_save_hint", true);
    }

    public void setShowCutoutSaveHint(boolean show) {
        prefs().edit().putBoolean("show_cutout_save_hint", show).apply();
    }
}
