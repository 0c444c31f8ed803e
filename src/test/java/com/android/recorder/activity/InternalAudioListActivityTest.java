/*
 * Checks which installed apps the internal audio screen offers. The test installs fake packages
 * through Robolectric's PackageManager shadow, runs the background scan inline, and reads the
 * activity's appList along with the row count of its list. Each package differs in one respect:
 * target SDK, launcher entry, system flags or package name. The expected labels show which traits
 * keep an app out and that the list is ordered by label. The executor swapped in by the test is
 * restored afterwards.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import com.android.recorder.model.entity.LabeledIcon;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class InternalAudioListActivityTest {
    /**
     * Captured when JUnit creates the test instance, before the test replaces it, so tearDown can
     * put back whatever was there.
     */
    private final Executor previousExecutor = BackgroundExecutor.getExecutor();

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    @Test
    public void listsLaunchableUserAppsThatAllowCaptureSortedByName() {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        install(pm, "com.example.zoom", "zoom", 30, 0, true);
        install(pm, "com.example.music", "Music", 29, 0, true);
        // Targets 28 is the only difference from Music, so it stands for apps below the level at
        // which playback capture is allowed by default.
        install(pm, "com.example.old", "Old", 28, 0, true);
        // No launcher entry, so it stands for apps that cannot be opened from the home screen.
        install(pm, "com.example.service", "Service", 30, 0, false);
        install(pm, "com.example.system", "System", 30,
                ApplicationInfo.FLAG_SYSTEM | ApplicationInfo.FLAG_UPDATED_SYSTEM_APP, true);
        // Meets every other condition yet is absent from the expected labels, so the screen drops
        // this package by name.
        install(pm, "com.google.android.youtube", "YouTube", 30, 0, true);
        // Set after the installs so the activity's scan runs inline during setup and appList is
        // filled before it is read.
        BackgroundExecutor.setExecutor(Runnable::run);

        InternalAudioListActivity activity = Robolectric.setupActivity(InternalAudioListActivity.class);
        shadowOf(Looper.getMainLooper()).idle();

        List<String> labels = new ArrayList<>();
        for (LabeledIcon app : activity.appList) {
            labels.add(app.getLabel());
        }
        // This app is a launchable user app too.
        assertEquals("[Music, Screen Recorder, zoom]", labels.toString());
        assertEquals(3, activity.<androidx.recyclerview.widget.RecyclerView>findViewById(
                tool.video.screen.recorder.R.id.recycler_view).getAdapter().getItemCount());
    }

    /**
     * Registers a package with a plain label, a target SDK and flags. When launcher is true, it
     * also adds a MAIN/LAUNCHER resolve entry and the matching activity component, so launcher
     * queries for that package find it.
     */
    private static void install(PackageManager pm, String name, String label, int targetSdk, int flags, boolean launcher) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.targetSdkVersion = targetSdk;
        info.applicationInfo.flags = flags;
        shadowOf(pm).installPackage(info);
        if (launcher) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(name);
            ResolveInfo resolve = new ResolveInfo();
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = name;
            resolve.activityInfo.name = name + ".Main";
            shadowOf(pm).addResolveInfoForIntent(main, resolve);
            shadowOf(pm).addActivityIfNotPresent(new ComponentName(name, name + ".Main"));
        }
    }
}
