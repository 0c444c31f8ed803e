/*
 * Builds and fires activity launches: a PendingIntent helper that adds the mutability flag newer
 * Android releases demand, a lookup from shortcut type strings to the tab ids MainTabController
 * uses, and a shortcut opener. openPageFromShortcut picks the splash or main screen by whether any
 * activity is alive, tags the intent with the shortcut type, and sends it through the
 * PendingIntent helper or the top activity.
 */
package com.android.recorder.settings;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.SplashBeforeActivity;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;

public class ActivityLauncher {

    public static PendingIntent getActivityPendingIntent(
            Context context,
            int requestCode,
            Intent intent,
            int flags) {
        // From Android 12 (S) the platform requires every PendingIntent to declare its mutability,
        // so FLAG_MUTABLE is OR-ed into the caller's flags there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    // Maps a shortcut type to its tab id; 0 when unknown.
    public static int getNavigationId(String type) {
        int navigationId = 0;
        // Matching is exact and case-sensitive, so "Home" yields 0, and a null type throws
        // NullPointerException from the String switch.
        switch (type) {
            case "Screenshot":
                navigationId = 3001;
                break;
            case "home":
                navigationId = 3000;
                break;
            case "tools":
                navigationId = 3004;
                break;
            case "Settings":
                navigationId = 3002;
                break;
            case "mp3":
                navigationId = 3003;
                break;
        }
        return navigationId;
    }

    public static void openPageFromShortcut(String type) {
        Application application = AppContext.getInstance().getApplication();
        Intent intent;
        // With no live activity the app starts cold through the splash screen in a new task;
        // otherwise the main screen opens from the running top activity.
        if (AppContext.getInstance().getActivityCount() == 0) {
            intent = new Intent(application, SplashBeforeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            intent = new Intent(application, MainActivity.class);
        }
        intent.putExtra("select_type", type);
        try {
            if (AppContext.getInstance().getActivityCount() == 0) {
                // A random request code from 0 to 9999 usually keeps this PendingIntent distinct
                // from earlier ones built for the same intent.
                int requestCode = (int) (Math.random() * 10000);
                PendingIntent pendingIntent = ActivityLauncher.getActivityPendingIntent(application, requestCode, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
                pendingIntent.send();
            } else {
                AppContext.getInstance().getTopActivity().startActivity(intent);
            }
        } catch (Exception exception) {
            // Launch failures, such as a cancelled PendingIntent or no top activity, are only
            // logged.
            LogUtil.error("RecorderLog", exception);
        }
    }

}
