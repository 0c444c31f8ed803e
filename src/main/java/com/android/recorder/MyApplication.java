/*
 * Sets up the app process at start. onCreate turns off debug logging, initializes the shared
 * context and libraries, sets the media permission list on API 33 and above, then configures
 * settings and the recording folder. It then pre-initializes ads, installs a language checker,
 * marks the app as launched and runs upgrades last. AppContext is initialized before anything
 * else, and initServices initializes preferences before setAppLaunched writes to AppSettings.
 */
package com.android.recorder;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;

import androidx.multidex.MultiDexApplication;

import com.android.recorder.capture.AdManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.upgrade.UpgradeRunner;
import com.prisario.photoeditor.manager.MediaManager;
import com.lb.library.AndroidUtil;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.startup.StartupHelper;

import prisario.util.permission.PermissionConfig;
import app.storage.StorageManager2;
import app.ui.language.FreestyleOperationListener;

public class MyApplication extends MultiDexApplication {
    /**
     * Preferences are initialized first; recordings go to a ScreenRecorder folder under DCIM, and
     * reload runs after setFolderName so it works from that folder name.
     */
    private void initServices() {
        AppSettings.getInstance().initPreferences(this);
        RecordSettings.init();
        StorageManager2.getInstance().setFolderName(Environment.DIRECTORY_DCIM + "/ScreenRecorder");
        StorageManager2.getInstance().reload();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The language listener sees the new configuration before the superclass handles it.
        FreestyleOperationListener.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.debugEnabled = false;
        AppContext.getInstance().init(this);
        AndroidUtil.init(this, 991846874);
        StartupHelper.initialize();
        // On API 33 and above, the permission list is set to the two granular image and video read
        // permissions.
        if (Build.VERSION.SDK_INT >= 33) {
            PermissionConfig.getInstance()
                    .setPermissions(new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"});
        }
        MediaManager.init(this, null, null);
        initServices();
        AdManager.preInit(this);
        // The checker reads AppSettings each time it is polled, not when it is installed.
        FreestyleOperationListener.setLanguageChecker(new FreestyleOperationListener.LanguageChecker() {
            @Override
            public boolean check() {
                return AppSettings.getInstance().shouldUpdateLanguage();
            }
        });
        AppSettings.getInstance().setAppLaunched(true);
        UpgradeRunner.runUpgrades();
    }

    public static void clearLibraryCache() {
        AppContext.getInstance().clear();
    }
}
