/*
 * Plays a video between a start and an end position in milliseconds, and returns to the start,
 * paused, once a poll finds playback past the end. Prepare, start, pause, seek, release and
 * display changes run as prioritized tasks on a PriorityExecutor, so the caller's thread does not
 * wait on them. Listener callbacks are delivered on the main thread. A Handler polls the position
 * every 500 ms while playing, and dispatchPlayingState starts and stops that polling. Playback and
 * seek calls do nothing until setDataSource has prepared the player, and any MediaPlayer failure
 * drops the player and reports playback stopped.
 */
package com.android.recorder.videoeditor;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;

import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.thread.PriorityExecutor;

import java.io.IOException;
import java.lang.ref.WeakReference;

public class VideoRangePlayer implements MediaPlayer.OnCompletionListener {
    /**
     * Built with the no-Looper Handler constructor, so this object must be constructed on a thread
     * that has a Looper. Messages reach it only from dispatchPlayingState on the main thread and
     * from its own re-posts.
     */
    private final Handler handler = new PlayerHandler(this);
    /**
     * Runs player work off the caller's thread. The number wrapped with each task is its priority
     * in this executor.
     */
    private final PriorityExecutor executor = new PriorityExecutor();
    /**
     * Range bounds in milliseconds, compared directly with MediaPlayer positions.
     */
    private int startPosition;
    private int endPosition;

    private MediaPlayer player;
    /**
     * Set only after a successful prepare and cleared first in release. While it is false, start,
     * seeks and position queries have no effect.
     */
    private boolean prepared;
    private PlaybackListener listener;

    public VideoRangePlayer() {
        player = new MediaPlayer();
        player.setOnCompletionListener(this);
    }

    /**
     * Drops the MediaPlayer and reports playback stopped, which also cancels position polling.
     */
    private void resetPlayer() {
        player = null;
        dispatchPlayingState(false);
    }

    /**
     * Polls the playback position while playing and loops back to the start
     * position once the end of the range is reached.
     */
    private static class PlayerHandler extends Handler {
        /**
         * Held weakly so that pending poll messages do not keep the player object reachable.
         */
        private final WeakReference<VideoRangePlayer> playerRef;

        PlayerHandler(VideoRangePlayer player) {
            this.playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VideoRangePlayer player = this.playerRef.get();
            if (player == null) {
                return;
            }
            if (player.isPlaying()) {
                int currentDuration = player.getCurrentPosition();
                // With a range of 2000 to 10000, a poll that reads 10120 reports 10000 and queues
                // a seek to 2000 with play false. That dispatches a stopped state and ends
                // polling.
                if (currentDuration >= player.endPosition) {
                    currentDuration = player.endPosition;
                    player.seekAndPlay(player.startPosition, false);
                } else {
                    // Polling continues only below the end. When the player is not playing, no
                    // message is sent and polling stops until dispatchPlayingState(true) starts it
                    // again.
                    sendEmptyMessageDelayed(0, 500);
                }
                // The clamped value is reported, so a poll never shows listeners a position past
                // the end.
                player.dispatchProgress(currentDuration);
            }
        }
    }

