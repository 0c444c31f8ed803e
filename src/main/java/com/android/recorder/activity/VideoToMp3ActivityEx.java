package com.android.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.model.entity.RecorderFile;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;
import com.prisario.ffmpegtrimlib.view.TrimActivity;
import com.lb.library.LogUtil;

import java.util.ArrayList;

import tool.video.screen.recorder.R;

/**
 * Video to MP3: the trim screen, whose export encodes the audio of the chosen range as an MP3 file
 * at the result path. The file joins the audio list and the success screen opens.
 */
public class VideoToMp3ActivityEx extends TrimActivity {

    public static void openVideoToMp3(Activity activity, String originPath, String resultPath, long totalTime) {
        activity.startActivity(getTrimIntent(activity, originPath, resultPath, totalTime));
    }

    public static Intent getTrimIntent(Context context, String originPath, String resultPath, long totalTime) {
        Intent intent = new Intent(context, VideoToMp3ActivityEx.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(originPath);
        intent.putStringArrayListExtra(ORIGIN_PATH_LIST, list);
        intent.putExtra(RESULT_PATH, resultPath);
        intent.putExtra(ORIGIN_TOTAL_TIME, totalTime);
        return intent;
    }

    @Override
    protected void initUI() {
        super.initUI();
        toolbar.setTitle(R.string.video_to_mp3);
    }

    @Override
    public void doOperation() {
        showMergePopWindow();
        modifyResultPath();
        long startTime = 0;
        long totalTime = mTotalTime;
        if (mVideoTrimView != null) {
            startTime = mVideoTrimView.getMinRange();
            totalTime = mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange();
        }
        FfmpegServiceWrapper.get().checkService();
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(VideoEditManager.videoToMp3(mOriginalPathList.get(0), mResultPath, startTime, totalTime), FfmpegTaskType.COMMON_TASK),
                (int) totalTime, new FfmpegServiceWrapper.CutCallback() {
                    @Override
                    public void progress(int progress) {
                        setOperationProgress(progress);
                    }

                    @Override
                    public void error() {
                        setOperationError();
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
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                RecorderFile file = MediaStoreHelper.getInstance().addAudioFile(VideoToMp3ActivityEx.this, mResultPath);
                ExportSuccessActivityEx.start(VideoToMp3ActivityEx.this, file);
            }
        });
    }
}
