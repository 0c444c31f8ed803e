/*
 * Opens VideoPlayActivity on a list of two recordings that exist only as empty files plus media
 * info registered with ShadowMediaPlayer, then plays, pauses, seeks by touch and steps between
 * them. Playback begins only once the surface callbacks are fired by hand, so showSurface follows
 * every change of file. The looper's fake clock drives progress, so idleFor stands in for elapsed
 * playback time, and the class's static paused flag is read before opening and after pausing.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.view.PlayProgressBar;
import com.lb.library.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VideoPlayActivityTest {
    private Application app;

    @Before
    public void setUp() {
        // Uses the plain application from Config and initialises AppContext with it before any
        // screen is built.
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
    }

    /**
     * The file is empty on disk; the duration ShadowMediaPlayer reports comes from the media info
     * registered for its path, with no preparation delay, and matches the duration set on the
     * entity.
     */
    private RecorderFile recording(String name, int duration) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        f.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType("video/mp4");
        file.setDuration(duration);
        file.setWidth(720);
        file.setHeight(1280);
        return file;
    }

    /** The window shows the current file's surface: the player prepares and starts. */
    private void showSurface(VideoPlayActivity activity) {
        SurfaceView surface = (SurfaceView) ((FrameLayout) activity.findViewById(R.id.video_container)).getChildAt(0);
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(surface).getFakeSurfaceHolder();
        // Copies the callbacks, because a callback may register or remove others while the list is
        // walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Idling runs the prepare and start work that surfaceCreated posts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The resource id the play/pause drawable was created from, so the icon can be compared with
     * R.drawable ids.
     */
    private int playIcon(VideoPlayActivity activity) {
        return shadowOf(((ImageView) activity.findViewById(R.id.play_pause)).getDrawable()).getCreatedFromResId();
    }

    private void touch(PlayProgressBar bar, int action, float x) {
        // A single-pointer event at the bar's vertical centre, so only x decides the position.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, bar.getHeight() / 2f, 0);
        bar.dispatchTouchEvent(event);
        // Returns the event to the platform's pool.
        event.recycle();
    }

    @Test
    public void playsPausesSeeksAndStepsThroughTheRecordings() throws Exception {
        ArrayList<RecorderFile> files = new ArrayList<>();
        files.add(recording("first.mp4", 10000));
        files.add(recording("second.mp4", 8000));
        // The static flag reads paused before any screen opens and until the screen resumes.
        assertTrue(VideoPlayActivity.isPaused());
        // Opens at index 0, queueing the intent read on the next line.
        VideoPlayActivity.openList(app, files, 0, "", true);
        Intent intent = shadowOf(app).getNextStartedActivity();

        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity activity = controller.get();
        assertFalse(VideoPlayActivity.isPaused());
        showSurface(activity);
        TextView title = activity.findViewById(R.id.title);
        assertEquals("first.mp4", title.getText().toString());
        assertEquals(R.drawable.ic_pause, playIcon(activity));
        assertFalse(activity.findViewById(R.id.previous).isEnabled());

        // progress follows playback
        PlayProgressBar bar = activity.findViewById(R.id.play_progress);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // After two seconds of fake time the bar shows about 2000 ms, within 200.
        assertEquals(2000, bar.getProgress(), 200);

        // pause stops playback and the progress
        activity.findViewById(R.id.play_pause).performClick();
        assertEquals(R.drawable.ic_play, playIcon(activity));
        int paused = bar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // While paused, two more seconds leave the bar unchanged.
        assertEquals(paused, bar.getProgress());

        // dragging the bar to the middle seeks there and plays on
        float middle = bar.getWidth() / 2f;
        // Down, move and up at half the width seek to about 5000 ms of the 10000 ms file; one more
        // second of playback then gives about 6000, within 300.
        touch(bar, MotionEvent.ACTION_DOWN, middle);
        touch(bar, MotionEvent.ACTION_MOVE, middle);
        touch(bar, MotionEvent.ACTION_UP, middle);
        assertEquals(R.drawable.ic_pause, playIcon(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(6000, bar.getProgress(), 300);

        // next plays the second recording
        activity.findViewById(R.id.next).performClick();
        // A new file needs its surface created again before playback starts.
        showSurface(activity);
        assertEquals("second.mp4", title.getText().toString());
        assertEquals(R.drawable.ic_pause, playIcon(activity));
        assertTrue(activity.findViewById(R.id.previous).isEnabled());
        // On the last of two files previous is enabled and next is disabled.
        assertFalse(activity.findViewById(R.id.next).isEnabled());
        activity.findViewById(R.id.previous).performClick();
        assertEquals("first.mp4", title.getText().toString());

        // Pausing the controller sets the static flag again.
        controller.pause();
        assertTrue(VideoPlayActivity.isPaused());
    }
}
