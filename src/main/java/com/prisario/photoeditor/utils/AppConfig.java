package com.prisario.photoeditor.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContext;

/**
 * The photo editor's stored settings. The config times are when OnlineConfig last checked each
 * config with the server; clearing one starts its update interval anew from now.
 */
public class AppConfig {

    private static final AppConfig INSTANCE = new AppConfig();

    public static AppConfig getInstance() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return AppContext.getInstance().getContext().getSharedPreferences("photo_editor_config", Context.MODE_PRIVATE);
    }

    public long getResourceTime() {
        return prefs().getLong("resource_time", 0);
    }

    public void clearResourceTime() {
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
}
