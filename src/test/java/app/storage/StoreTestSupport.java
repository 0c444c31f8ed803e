/*
 * Nulls the singleton fields of AppContext, StorageManager2, SdCardPrefs and RecorderFileDao by
 * reflection, then binds AppContext to the current Robolectric Application. Stores created
 * afterwards start empty and use this test's context.
 */
package app.storage;

import android.app.Application;

import com.android.recorder.database.RecorderFileDao;
import com.lb.library.AppContext;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The app keeps its context and its stores in singletons, which outlive one Robolectric test:
 * give each test a fresh start on its own Application.
 */
public final class StoreTestSupport {

    private StoreTestSupport() {
    }

    public static Application freshApp() throws Exception {
        // AppContext's field belongs to its instance, so the instance is passed as owner; the
        // other three fields are static and take null.
        clear(AppContext.getInstance(), AppContext.class, "application");
        clear(null, StorageManager2.class, "instance");
        clear(null, SdCardPrefs.class, "instance");
        clear(null, RecorderFileDao.class, "instance");
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        return app;
    }

    private static void clear(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }
}
