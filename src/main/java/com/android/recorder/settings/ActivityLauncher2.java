/*
 * Starts either the audio-settings screen or the floating-ball settings screen, picking the
 * activity class from the launch mode that getLaunchMode returns. Each start method builds a
 * fallback intent, replaces it according to the mode, adds the new-task flag if asked, and then
 * calls startActivity on the given context.
 */
package com.android.recorder.settings;

import android.content.Context;
import android.content.Intent;

import com.android.recorder.activity.AudioSettingsActivity;
import com.android.recorder.activity.AudioSettingsActivity2;
import com.android.recorder.activity.AudioSettingsActivity3;
import com.android.recorder.activity.CustomFloatBallActivity;
import com.android.recorder.activity.CustomFloatBallActivity2;
import com.android.recorder.activity.CustomFloatBallActivity4;
import com.android.recorder.activity.CustomFloatBallActivity5;

public class ActivityLauncher2 {
    // Selects which variant of the settings screens is launched
    public static int getLaunchMode() {
        // Because this returns 1, isDefaultMode is false and both start methods take their mode-1
        // branch.
        return 1;
    }

    public static boolean isDefaultMode() {
        return getLaunchMode() == 0;
    }

    /**
     * Modes 1 and 2 share AudioSettingsActivity2, so the first intent is used only for a mode
     * outside 0 to 2.
     */
    public static void startAudioSettings(Context context, boolean startNewTask) {
        Intent intent = new Intent(context, AudioSettingsActivity.class);
        switch (getLaunchMode()) {
            case 0:
                intent = new Intent(context, AudioSettingsActivity3.class);
                break;
            case 1:
            case 2:
                intent = new Intent(context, AudioSettingsActivity2.class);
                break;
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when the context is not an Activity, so callers
        // with such a context pass true.
        if (startNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFloatBallSettings(Context context, boolean startNewTask) {
        Intent intent = new Intent(context, CustomFloatBallActivity.class);
        switch (getLaunchMode()) {
            case 0:
                intent = new Intent(context, CustomFloatBallActivity4.class);
                break;
            case 1:
                intent = new Intent(context, CustomFloatBallActivity5.class);
                break;
            case 2:
                intent = new Intent(context, CustomFloatBallActivity2.class);
                break;
        }
        if (startNewTask) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);

        // The floating-ball setting is turned on each time this screen is launched, after
        // startActivity has been called.
        AppSettings.getInstance().setRecordFloatBallEnabled(true);
    }
}
