/*
 * Plays recordings one at a time from a list passed in the launching intent. Setup reads the list,
 * index and select_type, clamps the index and plays that file. Each move to another file first
 * tears down the old player and surface, then builds new ones and wires the player to the progress
 * bar. The player reports back through PlaybackListener: the stored state picks the button icon
 * and what a tap does, and starts or stops a task that moves the progress thumb every 500 ms while
 * playing. The static paused flag follows onResume and onPause.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.recorder.capture.VideoPlayer;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.VideoPlayUtils;
import com.android.recorder.view.PlayProgressBar;
import com.lb.library.CollectionUtils;
import com.lb.library.MainHandler;

import java.util.ArrayList;

import tool.video.screen.recorder.R;

/**
 * Full-screen player for recordings. It plays one file of the list it is given ("KeyFiles", at
 * "KeyIndex") and steps to the previous or next one. Each file gets a fresh SurfaceView and
 * VideoPlayer, because a VideoPlayer stays bound to its path and surface.
 */
public class VideoPlayActivity extends BaseActivity implements View.OnClickListener, VideoPlayer.PlaybackListener {

    /**
     * True while no player screen is in the foreground. Callers open the player only then, so
     * repeated taps do not stack players.
     */
    private static boolean paused = true;

    /**
     * The files that can be stepped through; setup closes the screen before playing when the list
     * has no entries.
     */
    private ArrayList<RecorderFile> files;
    /**
     * Position of the current file in files; clamped on setup and moved only within 0..size-1
     * afterwards.
     */
    private int index;
    /**
     * Optional page key from the launcher, passed to ActivityLauncher when the user goes back.
     */
    private String selectType;
    private FrameLayout container;
    private SurfaceView surfaceView;
    private VideoPlayer player;
    private PlayProgressBar progressBar;
    private ImageView playButton;
    private TextView titleText;
    private View previousButton;
    private View nextButton;
    private View topBar;
    private View bottomBar;
    // last state reported by the player: 1 play, 2 pause, 3 release, 4 stop, 5 error
    private int state;
    /**
     * Length used for the progress bar; it starts as the file's stored duration and is replaced by
     * whatever the player reports.
     */
    private int duration;
    /**
     * Tracks whether the top and bottom bars are shown, so a tap on the video can flip them.
     */
    private boolean controlsVisible = true;

