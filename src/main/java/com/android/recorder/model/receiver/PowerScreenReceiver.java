/*
 * Tracks screen and unlock broadcasts for recording. Screen off and screen on set RecordManager's
 * record source to 0 and 1, and screen off also stops recording unless screen-off recording is
 * enabled. Unlocking shows a pending recording's result.
 */
package com.android.recorder.model.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.lb.library.LogUtil;

import java.io.File;

import tool.video.screen.recorder.R;

public class PowerScreenReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        switch (action) {
            case Intent.ACTION_SCREEN_OFF:
                RecordManager.getInstance().setRecordSource(0);
                if (AppSettings.getInstance().isScreenOffRecorder()) {
                    // Returning skips the stop, so recording continues with the screen off.
                    return;
                }
                RecordManager.getInstance().stopRecordingInternal(context.getString(R.string.record_video_tip), true);
                break;

            case Intent.ACTION_SCREEN_ON:
                RecordManager.getInstance().setRecordSource(1);
                break;

            case Intent.ACTION_USER_PRESENT:
                // The result screen opens only if the output file exists, but the pending flag is
                // cleared either way, so it is shown at most once per pending restart.
                if (RecordManager.getInstance().isRestartPending()) {
                    final String outputPath = RecordManager.getInstance().getOutputPath();
                    File file = new File(outputPath);
                    if (file.exists()) {
                        LogUtil.debug("RecorderLog", "显示视频录制结果");
                        RecorderResultActivity.start(context, 0, outputPath, false);
                    }
                    RecordManager.getInstance().setRestartPending(false);
                }
                break;
        }
    }
}
