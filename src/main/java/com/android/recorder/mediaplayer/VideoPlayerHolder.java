/*
 * Drives a VideoView found in a parent layout: it loads a path, attaches a MyController and starts
 * playback unless autoplay has been turned off. shouldPlay gates every start, in the constructor,
 * setVideoPath, resumePlayback and onPrepared, and completion clears it. pausePlayback records the
 * position and stops the player, and resumePlayback reloads the same path and seeks back, so it
 * only acts after a pause. Error handling hides the progress indicator and cancels pending
 * main-handler callbacks.
 */
package com.android.recorder.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.widget.VideoView;

import com.lb.library.MainHandler;

import tool.video.screen.recorder.R;

public class VideoPlayerHolder
        implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnPreparedListener {
    private final MyController mediaController;
    private final View progressIndicator;
    /**
     * Once posted, it re-posts itself every 250 ms until the video reports playing, then hides the
     * progress indicator.
     */
    private final Runnable progressChecker = new Runnable() {
        @Override
        public void run() {
            if (videoView.isPlaying()) {
                progressIndicator.setVisibility(View.GONE);
            } else {
                MainHandler.getInstance().postDelayed(VideoPlayerHolder.this.progressChecker, 250L);
            }
        }
    };
    private final VideoView videoView;
    private String videoPath;
    private boolean shouldPlay = true;
    /**
     * -1 means no position has been saved, so resumePlayback does nothing until pausePlayback has
     * run.
     */
    private int savedPosition = -1;

    public VideoPlayerHolder(
            View parent,
            final Context context, String videoPath) {
        this.videoPath = videoPath;
        videoView = parent.findViewById(R.id.surface_view);
        progressIndicator = parent.findViewById(R.id.progress_indicator);
        progressIndicator.setVisibility(View.GONE);
        videoView.setOnErrorListener(this);
        videoView.setOnCompletionListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setVideoPath(videoPath);
        mediaController = new MyController(context);

        // The unhandled-key listener API exists only from API 28, so older devices rely on
        // MyController.dispatchKeyEvent alone.
        if (Build.VERSION.SDK_INT >= 28) {
            mediaController.addOnUnhandledKeyEventListener((view, event) -> handleKeyEvent(view, event));
        }
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        // shouldPlay still holds its initial true here, so construction always starts playback.
        if (shouldPlay) {
            videoView.start();
        }
    }


    private boolean handleKeyEvent(View v, KeyEvent event) {
        // Hides the bar when Back is released, and returns true for every unhandled key so none
        // goes further.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            mediaController.hide();
        }
        return true;
    }

    public void setVideoPath(String path) {
        videoPath = path;
        videoView.setVideoPath(path);
        if (shouldPlay) {
            videoView.start();
        }
    }

    public MyController getMediaController() {
        return mediaController;
    }

    public void stopAutoPlay() {
        shouldPlay = false;
    }

    public void pausePlayback() {
        MainHandler.getInstance().removeAllCallbacks();
        // The position is read before stopPlayback, because stopping releases the underlying
        // player.
        savedPosition = videoView.getCurrentPosition();
        videoView.stopPlayback();
    }

    public void resumePlayback() {
        if (savedPosition >= 0) {
            videoView.setVideoPath(videoPath);
            videoView.seekTo(savedPosition);
            if (shouldPlay) {
                videoView.start();
            }
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // With shouldPlay cleared, a later resumePlayback or onPrepared seeks or prepares without
        // starting.
        stopAutoPlay();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        MainHandler.getInstance().removeAllCallbacks();
        progressIndicator.setVisibility(View.GONE);
        // Returning false leaves the error to VideoView's default handling.
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (shouldPlay) {
            videoView.start();
        }
    }
}
