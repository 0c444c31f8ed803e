/*
 * Checks that recording options written through the AppSettings singleton land in the default
 * shared preferences and that RecordSettings turns them into the values the recorder uses. Each
 * test gets a new application, and setUp points the singleton at that app's preferences, so one
 * test's writes never reach the other test's defaults. RecordSettings.init() runs after the writes
 * and before any of its values are read.
 */
package com.android.recorder.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import app.storage.StoreTestSupport;

/**
 * The recording options as the settings screen stores them and the recorder reads them back.
 * To go in once capture.RecordManager (and with it AppSettings and RecordSettings) is in the build.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AppSettingsTest {
    private Application app;
    private AppSettings settings;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        settings = AppSettings.getInstance();
        // the singleton keeps the first preferences it is given; each test starts on its own app
        Field field = AppSettings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        // Without the null, initPreferences would keep the earlier binding, and this test would
        // read values that another test wrote.
        field.set(settings, null);
        settings.initPreferences(app);
    }

    @Test
    public void recordingOptionsPersistAndReadBack() {
        settings.setResolution("1080P");
        settings.setBitrate("8Mbps");
        settings.setFps("60FPS");
        settings.setOrientation(0);
        settings.setCountDown(1);
        settings.setShakeStop(true);

        // The stored keys are "bitps" and "oretation", spelled exactly like this. Renaming either
        // key in AppSettings would make these checks fail, and values already saved under the old
        // name would no longer be read.
        SharedPreferences stored = PreferenceManager.getDefaultSharedPreferences(app);
        assertEquals("8Mbps", stored.getString("bitps", null));
        assertEquals(0, stored.getInt("oretation", -1));
        RecordSettings.init();
        assertEquals("1080P", RecordSettings.getResolution());
        // Worked mapping: "8Mbps" gives 8000000, "60FPS" gives 60, orientation 0 gives "Land", and
        // countdown index 1 gives 5 seconds.
        assertEquals(8000000, RecordSettings.getBitrateValue(settings.getBitrate()));
        assertEquals(60, RecordSettings.getFpsValue(settings.getFps()));
        assertEquals("Land", RecordSettings.getOrientationLabel(settings.getOrientation()));
        assertEquals(5, RecordSettings.getCountdownSeconds(settings.getCountDown()));
        assertTrue(settings.isShakeStop());
    }

    @Test
    public void nothingStoredGivesTheDefaults() {
        RecordSettings.init();
        // With an empty store the recorder falls back to 720P, 40 fps, 12000000 bit/s and the
        // "Auto" orientation.
        assertEquals("720P", RecordSettings.getResolution());
        assertEquals(40, RecordSettings.getFpsValue(settings.getFps()));
        assertEquals(12000000, RecordSettings.getBitrateValue(settings.getBitrate()));
        assertEquals("Auto", RecordSettings.getOrientationLabel(settings.getOrientation()));
        assertEquals(3, RecordSettings.getCountdownSeconds(settings.getCountDown()));  // stored default 0 is the 3-second countdown; -1 is off
    }
}
