/*
 * Starts screen recording after hiding the floating overlays. If any step throws, it rolls
 * RecordManager back, shows a toast and logs the error when debug logging is on.
 */
package com.android.recorder.settings;

import android.os.Build;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtils;

public class RecordErrorHandler {

    public static void startRecordingOrRollBack() {
        try {
            FloatWindowController.getInstance().hideAllOverlays();
            RecordManager.getInstance().startRecording();
            RecordManager.getInstance().startCapture();
        } catch (Exception e) {
            // The rollback runs in this order: set state 3, stop recording, then finish with an
            // empty path and false.
            RecordManager.getInstance().setState(3);
            RecordManager.getInstance().stopRecording();
            RecordManager.getInstance().finishRecording("", false);
            // Below Android O the mic is also unmuted and the stored result is cleared.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                RecordManager.getInstance().setMicMuted(false);
                RecordManager.getInstance().setResult(0, null);
            }
            ToastUtils.show(AppContext.getInstance().getApplication(), "拒绝录屏,发生异常");
            if (LogUtil.debugEnabled) {
                LogUtil.error("RecorderLog", e);
            }
        } finally {
            // Runs on success and on failure, so the next computeRecordSize sees no crop point or
            // scale.
            RecordManager.getInstance().setPointX(0.0F);
            RecordManager.getInstance().setPointY(0.0F);
            RecordManager.getInstance().setScaleX(0.0F);
            RecordManager.getInstance().setScaleY(0.0F);
        }
    }
}
