/*
 * Starts screen recording with audio from a broadcast, unless a countdown is already running.
 */
package com.android.recorder.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.window.FloatWindowController;

public class StartRecordingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SystemUtils.collapseStatusBar(context);
        //倒计时时不进行任何操作，即不执行下列逻辑
        if (FloatWindowController.getInstance().isCountdownRunning()) {
            return;
        }
        // A null intent starts nothing.
        if (intent != null) {
            // An operate type of 1 starts type 1. Any other value, or a missing extra read as 0,
            // starts type 0.
            if (intent.getIntExtra("key_operate_type", 0) == 1) {
                ScreenRecordActivity.startByTypeWithAudio(context, 1, true);
            } else {
                ScreenRecordActivity.startByTypeWithAudio(context, 0, true);
            }
        }
    }
}
