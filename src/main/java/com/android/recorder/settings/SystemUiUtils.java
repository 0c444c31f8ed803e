/*
 * Toggles View system UI visibility flags on an activity's decor view or on any view. The add and
 * clear helpers read the current flags and OR in or mask out only the given bits, so flags set
 * earlier survive. The three setters each flip one flag through them.
 */
package com.android.recorder.settings;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * A couple of utility methods for system UI hiding.
 */
public class SystemUiUtils {


    public static void addSystemUiFlags(Activity activity, int uiFlags) {
        addViewSystemUiFlags(activity.getWindow().getDecorView(), uiFlags);
    }

    public static void addViewSystemUiFlags(View view, int uiFlags) {
        // Reads then writes, so flags already set remain; adding a flag twice changes nothing.
        view.setSystemUiVisibility(view.getSystemUiVisibility() | uiFlags);
    }


    public static void clearSystemUiFlags(Activity activity, int uiFlags) {
        clearViewSystemUiFlags(activity.getWindow().getDecorView(), uiFlags);
    }

    public static void clearViewSystemUiFlags(View view, int uiFlags) {
        // Clears only the given bits, leaving the rest as they were.
        view.setSystemUiVisibility(view.getSystemUiVisibility() & ~uiFlags);
    }


    /**
     * 设置全屏
     */
    public static void setFullscreen(Activity activity, boolean isImmersive) {
        if (isImmersive) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else {
            clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_FULLSCREEN);
        }
    }

    /**
     * 设置是否隐藏导航栏
     */
    public static void setHideNavigation(Activity activity, boolean isImmersive) {
        if (isImmersive) {
            addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    /**
     * 沉浸式标签
     */
    public static void setImmersiveSticky(Activity activity, boolean isImmersive) {
        // Below KitKat this does nothing, since the sticky immersive flag exists only from that
        // API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (isImmersive) {
                addSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else {
                clearSystemUiFlags(activity, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

}
