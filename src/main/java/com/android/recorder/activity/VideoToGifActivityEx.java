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
 * Video to GIF: the trim screen, whose export turns the frames of the chosen range into an
 * animated GIF at the result path. The file joins the image list and the success screen opens.
 */
public class VideoToGifActivityEx extends TrimActivity {

    /**
     * Frames a second and width of the GIF; the height keeps the video's aspect ratio.
     */
    public static final int GIF_FPS = 10;
    public static final int GIF_WIDTH = 320;

    public static void openVideoToGift(Activity activity, String originPath, String resultPath, long totalTime) {
        activity.startActivity(getTrimIntent(activity, originPath, resultPath, totalTime));
    }

    public static Intent getTrimIntent(Context context, String originPath, String resultPath, long totalTime) {
        Intent intent = new Intent(context, VideoToGifActivityEx.class);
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
        toolbar.setTitle(R.string.video_to_gif);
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
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(VideoEditManager.videoToGif(mOriginalPathList.get(0), mResultPath, startTime, totalTime, GIF_FPS, GIF_WIDTH), FfmpegTaskType.COMMON_TASK),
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
                RecorderFile file = MediaStoreHelper.getInstance().addImageFile(VideoToGifActivityEx.this, mResultPath);
                ExportSuccessActivityEx.start(VideoToGifActivityEx.this, file);
            }
        });
    }
}
