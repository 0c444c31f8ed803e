/*
 * Turns the chosen range of one video into a new file through FFmpeg, for subclasses that supply
 * the title, the command and how the result is registered. An export reads the range from the trim
 * view, builds the subclass command, and hands it to the FFmpeg service wrapper. The wrapper's
 * progress, error and finish callbacks go straight to the base trim screen's operation states.
 * Once the base screen asks for the result, the output is handed to the media scanner, and only
 * after the scan completes is it registered and shown on the success screen.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.android.recorder.model.entity.RecorderFile;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.view.TrimActivity;
import com.lb.library.LogUtil;

import java.util.ArrayList;

/**
 * The trim screen of a conversion (video to MP3, video to GIF): its export runs the conversion's
 * FFmpeg command over the chosen range into the result path, then registers the file and opens the
 * success screen.
 */
public abstract class VideoConvertActivity extends TrimActivity {

    /**
     * Wraps the single source path in a one-element list, because the base screen reads its
     * sources as a list under ORIGIN_PATH_LIST; the export below always uses entry 0.
     */
    static Intent getTrimIntent(Context context, Class<? extends VideoConvertActivity> screen,
                                String originPath, String resultPath, long totalTime) {
        Intent intent = new Intent(context, screen);
        ArrayList<String> list = new ArrayList<>();
        list.add(originPath);
        intent.putStringArrayListExtra(ORIGIN_PATH_LIST, list);
        intent.putExtra(RESULT_PATH, resultPath);
        intent.putExtra(ORIGIN_TOTAL_TIME, totalTime);
        return intent;
    }

    /** The toolbar title. */
    protected abstract int getTitleRes();

    /** The FFmpeg command that converts the range of the source into the result path. */
    protected abstract String[] buildCommand(String originPath, String resultPath, long startTime, long totalTime);

    /** Registers the written file where the app lists it. */
    protected abstract RecorderFile registerResult(String path);

    @Override
    protected void initUI() {
        super.initUI();
        toolbar.setTitle(getTitleRes());
    }

    @Override
    public void doOperation() {
        showMergePopWindow();
        modifyResultPath();
        // Without a trim view the whole video is converted, from 0 for mTotalTime.
        long startTime = 0;
        long totalTime = mTotalTime;
        if (mVideoTrimView != null) {
            startTime = mVideoTrimView.getMinRange();
            // The length is the span between the two handles, in the trim view's units; for
            // example, handles at 2000 and 7000 give start 2000 and length 5000.
            totalTime = mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange();
        }
        FfmpegServiceWrapper.get().checkService();
        // The same range length that goes into the command is also handed to the wrapper, cast to
        // int, next to the task.
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(buildCommand(mOriginalPathList.get(0), mResultPath, startTime, totalTime), FfmpegTaskType.COMMON_TASK),
                (int) totalTime, new FfmpegServiceWrapper.CutCallback() {
                    @Override
                    public void progress(int progress) {
                        setOperationProgress(progress);
                    }

                    @Override
                    public void error() {
                        setOperationError();
                        // The stack trace is logged only when debug logging is on.
                        if (LogUtil.debugEnabled)
                            Log.d("VideoLog", Log.getStackTraceString(new Throwable()));
                    }

                    @Override
                    public void finish() {
                        setOperationFinish();
                    }
                });
    }

    @Override
    public void showResultActivity() {
        // Registration and the success screen wait for the scan callback, so they see the file the
        // conversion wrote at mResultPath.
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The subclass decides which list the file joins, and the entry it returns is what
                // the success screen shows.
                ExportSuccessActivityEx.start(VideoConvertActivity.this, registerResult(mResultPath));
            }
        });
    }
}
