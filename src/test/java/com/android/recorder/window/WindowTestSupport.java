/*
 * Resets the app's singletons between Robolectric tests, lists the floating windows on screen, and
 * runs time forward. freshApp nulls the cached application, controller, recorder and preferences
 * by reflection. It then initialises them again on the current application, grants the media,
 * audio and camera permissions, and sets overlay drawing from its argument. windows and window
 * read the shadow window manager's views, and idle advances the main looper in frame-sized steps.
 */
package com.android.recorder.window;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.lb.library.AppContext;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The floating windows live in singletons that outlive one Robolectric test: each test starts on
 * a fresh controller and recorder, with the overlay permission granted through the host.
 */
final class WindowTestSupport {

    private WindowTestSupport() {
    }

    static Application freshApp(boolean overlayGranted) throws Exception {
        // Cleared before the init calls below, so they do not start from an earlier test's state.
        // The controller and recorder fields are static, so their owner is null, and the later
        // getInstance calls no longer return the earlier objects.
        clear(AppContext.getInstance(), AppContext.class, "application");
        clear(null, FloatWindowController.class, "instance");
        clear(null, RecordManager.class, "instance");
        clear(AppSettings.getInstance(), AppSettings.class, "preferences");
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        AppSettings.getInstance().initPreferences(app);
        RecordSettings.init();
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA);
        // The flag decides what canDrawOverlays reports, so one test can cover both the granted
        // and the denied path.
        ShadowSettings.setCanDrawOverlays(overlayGranted);
        // Pausing the Choreographer keeps frame callbacks waiting until the test advances the
        // looper clock.
        org.robolectric.shadows.ShadowChoreographer.setPaused(true);
        RecordManager.getInstance().setRecordSupported(true);
        return app;
    }

    /**
     * Sets a declared field to null through reflection, bypassing private access; owner is null
     * for static fields, and a wrong name throws NoSuchFieldException.
     */
    private static void clear(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** The views currently added to the window manager, i.e. the floating windows on screen. */
    static List<View> windows() {
        Context app = RuntimeEnvironment.getApplication();
        ShadowWindowManagerImpl wm = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Copied, so callers can keep iterating while clicks add or remove windows.
        return new ArrayList<>(wm.getViews());
    }

    @SuppressWarnings("unchecked")
    static <T extends View> T window(Class<T> type) {
        // Returns the first match in window-manager order and null when none matches; the cast
        // holds because isInstance passed.
        for (View view : windows()) {
            if (type.isInstance(view)) {
                return (T) view;
            }
        }
        return null;
    }

    /** Runs the main looper for the given time in 50 ms steps, as frames would. */
    static void idle(long millis) {
        // For example, idle(120) runs steps of 50, 50 and 20 ms; the min keeps the total at
        // exactly millis.
        for (long done = 0; done < millis; done += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(50, millis - done)));
        }
    }
}