    /**
     * Polls the player while it plays and re-posts itself every 500 ms; it stops by itself once
     * the player stops playing or is gone.
     */
    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (player != null && player.isPlaying()) {
                progressBar.moveThumbTo(player.getCurrentPosition());
                MainHandler.getInstance().postDelayed(this, 500);
            }
        }
    };

    public static boolean isPaused() {
        return paused;
    }

    /**
     * Plays a single file as a one-entry list at index 0.
     */
    public static void open(Context context, RecorderFile file, String selectType, boolean newTask) {
        ArrayList<RecorderFile> files = new ArrayList<>();
        files.add(file);
        openList(context, files, 0, selectType, newTask);
    }

    /**
     * newTask adds FLAG_ACTIVITY_NEW_TASK, which Android requires when the context is not an
     * Activity.
     */
    public static void openList(Context context, ArrayList<RecorderFile> files, int index, String selectType, boolean newTask) {
        Intent intent = new Intent(context, VideoPlayActivity.class);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putParcelableArrayListExtra("KeyFiles", files);
        intent.putExtra("KeyIndex", index);
        intent.putExtra("select_type", selectType);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_play;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        files = getIntent().getParcelableArrayListExtra("KeyFiles");
        index = getIntent().getIntExtra("KeyIndex", 0);
        selectType = getIntent().getStringExtra("select_type");
        container = findViewById(R.id.video_container);
        progressBar = findViewById(R.id.play_progress);
        playButton = findViewById(R.id.play_pause);
        titleText = findViewById(R.id.title);
        previousButton = findViewById(R.id.previous);
        nextButton = findViewById(R.id.next);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.rotate).setOnClickListener(this);
        container.setOnClickListener(this);
        playButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        // Listeners are set before this check, but with no files there is nothing to play, so the
        // screen closes at once.
        if (CollectionUtils.size(files) == 0) {
            finish();
            return;
        }
        // Keeps the index inside the list: index 5 with 3 files becomes 2, and -1 becomes 0.
        index = Math.max(0, Math.min(files.size() - 1, index));
        playAt(index);
    }

    /**
     * Releases the current player and starts the file at the position on a new surface.
     */
    private void playAt(int position) {
        // The old player and surface go first, so only one player is ever attached to the
        // container.
        releasePlayer();
        index = position;
        RecorderFile file = files.get(index);
        titleText.setText(file.getTitle());
        // The step buttons are turned off at the ends of the list.
        previousButton.setEnabled(index > 0);
        nextButton.setEnabled(index < files.size() - 1);
        // The file's stored duration sets the bar until onDurationChanged reports the player's
        // own.
        duration = (int) file.getDuration();
        progressBar.setTime(duration);
        progressBar.moveThumbTo(0);
        // A new surface for each file, because the player is built for one surface and one path.
        surfaceView = new SurfaceView(this);
        container.addView(surfaceView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        player = new VideoPlayer(this, surfaceView, file.getPath());
        player.setListener(this);
        // The player also receives the progress bar's events, so moving the bar acts on this
        // player.
        progressBar.setOnProgressListener(player);
        // Sizes the container to this file's video.
        VideoPlayUtils.applyVideoSize(this, file, container, 0);
    }

    private void releasePlayer() {
        // Stops the progress polling first, so it never reads a released player.
        MainHandler.getInstance().removeCallbacks(progressTask);
        if (player != null) {
            // The old player must not report into the screen any more.
            player.setListener(null);
            player.releasePlayer();
            player = null;
        }
        if (surfaceView != null) {
            // Removing the old surface keeps the views from stacking up as the user steps through
            // files.
            container.removeView(surfaceView);
            surfaceView = null;
        }
    }

    private void togglePlay() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pausePlayback();
        } else if (state == 4 || state == 5) {
            // A finished or failed file starts again from the beginning.
            playAt(index);
        } else {
            // Paused, or not yet started (state 0 before any report), so playback continues from
            // the current position.
            player.startPlayback();
        }
    }

    /**
     * Hiding the bars also puts the screen into full screen, and showing them brings it out again.
     */
    private void setControlsVisible(boolean visible) {
        controlsVisible = visible;
        topBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        bottomBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        VideoPlayUtils.applyFullScreen(this, !visible);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            onBackPressed();
        } else if (id == R.id.play_pause) {
            togglePlay();
        } else if (id == R.id.previous) {
            // The check repeats the button's enabled state, so a click at either end does nothing.
            if (index > 0) {
                playAt(index - 1);
            }
        } else if (id == R.id.next) {
            if (index < files.size() - 1) {
                playAt(index + 1);
            }
        } else if (id == R.id.rotate) {
            // The flag passed is true whenever the current orientation is not landscape.
            VideoPlayUtils.setOrientation(this, getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE);
        } else if (id == R.id.video_container) {
            setControlsVisible(!controlsVisible);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (player != null) {
            // The new configuration can change the container's shape, so the video is fitted
            // again.
            VideoPlayUtils.applyVideoSize(this, files.get(index), container, 0);
        }
    }

    @Override
    public void onStateChanged(int state) {
        // Stored so togglePlay can tell a finished or failed file (4, 5) from a paused one.
        this.state = state;
        playButton.setImageResource(state == 1 ? R.drawable.ic_pause : R.drawable.ic_play);
        // Any running poll is removed before a new one is posted, so at most one chain of
        // progressTask runs.
        MainHandler.getInstance().removeCallbacks(progressTask);
        if (state == 1) {
            MainHandler.getInstance().post(progressTask);
        } else if (state == 4) {
            // After a stop the poll no longer runs, so the thumb is put at the end by hand.
            progressBar.moveThumbTo(duration);
        }
    }

    @Override
    public void onPositionChanged(int position) {
        progressBar.moveThumbTo(position);
    }

    @Override
    public void onDurationChanged(int duration) {
        // The player's own duration replaces the file's stored value, and the bar is rescaled to
        // it.
        this.duration = duration;
        progressBar.setTime(duration);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared while this screen is in the foreground, so callers checking isPaused do not open
        // a second player.
        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
        if (player != null) {
            // Leaving the screen pauses playback; it does not release the player.
            player.pausePlayback();
        }
    }

    @Override
    protected void onDestroy() {
        // The player and surface are released before the base class tears the screen down.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // A non-empty select_type also opens that page of the main screen, as GalleryActivity does.
        if (!TextUtils.isEmpty(selectType)) {
            ActivityLauncher.openPageFromShortcut(selectType);
        }
    }
}
