/*
 * Supplies the MP3 variant of the conversion trim screen: its title, an FFmpeg command from
 * VideoEditManager for the selected range, and registration of the output as an audio file.
 * Launching uses the base class's intent builder with this screen's class filled in.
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
 * Video to MP3: the trim screen, whose export encodes the audio of the chosen range as an MP3 file
 * at the result path. The file joins the audio list and the success screen opens.
 */
public class VideoToMp3ActivityEx extends VideoConvertActivity {

    /**
     * Opens the trim screen for a video from an Activity, with the path the MP3 will be written
     * to.
     */
    public static void openVideoToMp3(Activity activity, String originPath, String resultPath, long totalTime) {
        activity.startActivity(getTrimIntent(activity, originPath, resultPath, totalTime));
    }

    /**
     * Fixes the screen class for the base builder, so callers can get the Intent without starting
     * it.
     */
    public static Intent getTrimIntent(Context context, String originPath, String resultPath, long totalTime) {
        return getTrimIntent(context, VideoToMp3ActivityEx.class, originPath, resultPath, totalTime);
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_to_mp3;
    }

    @Override
    protected String[] buildCommand(String originPath, String resultPath, long startTime, long totalTime) {
        // Only the source, the target and the range are passed; unlike the GIF screen, there are
        // no further settings.
        return VideoEditManager.videoToMp3(originPath, resultPath, startTime, totalTime);
    }

    @Override
    protected RecorderFile registerResult(String path) {
        // The MP3 is added as an audio file, and that entry is what the success screen shows.
        return MediaStoreHelper.getInstance().addAudioFile(this, path);
    }
}
