/*
 * Runs the trim, compress and export-result screens as the recorder starts them, with media faked
 * through Robolectric shadows and helpers from the trim library's tests. BackgroundExecutor is
 * swapped for one that runs tasks inline, so database and scanning work ends inside the call that
 * posts it; the previous executor is restored afterwards because the setting is static. Each tool
 * is launched from a plain Activity so its intent can be read back from that activity's shadow,
 * and results are awaited by polling started activities while pumping the main looper. The last
 * case clears a static field to build the result screen as if the process had been restarted.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.view.TestVideos;
import com.prisario.ffmpegtrimlib.view.TrimActivityTest;
import com.prisario.ffmpegtrimlib.view.VideoTrimView;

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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Executor;

import stubs.device.ShadowMediaScanner;
import tool.video.screen.recorder.R;

/**
 * The video tools as the recorder starts them: the result is scanned, listed and shown on the
 * export result screen, which shares it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class VideoToolsTest {
    /**
     * Holds the input and output files; JUnit deletes it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Executor previousExecutor;

    @Before
    public void setUp() {
        previousExecutor = BackgroundExecutor.getExecutor();
        // Runs posted work on the calling thread, so it has finished when the posting call
        // returns.
        BackgroundExecutor.setExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // The ffmpeg wrapper is a shared instance; stopping it keeps a service from running into
        // the next test.
        FfmpegServiceWrapper.get().stopService();
        FfmpegServiceWrapper.get().onDestroy();
        // Puts back the executor saved in setUp, since BackgroundExecutor keeps it statically.
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    @Test
    public void trimmedVideoIsListedAndShownOnTheResultScreen() throws Exception {
        File in = TestVideos.mp4(new File(folder.getRoot(), "rec.mp4"), 1);
        File out = new File(folder.getRoot(), "Recorder/trimmed.mp4");
        // Registers the file as a 3000 ms video for the platform's media classes.
        TrimActivityTest.addVideo(in, 3000);
        // the video picker starts it
        Activity picker = Robolectric.buildActivity(Activity.class).setup().get();
        // The picker only serves as the starting activity; its shadow records the intent that
        // builds the trim screen.
        TrimActivityEx.start(picker, in.getPath(), out.getPath(), 3000, "tools");
        ActivityController<TrimActivityEx> controller = Robolectric.buildActivity(TrimActivityEx.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        TrimActivityEx activity = controller.get();
        VideoTrimView trimView = activity.findViewById(com.prisario.ffmpegtrimlib.R.id.video_trim_view);
        // Dragging the left handle from 0 to the x of 1000 ms leaves 1000 to 3000 ms, a 2000 ms
        // clip.
        TrimActivityTest.drag(trimView, 0, TrimActivityTest.xOf(trimView, 1000, 3000));
        TrimActivityTest.click(activity.findViewById(com.prisario.ffmpegtrimlib.R.id.rl_exprot));

        // Waits until the trim task starts the result screen, whose intent carries the output
        // path.
        Intent result = waitForStart(activity);
        assertEquals(ExportSuccessActivityEx.class.getName(), result.getComponent().getClassName());
        assertEquals(out.getPath(), result.getStringExtra("FilePath"));
        // The output holds 20 video samples, and the recorder's database lists the file as a
        // video.
        assertEquals(20, TestVideos.videoSamples(out).size());
        assertTrue(listed(out.getPath()));
        controller.destroy();
    }

    @Test
    public void compressEncodesAtTheChosenResolutionAndQuality() throws Exception {
        File in = new File(folder.getRoot(), "big.mp4");
        File out = new File(folder.getRoot(), "small.mp4");
        // two 4x8 I420 frames
        byte[] frames = new byte[96];
        // Each 4 × 8 I420 frame is 32 luma plus 16 chroma bytes, 48 in all, which is also the
        // decoder's buffer size, so each buffer carries one frame.
        Arrays.fill(frames, (byte) 90);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getPath()), MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4, 8), frames);
        // The decoder copies input to output unchanged.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(48, 48, (input, output) -> output.put(input)));
        final MediaFormat[] encoderFormat = new MediaFormat[1];
        // Buffers of 345600 bytes fit one 360 × 640 I420 frame: 230400 luma plus 115200 chroma
        // bytes.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(345600, 345600, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer input, ByteBuffer output) {
                output.put(input);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                // The format the screen configures the encoder with is captured here and read
                // after the export.
                encoderFormat[0] = format;
            }
        }));
        TrimActivityTest.addVideo(in, 2000);
        MediaEntity entity = new MediaEntity();
        entity.setPath(in.getPath());
        // The size is a string of bytes; with the 2000 ms duration it sets the bit rate checked
        // below.
        entity.setSize("100000");
        entity.setDuration(2000);
        // 720 × 1280 portrait, which the 360p choice halves to 360 × 640, keeping the aspect
        // ratio.
        entity.setWidth(720);
        entity.setHeight(1280);
        Intent intent = CompressActivityEx.getTrimIntent(RuntimeEnvironment.getApplication(), in.getPath(), out.getPath(), 2000);
        intent.putExtra("MediaEntity", entity);
        ActivityController<CompressActivityEx> controller = Robolectric.buildActivity(CompressActivityEx.class, intent).setup();
        CompressActivityEx activity = controller.get();

        // 360p and low quality
        activity.findViewById(com.prisario.ffmpegtrimlib.R.id.vt_resolution_layout).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ratio_group)).getChildAt(7).performClick();
        activity.findViewById(com.prisario.ffmpegtrimlib.R.id.vt_quality_layout).performClick();
        ((RadioGroup) ShadowDialog.getLatestDialog().findViewById(R.id.quality_group)).getChildAt(2).performClick();
        assertEquals("360p", ((TextView) activity.findViewById(com.prisario.ffmpegtrimlib.R.id.vt_resolution_text)).getText().toString());
        TrimActivityTest.click(activity.findViewById(com.prisario.ffmpegtrimlib.R.id.rl_exprot));

        Intent result = waitForStart(activity);
        assertEquals(out.getPath(), result.getStringExtra("FilePath"));
        assertEquals(360, encoderFormat[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(640, encoderFormat[0].getInteger(MediaFormat.KEY_HEIGHT));
        // 0.3 x 100000 bytes x 8 / 2000 ms = 120 kbit/s
        assertEquals(120000, encoderFormat[0].getInteger(MediaFormat.KEY_BIT_RATE));
        assertTrue(out.length() > 0);
        controller.destroy();
    }

    @Test
    public void resultScreenSharesToTheChosenAppOrTheChooser() throws Exception {
        File video = TestVideos.mp4(new File(RuntimeEnvironment.getApplication().getFilesDir(), "shared.mp4"), 1);
        RecorderFile file = new RecorderFile();
        file.setPath(video.getPath());
        file.setMimeType("video/mp4");
        file.setDuration(3000);
        // Registers one app that answers ACTION_SEND for video/mp4, so the share grid can list it.
        ResolveInfo whatsapp = new ResolveInfo();
        whatsapp.activityInfo = new ActivityInfo();
        whatsapp.activityInfo.packageName = "com.whatsapp";
        whatsapp.activityInfo.name = "com.whatsapp.ContactPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("video/mp4"), whatsapp);
        // a tool that has saved the file starts it
        Activity tool = Robolectric.buildActivity(Activity.class).setup().get();
        ExportSuccessActivityEx.start(tool, file);
        ActivityController<ExportSuccessActivityEx> controller = Robolectric.buildActivity(ExportSuccessActivityEx.class,
                shadowOf(tool).getNextStartedActivity()).setup();
        ExportSuccessActivityEx activity = controller.get();
        RecyclerView grid = activity.findViewById(com.prisario.ffmpegtrimlib.R.id.share_recycler);
        // RecyclerView creates view holders only on layout, so the grid is measured and laid out
        // before any item is looked up.
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 1000);

        // Item 2 is the registered app; the started intent carries the send intent in
        // EXTRA_INTENT, aimed at that app's package.
        clickItem(grid, 2); // Whatsapp
        Intent sent = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", sent.getComponent().getPackageName());
        assertEquals("video/mp4", sent.getType());
        clickItem(grid, 0); // Share: the system chooser
        // Item 0 opens the system chooser; the stream it shares is a content URI, not a file path.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        controller.destroy();
    }

    @Test
    public void resultScreenRestoredWithoutItsFileCloses() throws Exception {
        // the process was killed on the result screen: only its intent and saved state come back
        Field current = ExportSuccessActivityEx.class.getDeclaredField("currentFile");
        current.setAccessible(true);
        current.set(null, null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExportSuccessActivityEx.class)
                .putExtra("FilePath", new File(folder.getRoot(), "trimmed.mp4").getPath()).putExtra("FileDuration", 3000L);
        // Passing a Bundle to setup supplies saved state as a restored activity receives it; with
        // no file the screen finishes at once.
        ExportSuccessActivityEx activity = Robolectric.buildActivity(ExportSuccessActivityEx.class, intent).setup(new Bundle()).get();
        assertTrue(activity.isFinishing());
    }

    /**
     * findViewHolderForAdapterPosition returns null for items not laid out, which is why the grid
     * is laid out first.
     */
    private static void clickItem(RecyclerView grid, int position) {
        TrimActivityTest.click(grid.findViewHolderForAdapterPosition(position).itemView);
    }

    /**
     * Listed means the recorder database finds a video row for this exact path.
     */
    private static boolean listed(String path) {
        return RecorderFileDao.getInstance().findVideoByPath(path) != null;
    }

    /** The activity the tool starts once its task has ended. */
    private static Intent waitForStart(Activity activity) throws Exception {
        // Polls for up to 20 s of wall-clock time; each getNextStartedActivity call consumes the
        // intent it returns, and between polls a short sleep and 100 ms of looper time let work
        // posted by the task run.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
