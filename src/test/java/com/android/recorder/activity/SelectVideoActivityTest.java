/*
 * Tests the video picker that feeds the merge and trim screens. The video helper builds a real MP4
 * on external storage and registers it with the media store stubs, the extractor shadow and the
 * duration source, so the picker lists it with a 5-second length. Tests open the picker with an
 * OperationType extra, force layouts so view holders exist, and advance the main looper to let
 * animations and delayed posts finish. The merge test follows the picked paths into
 * MultipleTrimActivityEx and waits for the exported file. Other tests cover a single tap in trim
 * mode and the tray limit.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaFormat;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.media.MediaEntity;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.video.VideoScannerTest;
import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.ffmpegtrimlib.view.TestVideos;
import com.prisario.ffmpegtrimlib.view.TrimActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import app.storage.StorageManager2;
import app.storage.StoreTestSupport;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SelectVideoActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // The storage manager is reloaded after the fresh application, so the folders the picker
        // reads reflect this test's storage.
        StorageManager2.getInstance().reload();
        AppSettings.getInstance().initPreferences(app);
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    /** A video on storage that the media store lists. */
    private String video(String folder, String name, long modifiedSeconds) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        // The second argument is derived from the modified time; the file content differs between
        // calls but always holds real samples for the merge to read.
        File f = TestVideos.mp4(new File(dir, name), (int) (modifiedSeconds % 7));
        TrimActivityTest.addVideo(f, 5000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(f.getAbsolutePath()),
                MediaFormat.createVideoFormat("video/avc", 720, 1280), new byte[0]);
        // The media store entry carries the folder name and modified seconds the picker uses for
        // the folder list and for day grouping.
        VideoScannerTest.addVideo(f.getAbsolutePath(), folder, modifiedSeconds);
        return f.getAbsolutePath();
    }

    private void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private RecyclerView grid(SelectVideoActivity activity) {
        RecyclerView grid = activity.findViewById(R.id.media_recycler);
        // Without an exact measure and layout the RecyclerView creates no children, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 800, 2000);
        return grid;
    }

    private void toggle(RecyclerView grid, int position) {
        grid.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.media_item_serial_number_toggle_touch_space).performClick();
        // the thumbnail flies to the tray
        idle(600);
    }

    @Test
    public void picksVideosByFolderAndMergesThemInOrder() throws Exception {
        // noon of 2026-01-01 and 2026-01-02 (UTC), in seconds
        String old = video("Recorder", "old.mp4", 1767268800L);
        String recent = video("Recorder", "recent.mp4", 1767355200L);
        video("Movies", "film.mp4", 1767355200L);

        Intent intent = new Intent(app, SelectVideoActivity.class).putExtra("OperationType", "merge_video");
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        idle(300);

        // the folder list: "all" with 3 videos, and each folder
        RecyclerView folders = activity.findViewById(R.id.fragment_recycler);
        // Two entries means one per folder, Recorder and Movies, while "all" is shown in its own
        // view with the total of 3.
        assertEquals(2, folders.getAdapter().getItemCount());
        assertEquals("3", ((TextView) activity.findViewById(R.id.all_video).findViewById(R.id.count_txt)).getText().toString());
        // all videos, under two day headers
        RecyclerView grid = grid(activity);
        // Three videos under two day headers: the two noon times fall on different days, and
        // film.mp4 shares a day with recent.mp4.
        assertEquals(5, grid.getAdapter().getItemCount());

        // open the "Recorder" folder: one day header per video
        folders.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        folders.layout(0, 0, 800, 2000);
        // The folder order is not assumed; the first row's name decides whether Recorder is at 0
        // or 1.
        int recorder = "Recorder".equals(((TextView) folders.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.name_txt)).getText().toString()) ? 0 : 1;
        folders.findViewHolderForAdapterPosition(recorder).itemView.performClick();
        idle(100);
        grid = grid(activity);
        // Grid order in the Recorder folder is [header, recent, header, old], so position 3 is
        // old.mp4 and position 1 is recent.mp4.
        assertEquals(4, grid.getAdapter().getItemCount());

        // pick the older video first, then the recent one (newest day comes first in the grid)
        toggle(grid, 3);
        toggle(grid, 1);
        assertEquals("2", ((TextView) activity.findViewById(R.id.text_num)).getText().toString());
        assertTrue(activity.findViewById(R.id.button_next).isEnabled());

        activity.findViewById(R.id.button_next).performClick();
        Intent merge = shadowOf(app).getNextStartedActivity();
        assertEquals(MultipleTrimActivityEx.class.getName(), merge.getComponent().getClassName());
        ArrayList<String> paths = merge.getStringArrayListExtra("origin_path_list");
        // Paths follow the order of picking, not grid order, so old comes first.
        assertEquals(old, paths.get(0));
        assertEquals(recent, paths.get(1));
        // The total is the sum of the picked durations, 2 × 5000 ms.
        assertEquals(10000L, merge.getLongExtra("origin_total_time", 0));

        // on a fresh install the recordings folder does not exist yet: the merge makes it
        File out = new File(merge.getStringExtra("result_path"));
        assertFalse(out.getParentFile().exists());
        MultipleTrimActivityEx mergeScreen = Robolectric.buildActivity(MultipleTrimActivityEx.class, merge).setup().get();
        TrimActivityTest.click(mergeScreen.findViewById(com.prisario.ffmpegtrimlib.R.id.rl_exprot));
        long end = System.currentTimeMillis() + 20000;
        // The export finishes off the main thread, so the loop alternates main looper idling with
        // short real sleeps and gives up after 20 seconds of wall time.
        while (out.length() == 0 && System.currentTimeMillis() < end) {
            idle(100);
            Thread.sleep(10);
        }
        assertEquals(60, TestVideos.videoSamples(out).size());
    }

    @Test
    public void tappingAVideoInSingleModeOpensTheToolOnce() throws Exception {
        String clip = video("Recorder", "clip.mp4", 1767268800L);
        Intent intent = new Intent(app, SelectVideoActivity.class).putExtra("OperationType", "trim_video");
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        idle(300);

        // a finger taps the thumbnail, resting on it a moment (item 0 is the day header)
        View thumbnail = grid(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.media_img);
        long down = SystemClock.uptimeMillis();
        // Down and up are sent with a 200 ms pause between them instead of performClick, so the
        // picker's own touch handling decides what the tap opens.
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, 10, 0));
        idle(200);
        thumbnail.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, 10, 0));
        idle(100);

        Intent trim = shadowOf(app).getNextStartedActivity();
        assertEquals(TrimActivityEx.class.getName(), trim.getComponent().getClassName());
        assertEquals(clip, trim.getStringArrayListExtra("origin_path_list").get(0));
        // A second started activity would mean the tap opened the tool twice.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void trayTakesAtMostFortyVideos() throws Exception {
        Intent intent = new Intent(app, SelectVideoActivity.class).putExtra("OperationType", "merge_video");
        SelectVideoActivity activity = Robolectric.buildActivity(SelectVideoActivity.class, intent).setup().get();
        idle(300);
        File dir = new File(Environment.getExternalStorageDirectory(), "Many");
        dir.mkdirs();
        // Forty-one entities with distinct ids and paths are pushed straight through setItemDecor,
        // so the limit is reached without real thumbnails; each idle lets the fly-in finish first.
        for (int i = 0; i < 41; i++) {
            File f = new File(dir, i + ".mp4");
            f.createNewFile();
            MediaEntity entity = new MediaEntity();
            entity.setMediaId(i);
            entity.setPath(f.getAbsolutePath());
            activity.setItemDecor(entity, new int[2], null);
            idle(600);
        }

        // The tray stops at 40, and the forty-first add only shows the toast.
        assertEquals("40", ((TextView) activity.findViewById(R.id.text_num)).getText().toString());
        assertEquals(app.getString(R.string.not_add_more_video), ShadowToast.getTextOfLatestToast());
    }
}
