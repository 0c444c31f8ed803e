/*
 * Lazily created singleton over a private SharedPreferences file that holds the granted SD card
 * tree URI and whether SD storage is enabled.
 */
package app.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.lb.library.AppContext;

/**
 * sd卡的配置存储
 */
public class SdCardPrefs {
    private static SdCardPrefs instance;
    private final SharedPreferences prefs;

    private SdCardPrefs() {
        this.prefs = getContext().getSharedPreferences("ijs_sd_sp_data", Context.MODE_PRIVATE);
    }

    public static SdCardPrefs getInstance() {
        if (instance == null) {
            synchronized (SdCardPrefs.class) {
                if (instance == null) {
                    instance = new SdCardPrefs();
                }
            }
        }
        return instance;
    }

    public Context getContext() {
        return AppContext.getInstance().getContext();
    }

    public String getSdUri() {
        // Returns an empty string when no URI was saved; clearing also stores the empty string.
        return prefs.getString("external_sd_card_uri", "");
    }

    public boolean isSdEnabled() {
        return prefs.getBoolean("sd_storage_enable", false);
    }

    public void setSdUri(String sdUri) {
        // apply writes to disk asynchronously, but the new value is visible in memory at once.
        prefs.edit().putString("external_sd_card_uri", sdUri).apply();
    }

    public void setSdEnabled(boolean enable) {
        prefs.edit().putBoolean("sd_storage_enable", enable).apply();
    }
}
