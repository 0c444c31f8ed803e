/*
 * Plays one video file onto a SurfaceView with MediaPlayer, tying the player's life to the
 * surface. Surface creation starts an asynchronous prepare. When prepared, the duration is
 * reported and the player then either seeks to the saved position or starts. Surface destruction
 * saves the position and releases the player. It also serves as the progress bar's listener: a
 * touch pauses and a release seeks and plays. Every state change goes to one optional listener as
 * an int code.
 */
package com.android.recorder.capture;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.android.recorder.view.PlayProgressBar;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import tool.video.screen.recorder.R;

public class VideoPlayer implements SurfaceHolder.Callback, PlayProgressBar.ProgressListener {

    public static final String TAG = VideoPlayer.class.getSimpleName();
    private MediaPlayer player;
    private final SurfaceHolder holder;
    private PlaybackListener listener;
    private String path;
    private final Context context;
    /**
     * Set from the current position when the surface is destroyed, so the next prepare resumes
     * there.
     */
    int pendingSeek = 0;
    // 状态：1 播放，2 暂停，3 释放，4 停止，5 错误
    private int state = 0;

    public interface PlaybackListener {
        void onStateChanged(int state);
        void onPositionChanged(int position);
        void onDurationChanged(int duration);
    }

    MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            LogUtil.debug("SamLeeLog", "播放错误  what = " + what + " extra = " + extra);
            notifyError();
            // Returning true marks the error as handled, so MediaPlayer does not also call the
            // completion listener.
            return true;
        }
    };
    MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() { // 在准备完成后获取时长
        @Override
        public void onPrepared(MediaPlayer player) {
            if (listener != null) {
                listener.onDurationChanged(VideoPlayer.this.player.getDuration());
            }
            // After a saved position the player only seeks and does not start; playback waits for
            // startPlayback.
            if(pendingSeek > 0){
                seekTo(pendingSeek);
            }else{
                startPlayback();
            }
        }
    };
    /**
     * 播放完成后延迟停止
     */
    MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // The stop runs 300 ms later on the main handler, not inside the player's own
            // callback.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    stopPlayback();
                }
            }, 300);
        }
    };

    public VideoPlayer(Context c, SurfaceView view, String path) {
        context = c;
        this.path = path;
        Objects.requireNonNull(view, "SurfaceView is null");
        holder = view.getHolder();
        // Registering the callback defers prepare until the surface exists; a null view throws
        // NullPointerException.
        holder.addCallback(this);
    }

    private void notifyError() {
        state = 5;
        if (listener != null) {
            listener.onStateChanged(5);
        }
    }

    @Override
    public void onProgress(long useless_param) {
        // The long position is narrowed to int milliseconds.
        seekTo((int) useless_param);
    }

    @Override
    public void onStartTrackingTouch() {
        pausePlayback();
    }

    @Override
    public void onStopTrackingTouch(long progress) {
        seekTo((int) progress);
        startPlayback();
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // The player is released and nulled, so playing again needs a fresh prepare.
        state = 4;
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onStateChanged(4);
        }
    }

    public int getCurrentPosition() {
        return player == null ? 0 : player.getCurrentPosition();
    }

    public boolean isPlaying() {
        return player != null ? player.isPlaying() : false;
    }

    public void pausePlayback() { // 暂停播放
        if (player != null && isPlaying()) {
            player.pause();
        }
        // Set and reported even when nothing was playing.
        state = 2; // 这个状态是播放器内部维护的状态
        if (listener != null) listener.onStateChanged(2);
    }

    public void prepare() {
        File file = new File(path);
        // A missing file shows a toast and moves to the error state without creating a player.
        if (!file.exists()) {
            Toast.makeText(context, R.string.video_file_path_error, Toast.LENGTH_SHORT).show();
            notifyError();
            return;
        }
        // An existing player is reused; a new one gets the music audio stream.
        if (player == null) {
            player = new MediaPlayer();
            // 设置音频流类型
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
        try {
            player.setDataSource(file.getAbsolutePath());
            player.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING);
            player.setDisplay(holder);
            player.prepareAsync(); // 准备异步化
        } catch (IOException e) {
            // Only IOException from setDataSource or prepareAsync is caught here.
            notifyError();
            return;
        }
        player.setOnPreparedListener(preparedListener);
        player.setOnCompletionListener(completionListener);
        player.setOnErrorListener(errorListener);
    }

    public void seekTo(int msec) {
        if(player != null) player.seekTo(msec);
        // The listener gets the requested position even when there is no player.
        if(listener != null) listener.onPositionChanged(msec);
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void startPlayback() {
        if (player != null) player.start();
        state = 1;
        if (listener != null) listener.onStateChanged(1);
    }

    public void releasePlayer() {
        state = 3;
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // stop is not allowed while preparing or in the error state; release still applies.
            }
            player.release();
            player = null;
        }
        if (listener != null) {
            listener.onStateChanged(3);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The surface holder is ready here, which setDisplay needs.
        prepare(); // 这时候就要准备了
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // 不需要重新准备
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if(player != null){
            // Saved before releasePlayer nulls the player, since getCurrentPosition returns 0
            // without one.
            pendingSeek = getCurrentPosition();
            releasePlayer();
        }
    }
}
