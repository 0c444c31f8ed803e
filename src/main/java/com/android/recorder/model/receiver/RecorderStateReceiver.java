/*
 * Pauses, resumes or stops the recording in response to three broadcasts whose action strings
 * depend on the launch mode, then collapses the status bar. Pause and resume also refresh the
 * floating home button, and stop ends the recording with the record_video_tip message.
 */
package com.android.recorder.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.ActivityLauncher2;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.window.FloatWindowController;

import tool.video.screen.recorder.R;

public class RecorderStateReceiver extends BroadcastReceiver {
    /**
     * Fixed once at class load from ActivityLauncher2.getLaunchMode(). Modes 0, 1 and 2 put "as",
     * "tab" or "theme" after "ijs", and any other mode leaves it out. Example: mode 2 gives a
     * stopAction ending in "ijs.theme.RECORDER_STOP".
     */
    public static String pauseAction;
    public static String resumeAction;
    public static final String stopAction;

    static {
        String stop;
        switch (ActivityLauncher2.getLaunchMode()) {
            case 0:
                pauseAction = "android.intent.action.ijs.as.RECORDER_PAUSE";
                resumeAction = "android.intent.action.ijs.as.RECORDER_RESUME";
                stop = "android.intent.action.ijs.as.RECORDER_STOP";
                break;

            case 1:
                pauseAction = "android.intent.action.ijs.tab.RECORDER_PAUSE";
                resumeAction = "android.intent.action.ijs.tab.RECORDER_RESUME";
                stop = "android.intent.action.ijs.tab.RECORDER_STOP";
                break;

            case 2:
                pauseAction = "android.intent.action.ijs.theme.RECORDER_PAUSE";
                resumeAction = "android.intent.action.ijs.theme.RECORDER_RESUME";
                stop = "android.intent.action.ijs.theme.RECORDER_STOP";
                break;

            default:
                pauseAction = "android.intent.action.ijs.RECORDER_PAUSE";
                resumeAction = "android.intent.action.ijs.RECORDER_RESUME";
                stop = "android.intent.action.ijs.RECORDER_STOP";
                break;
        }
        // Assigning the final field once after the switch, from the local, meets Java's rule that
        // a static final is assigned exactly once.
        stopAction = stop;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (TextUtils.equals(action, pauseAction)) {
            RecordManager.getInstance().pause();
            FloatWindowController.getInstance().updateHomeButton();
        } else if (TextUtils.equals(action, resumeAction)) {
            RecordManager.getInstance().resume();
            FloatWindowController.getInstance().updateHomeButton();
        } else if (TextUtils.equals(action, stopAction)) {
            RecordManager.getInstance().stopRecordingWithTip(context.getString(R.string.record_video_tip));
        }
        // Runs after any broadcast, including one whose action matches none of the three.
        SystemUtils.collapseStatusBar(context);
    }
}
