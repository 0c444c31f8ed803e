/*
 * Static helpers that start an activity by class and finish an activity, plus an init that stores
 * two fields.
 */
package com.lb.library;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

public final class AndroidUtil {

    private static Application application;
    private static int appKey;

    private AndroidUtil() {
    }

    /**
     * Only keeps the application and the key it is given; nothing reads them.
     */
    public static void init(Application application, int appKey) {
        AndroidUtil.application = application;
        AndroidUtil.appKey = appKey;
    }

    /**
     * Starts from the given activity, so the explicit intent needs no new-task flag.
     */
    public static void start(Activity activity, Class<?> activityClass) {
        activity.startActivity(new Intent(activity, activityClass));
    }

    public static void end(Activity activity) {
        activity.finish();
    }
}