    private void dispatchPrepared(final RecorderFile file) {
        // The listener is only touched on the main thread. Calls from the executor thread re-post
        // the same call through MainHandler.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onPrepared(file);
            }
            // This runs after the listener, so an end position set from inside onPrepared is
            // replaced by the full duration.
            endPosition = (int) file.getDuration();
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchPrepared(file);
                }
            });
        }
    }

    private void dispatchProgress(final int position) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            if (listener != null) {
                listener.onProgress(position);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchProgress(position);
                }
            });
        }
    }

    private void dispatchPlayingState(final boolean state) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Any pending poll is removed first, so repeated true states never leave two polling
            // chains running.
            handler.removeMessages(0);
            if (state) {
                // Polling starts at once and then repeats every 500 ms through PlayerHandler.
                handler.sendEmptyMessage(0);
            }
            if (listener != null) {
                listener.onPlayingChanged(state);
            }
        } else {
            MainHandler.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    dispatchPlayingState(state);
                }
            });
        }
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
        // seekTo pauses first, so moving the start position also stops playback. Progress is
        // reported immediately instead of waiting for a poll.
        seekTo(startPosition);
        dispatchProgress(startPosition);
    }

    public int getCurrentPosition() {
        try {
            // Returns 0 while unprepared. A failure also drops the player.
            if (isPrepared()) {
                return player.getCurrentPosition();
            }
        } catch (Exception e) {
            LogUtil.error("VideoRangePlayer", e);
            resetPlayer();
        }
        return 0;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public boolean isPlaying() {
        try {
            if (isPrepared()) {
                // Read on the calling thread, not the executor. It is false while unprepared or
                // after a failure.
                return player.isPlaying();
            }
        } catch (Exception e) {
            LogUtil.error("VideoRangePlayer", e);
            resetPlayer();
        }
        return false;
    }

    public boolean isPrepared() {
        return prepared;
    }

    @Override
    public void onCompletion(MediaPlayer player1) {
        // Called by MediaPlayer when the media itself ends. It rewinds to the range start and
        // reports stopped instead of replaying.
        pause();
        seekTo(startPosition);
        dispatchPlayingState(false);
    }

    public void pause() {
        executor.execute(new PriorityExecutor.PriorityRunnable(2, new Runnable() {
            @Override
            public void run() {
                try {
                    // The playing check happens when the task runs, not when pause is called.
                    if (isPlaying()) {
                        player.pause();
                        dispatchPlayingState(false);
                    }
                } catch (Exception e) {
                    LogUtil.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void start() {
        executor.execute(new PriorityExecutor.PriorityRunnable(2, new Runnable() {
            @Override
            public void run() {
                try {
                    // Start is ignored until prepare has succeeded.
                    if (isPrepared()) {
                        player.start();
                        dispatchPlayingState(true);
                    }
                } catch (Exception e) {
                    LogUtil.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void toggle() {
        if (isPlaying()) {
            pause();
        } else {
            start();
        }
    }

    public void release() {
        // Cleared before the task is queued, so calls made after release see the player as
        // unprepared at once.
        this.prepared = false;
        executor.execute(new PriorityExecutor.PriorityRunnable(1, new Runnable() {
            @Override
            public void run() {
                try {
                    pause();
                    player.release();
                } catch (Exception e) {
                    LogUtil.error("VideoRangePlayer", e);
                }
            }
        }));
    }

    public void seekTo(final int value) {
        // The pause comes first, so this seek always leaves playback paused. seekAndPlay is the
        // variant that can resume.
        pause();
        executor.execute(new PriorityExecutor.PriorityRunnable(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        player.seekTo(value);
                    }
                } catch (Exception e) {
                    LogUtil.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void seekAndPlay(final int value, final boolean play) {
        executor.execute(new PriorityExecutor.PriorityRunnable(3, new Runnable() {
            @Override
            public void run() {
                try {
                    if (isPrepared()) {
                        if (isPlaying()) {
                            player.pause();
                        }
                        player.seekTo(value);
                        if (play) {
                            player.start();
                        }
                        // The reported state follows play. False leaves the player paused at value
                        // and stops polling, and true restarts polling.
                        dispatchPlayingState(play);
                    }
                } catch (Exception e) {
                    LogUtil.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void setListener(PlaybackListener listener) {
        this.listener = listener;
    }

    public void setDataSource(final RecorderFile file) {
        executor.execute(new PriorityExecutor.PriorityRunnable(1, new Runnable() {
            @Override
            public void run() {
                try {
                    // Prepares synchronously on the executor thread. The file's duration and size
                    // are filled in before onPrepared fires. IOException and runtime exceptions
                    // are caught here.
                    player.setDataSource(file.getPath());
                    player.prepare();
                    // The duration is in ms and becomes the default end of the range in
                    // dispatchPrepared.
                    file.setDuration(player.getDuration());
                    file.setWidth(player.getVideoWidth());
                    file.setHeight(player.getVideoHeight());
                    // Set before dispatching, so calls made from onPrepared already see a prepared
                    // player.
                    prepared = true;
                    dispatchPrepared(file);
                } catch (IOException | RuntimeException e) {
                    LogUtil.error("VideoRangePlayer", e);
                    resetPlayer();
                }
            }
        }));
    }

    public void setDisplay(final SurfaceHolder holder) {
        // Queued with priority -1, the lowest number used in this class.
        executor.execute(new PriorityExecutor.PriorityRunnable(-1, new Runnable() {
            @Override
            public void run() {
                try {
                    player.setDisplay(holder);
                } catch (Exception e) {
                    // A failure here drops the player without logging.
                    resetPlayer();
                }
            }
        }));
    }

    /**
     * Callbacks arrive on the main thread, and positions passed to onProgress are in milliseconds.
     */
    public interface PlaybackListener {
        void onPrepared(RecorderFile file);

        void onPlayingChanged(boolean z);

        void onProgress(int i);
    }
}
