/*
 * Exercises UpgradeRunner and UpgradeTask, which correct stored image times after the app has been
 * updated from an older version. setUp binds AppSettings to a fresh app, where the stored app
 * version is kept. It also swaps in an inline executor, restored in tearDown, so runUpgrades
 * finishes before it returns. screenshot() puts an image row into RecorderFileDao, and storedTime
 * reads its time back by path. The version stored before runUpgrades decides whether the task
 * runs.
 */
package com.android.recorder.upgrade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import app.storage.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class UpgradeRunnerTest {
    private Application app;
    private Executor executor;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        Field preferences = AppSettings.class.getDeclaredField("preferences");
        preferences.setAccessible(true);
        preferences.set(AppSettings.getInstance(), null);
        AppSettings.getInstance().initPreferences(app);
        // Kept so tearDown can put back the executor that other tests expect.
        executor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(executor);
    }

    private RecorderFile screenshot(String name, long time) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        f.createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType("image/png");
        file.setLastModified(time);
        RecorderFileDao.getInstance().insertImage(file);
        return file;
    }

    private long storedTime(String path) {
        for (RecorderFile file : RecorderFileDao.getInstance().queryImages()) {
            if (file.getPath().equals(path)) return file.getLastModified();
        }
        // Fails the test, naming the path, when no stored image has that path.
        throw new AssertionError(path);
    }

    @Test
    public void imageDatesAreFixedOnceAfterAnUpdate() throws Exception {
        long millis = 1600000000000L;
        AppSettings.getInstance().setAppVersion(110);
        // a.png is stored with the time multiplied by 1000, and b.png with the plain millisecond
        // value.
        RecorderFile micro = screenshot("a.png", millis * 1000);
        RecorderFile fine = screenshot("b.png", millis);

        UpgradeRunner.runUpgrades();
        // The multiplied value comes back as 1600000000000, and the value already in milliseconds
        // is left as it was.
        assertEquals(millis, storedTime(micro.getPath()));
        assertEquals(millis, storedTime(fine.getPath()));

        // the splash screen stores this version; later starts run no task
        AppSettings.getInstance().setAppVersion(173);
        RecorderFile later = screenshot("c.png", millis * 1000);
        // With 173 stored, the task does not run, so c.png keeps its multiplied time.
        UpgradeRunner.runUpgrades();
        assertEquals(millis * 1000, storedTime(later.getPath()));
    }

    @Test
    public void aTaskAppliesOnlyWhenTheStoredVersionIsBelowIt() {
        AppSettings.getInstance().setAppVersion(112);
        UpgradeTask task = new UpgradeTask();
        // With 112 stored, versions 111 and 174 are not applicable and 115 is.
        assertFalse(task.isApplicable(111));
        assertTrue(task.isApplicable(115));
        assertFalse(task.isApplicable(174));

        AppSettings.getInstance().setAppVersion(0);
        // A stored 0 makes version 111 applicable.
        assertTrue(new UpgradeTask().isApplicable(111));
    }
}
