/*
 * Robolectric tests that run a TrimActivity or MultipleTrimActivity export end to end. Each test
 * writes MP4s with TestVideos and registers their durations with the shadow retriever and player.
 * It then drags the VideoTrimView handles to chosen times, clicks export and reads back which
 * video samples the output kept. setUp makes BackgroundExecutor run tasks inline; tearDown stops
 * and destroys the FfmpegServiceWrapper instance and restores the executor. The static drag, xOf,
 * click and waitFor helpers are shared with VideoTrimViewTest.
 */
package com.prisario.ffmpegtrimlib.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;


import com.lb.library.ClickGuard;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.ffmpegtrimlib.R;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class TrimActivityTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Executor previousExecutor;

    @Before
    public void setUp() {
        previousExecutor = BackgroundExecutor.getExecutor();
        // Runnable::run executes BackgroundExecutor work on the calling thread, inside the click
        // or looper step that posts it.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // get() returns a shared instance, so it is stopped and destroyed here before the next
        // test uses it.
        FfmpegServiceWrapper.get().stopService();
        FfmpegServiceWrapper.get().onDestroy();
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    @Test
    public void savesTheRangeBetweenTheHandlesAndReturnsItsPath() throws Exception {
        File in = TestVideos.mp4(new File(folder.getRoot(), "in.mp4"), 1);
        File out = new File(folder.getRoot(), "out/trim.mp4");
        // 3000 ms matches the 30 samples of 100 ms in the file.
        addVideo(in, 3000);
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class,
                TrimActivity.getTrimIntent(RuntimeEnvironment.getApplication(), in.getPath(), out.getPath(), 3000)).setup();
        TrimActivity activity = controller.get();
        VideoTrimView trimView = activity.findViewById(R.id.video_trim_view);

        // the left handle to 1.0 s and the right one to 2.0 s
        drag(trimView, 0, xOf(trimView, 1000, 3000));
        // Width - 1 grabs the right handle at the far edge, as x = 0 grabs the left one.
        drag(trimView, trimView.getWidth() - 1, xOf(trimView, 2000, 3000));
        assertEquals(1000, trimView.getMinRange());
        assertEquals(2000, trimView.getMaxRange());
        click(activity.findViewById(R.id.rl_exprot));
        waitFor(() -> activity.isSaveSuccessful && !activity.mMergePopWindow.isShowing());

        // the cut starts at the key frame at 1.0 s and keeps one second of samples
        List<String> samples = TestVideos.videoSamples(out);
        // Index 10 is sample number 11, the key frame at 1.0 s. Ten samples of 100 ms make the one
        // second between the handles.
        assertEquals("1:10", samples.get(0));
        assertEquals(10, samples.size());
        activity.onBackPressed();
        // Back after a successful save returns RESULT_OK with the output path in the
        // VideoTrimSavePath extra.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(out.getPath(), shadowOf(activity).getResultIntent().getStringExtra("VideoTrimSavePath"));
        controller.destroy();
    }

    @Test
    public void aClipWhoseDurationCannotBeReadCanStillBeExported() throws Exception {
        File in = TestVideos.mp4(new File(folder.getRoot(), "in.mp4"), 1);
        File out = new File(folder.getRoot(), "trim.mp4");
        // the player opens the clip, but the retriever reports no duration for it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(in.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class,
                TrimActivity.getTrimIntent(RuntimeEnvironment.getApplication(), in.getPath(), out.getPath(), 3000)).setup();
        TrimActivity activity = controller.get();

        click(activity.findViewById(R.id.rl_exprot));
        // The popup shows as soon as the click starts the export and must close again although no
        // duration was read; success is not asserted.
        assertTrue(activity.mMergePopWindow.isShowing());
        waitFor(() -> !activity.mMergePopWindow.isShowing());
        controller.destroy();
    }

    @Test
    public void multiTrimJoinsTheRangeAcrossTwoFiles() throws Exception {
        File first = TestVideos.mp4(new File(folder.getRoot(), "a.mp4"), 1);
        File second = TestVideos.mp4(new File(folder.getRoot(), "b.mp4"), 2);
        File out = new File(folder.getRoot(), "merged.mp4");
        // Two 3000 ms files give the 6000 ms joined timeline passed to getIntent.
        addVideo(first, 3000);
        addVideo(second, 3000);
        ActivityController<MultipleTrimActivity> controller = Robolectric.buildActivity(MultipleTrimActivity.class,
                MultipleTrimActivity.getIntent(RuntimeEnvironment.getApplication(),
                        new ArrayList<>(Arrays.asList(first.getPath(), second.getPath())), out.getPath(), 6000)).setup();
        MultipleTrimActivity activity = controller.get();
        VideoTrimView trimView = activity.findViewById(R.id.video_trim_view);

        // 2.0 s to 4.0 s of the joined timeline: the last second of a.mp4 and the first of b.mp4
        drag(trimView, 0, xOf(trimView, 2000, 6000));
        drag(trimView, trimView.getWidth() - 1, xOf(trimView, 4000, 6000));
        click(activity.findViewById(R.id.rl_exprot));
        waitFor(() -> activity.isSaveSuccessful && !activity.mMergePopWindow.isShowing());

        List<String> samples = TestVideos.videoSamples(out);
        // Twenty samples are the two seconds kept. First come indices 20 to 29 of clip 1, starting
        // at its key frame at 2.0 s (number 21). Then come indices 0 to 9 of clip 2, so entry 10
        // is "2:0".
        assertEquals(20, samples.size());
        assertEquals("1:20", samples.get(0));
        assertEquals("2:0", samples.get(10));
        controller.destroy();
    }

    @Test
    public void stoppingARunningExportEndsWithoutAFileOrAFailureToast() throws Exception {
        File in = TestVideos.mp4(new File(folder.getRoot(), "in.mp4"), 1);
        File out = new File(folder.getRoot(), "trim.mp4");
        addVideo(in, 3000);
        ActivityController<TrimActivity> controller = Robolectric.buildActivity(TrimActivity.class,
                TrimActivity.getTrimIntent(RuntimeEnvironment.getApplication(), in.getPath(), out.getPath(), 3000)).setup();
        TrimActivity activity = controller.get();
        // an earlier task holds the worker, so the export is still waiting when it is stopped
        CountDownLatch release = new CountDownLatch(1);
        // An empty COMMON_TASK whose progress callback blocks on the latch keeps the wrapper's
        // worker busy, so the export clicked next stays queued.
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(new String[0], FfmpegTaskType.COMMON_TASK), 0, new FfmpegServiceWrapper.CutCallback() {
            @Override
            public void progress(int progress) {
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            }

            @Override
            public void error() {
            }

            @Override
            public void finish() {
            }
        });
        click(activity.findViewById(R.id.rl_exprot));
        assertTrue(activity.mMergePopWindow.isShowing());

        // Back during an export asks for confirmation; the dialog's positive button stops it, and
        // idling the main looper runs what that click posted.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The blocking task is let go only now, so the stop lands while the export is still
        // waiting for the worker.
        release.countDown();
        waitFor(() -> !activity.mMergePopWindow.isShowing());

        // The stop leaves no success flag, no output file and no toast, and the export button is
        // enabled again.
        assertFalse(activity.isSaveSuccessful);
        assertFalse(out.exists());
        assertNull(ShadowToast.getLatestToast());
        assertTrue(activity.findViewById(R.id.rl_exprot).isEnabled());
        controller.destroy();
    }

    /** What the platform's retriever and player report for the file. */
    public static void addVideo(File file, int durationMs) {
        // The retriever gets the duration as a string under METADATA_KEY_DURATION, and the player
        // gets the same milliseconds, both keyed by the file path.
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(durationMs));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    public static float xOf(VideoTrimView view, long timeMs, long totalMs) {
        // The handle is 14 dp in pixels, and times map linearly onto the track between the two
        // handles. At density 1 and width 400: 14 + 1000 × 372 / 3000 = 138, plus 0.01 px to sit
        // just past the exact spot.
        float handle = 14 * view.getResources().getDisplayMetrics().density;
        return handle + timeMs * (view.getWidth() - 2 * handle) / totalMs + 0.01f;
    }

    public static void drag(View view, float fromX, float toX) {
        // Down, move and up share one down time and the vertical middle, 10 ms apart, so the view
        // sees one gesture from fromX to toX.
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 10, MotionEvent.ACTION_MOVE, toX, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** A click the click guard lets through (its time stamp outlives the test's clock). */
    public static void click(View view) {
        // Advances the main looper in 100 ms steps until ClickGuard allows a click, then 500 ms
        // more. performClick returns true only if the view has a click listener.
        while (!ClickGuard.isClickAllowed()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(view.performClick());
    }

    /** Runs the main looper until the condition holds; the task itself runs on its own thread. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Gives up after 20 s of wall time. Each round sleeps 10 ms so the task thread can
        // progress, then runs 100 ms of main looper time to deliver what it posted.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
