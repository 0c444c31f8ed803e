/*
 * Supplies the GIF variant of the conversion trim screen: its title, an FFmpeg command built by
 * VideoEditManager with a fixed frame rate and width, and registration of the output as an image.
 * Launching goes through the base class's intent builder with this screen's class filled in.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.model.entity.RecorderFile;
import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;

import tool.video.screen.recorder.R;

/**
 * Video to GIF: the trim screen, whose export turns the frames of the chosen range into an
 * animated GIF at the result path. The file joins the image list and the success screen opens.
 */
public class VideoToGifActivityEx extends VideoConvertActivity {

    /**
     * Frames a second and width of the GIF; the height keeps the video's aspect ratio.
     */
    public static final int GIF_FPS = 10;
    public static final int GIF_WIDTH = 320;

    /**
     * Opens the trim screen for a video from an Activity, with the result path the GIF will be
     * written to.
     */
    public static void openVideoToGift(Activity activity, String originPath, String resultPath, long totalTime) {
        activity.startActivity(getTrimIntent(activity, originPath, resultPath, totalTime));
    }

    /**
     * Fixes the screen class for the base builder, so callers can get the Intent without starting
     * it.
     */
    public static Intent getTrimIntent(Context context, String originPath, String resultPath, long totalTime) {
        return getTrimIntent(context, VideoToGifActivityEx.class, originPath, resultPath, totalTime);
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_to_gif;
    }

    @Override
    protected String[] buildCommand(String originPath, String resultPath, long startTime, long totalTime) {
        // The range start and length come from the trim view, while GIF_FPS and GIF_WIDTH are
        // fixed for every export.
        return VideoEditManager.videoToGif(originPath, resultPath, startTime, totalTime, GIF_FPS, GIF_WIDTH);
    }

    @Override
    protected RecorderFile registerResult(String path) {
        // The GIF is added as an image file, and the returned entry is passed on to the success
        // screen.
        return MediaStoreHelper.getInstance().addImageFile(this, path);
    }
}
