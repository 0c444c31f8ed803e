/*
 * Runs the video-to-MP3 and video-to-GIF tools end to end on synthetic media: a real MP4 on disk,
 * with the platform's extractor, decoder, retriever and player faked through Robolectric shadows.
 * Each export is started by clicking save until it takes, runs off the main thread, and is awaited
 * by pumping the main looper. The checks then read the written file, the recorder database and the
 * next started activity. The cancel case holds the decoder on a latch so the cancel click lands
 * mid-encode, and tearDown stops the shared ffmpeg wrapper so no service outlives a test.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.prisario.ffmpegtrimlib.R;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.view.TestVideos;
import com.prisario.ffmpegtrimlib.view.TrimActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import app.storage.StorageManager2;
import app.storage.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoToMp3GifActivityTest {
    private Application app;
    private File root;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // The folder name is set before reload so the internal root read next reflects it.
        StorageManager2.getInstance().setFolderName("DCIM/ScreenRecorder");
        StorageManager2.getInstance().reload();
        root = new File(StorageManager2.getInstance().getInternalRoot());
    }

    @After
    public void tearDown() {
        // The wrapper is a shared instance; stopping and destroying it keeps a running service
        // from carrying into the next test.
        FfmpegServiceWrapper.get().stopService();
        FfmpegServiceWrapper.get().onDestroy();
    }

    @Test
    public void theAudioBecomesAnMp3InTheAudioListAndTheSuccessScreenOpens() throws Exception {
        // Two seconds of tone, matching the 2000 ms the intent and the faked retriever report.
        File in = video("in.mp4");
        addAudio(in, sine(2000), null);
        File out = new File(root, "Recordings/a.mp3");
        ActivityController<VideoToMp3ActivityEx> controller = Robolectric.buildActivity(VideoToMp3ActivityEx.class,
                VideoToMp3ActivityEx.getTrimIntent(app, in.getPath(), out.getPath(), 2000)).setup();

        export(controller.get());
        // peek leaves the intent queued so assertSuccessScreen can take it afterwards.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        // 128 kbit/s MPEG-1 Layer III frames of 44.1 kHz from start to end, about 2 s of them
        byte[] mp3 = Files.readAllBytes(out.toPath());
        int frames = 0;
        // Walks the file one frame at a time and fails on any byte that is not a frame header, so
        // stray data at the start or between frames is caught.
        for (int pos = 0; pos < mp3.length; frames++) {
            assertEquals(0xFF, mp3[pos] & 0xFF);
            assertEquals(0xFB, mp3[pos + 1] & 0xFF);
            // The mask drops the two low bits, padding and private, so padded and unpadded frames
            // both match.
            assertEquals(0x90, mp3[pos + 2] & 0xFC);
            // At 128 kbit/s and 44.1 kHz a Layer III frame is 144 × 128000 / 44100 ≈ 417.96 bytes,
            // so it takes 417 bytes, plus one when the padding bit, bit 1 of the third header
            // byte, is set.
            pos += 417 + ((mp3[pos + 2] >> 1) & 1);
        }
        // Each Layer III frame holds 1152 samples, so 77 frames give 77 × 1152 / 44100 ≈ 2.01 s,
        // inside the 0.1 s tolerance.
        assertEquals(2.0, frames * 1152 / 44100.0, 0.1);
        assertTrue(paths(RecorderFileDao.getInstance().queryAudioGroups()).contains(out.getPath()));
        assertSuccessScreen(out);
        controller.destroy();
    }

    @Test
    public void theFramesBecomeALoopingGifInTheImageListAndTheSuccessScreenOpens() throws Exception {
        File in = video("in.mp4");
        // Frame times are in microseconds: 20 frames 100000 µs apart span 2 s, alternating red and
        // blue so consecutive frames differ.
        for (int i = 0; i < 20; i++) {
            Bitmap frame = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
            frame.eraseColor(i % 2 == 0 ? Color.RED : Color.BLUE);
            ShadowMediaMetadataRetriever.addFrame(in.getPath(), i * 100000L, frame);
        }
        File out = new File(root, "Screenshot/a.gif");
        ActivityController<VideoToGifActivityEx> controller = Robolectric.buildActivity(VideoToGifActivityEx.class,
                VideoToGifActivityEx.getTrimIntent(app, in.getPath(), out.getPath(), 2000)).setup();

        export(controller.get());
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);

        byte[] gif = Files.readAllBytes(out.toPath());
        assertEquals("GIF89a", new String(gif, 0, 6, "US-ASCII"));
        GifHeader header = new GifHeaderParser().setData(gif).parseHeader();
        // 10 frames a second over the 2 s, at the frames' own size (below the GIF width)
        assertEquals(20, header.getNumFrames());
        assertEquals(8, header.getWidth());
        assertEquals(6, header.getHeight());
        assertTrue(paths(RecorderFileDao.getInstance().queryImageGroups()).contains(out.getPath()));
        assertSuccessScreen(out);
        controller.destroy();
    }

    @Test
    public void cancellingWhileEncodingLeavesNoFileAndNoFailureToast() throws Exception {
        File in = video("in.mp4");
        CountDownLatch decoding = new CountDownLatch(1);
        CountDownLatch cancelled = new CountDownLatch(1);
        // The decode callback signals that encoding has begun, then blocks until the cancel click
        // is made, so the cancel always falls inside the running task.
        addAudio(in, sine(2000), () -> {
            decoding.countDown();
            cancelled.await(20, TimeUnit.SECONDS);
            return null;
        });
        File out = new File(root, "Recordings/a.mp3");
        ActivityController<VideoToMp3ActivityEx> controller = Robolectric.buildActivity(VideoToMp3ActivityEx.class,
                VideoToMp3ActivityEx.getTrimIntent(app, in.getPath(), out.getPath(), 2000)).setup();
        VideoToMp3ActivityEx activity = controller.get();

        export(activity);
        assertTrue(decoding.await(20, TimeUnit.SECONDS));
        // The cancel button sits in the progress popup shown while the export runs.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.vt_merge_cancel).performClick();
        // The decoder is released only after cancel is clicked, so the task sees the cancel when
        // it resumes.
        cancelled.countDown();
        View save = activity.findViewById(R.id.rl_exprot);
        // The popup closing marks the end of the cancelled task.
        waitFor(() -> !shadowOf(app).getLatestPopupWindow().isShowing());

        assertFalse(out.exists());
        assertNull(ShadowToast.getLatestToast());
        // Save is enabled again after a cancel, and neither a failure toast nor the success screen
        // follows.
        assertTrue(save.isEnabled());
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void aVideoWithoutSoundFailsWithAToastAndNoFile() throws Exception {
        File in = video("in.mp4");
        // Only a video track is registered, so there is no audio to convert.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(in.getPath()),
                MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4, 4), new byte[]{1, 2, 3});
        File out = new File(root, "Recordings/a.mp3");
        ActivityController<VideoToMp3ActivityEx> controller = Robolectric.buildActivity(VideoToMp3ActivityEx.class,
                VideoToMp3ActivityEx.getTrimIntent(app, in.getPath(), out.getPath(), 2000)).setup();

        export(controller.get());
        waitFor(() -> ShadowToast.getLatestToast() != null);

        assertEquals(app.getString(R.string.vt_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(out.exists());
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }

    /** A real 2 s MP4 on disk, with what the platform's retriever and player report for it. */
    private File video(String name) throws Exception {
        // The MP4 is written to disk; the duration is registered as the string the retriever
        // returns, and the player is given the same 2000 ms.
        File file = TestVideos.mp4(new File(root, name), 1);
        ShadowMediaMetadataRetriever.addMetadata(file.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
        return file;
    }

    /**
     * The file's tracks as the platform's extractor reports them, with a decoder that hands out
     * the audio samples as PCM, first running onDecode when given.
     */
    private static void addAudio(File file, byte[] pcm, Callable<Void> onDecode) {
        DataSource source = DataSource.toDataSource(file.getPath());
        // Video first, audio second: the extractor lists the tracks in this order.
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4, 4), new byte[]{1, 2, 3});
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1), pcm);
        // Input and output buffers of 4096 bytes; the decoder copies input to output unchanged, so
        // the AAC track's bytes come out as the PCM given.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(4096, 4096, (input, output) -> {
            if (onDecode != null) {
                try {
                    onDecode.call();
                } catch (Exception e) {
                    // The codec callback cannot throw checked exceptions, so a failure in onDecode
                    // is rethrown unchecked.
                    throw new IllegalStateException(e);
                }
            }
            output.put(input);
        }));
    }

    /** A 440 Hz tone, 16-bit mono at 44.1 kHz. */
    private static byte[] sine(int ms) {
        // 2000 ms gives 44100 × 2000 / 1000 = 88200 samples, 176400 bytes at two bytes each.
        int samples = 44100 * ms / 1000;
        ByteBuffer pcm = ByteBuffer.allocate(samples * 2).order(ByteOrder.nativeOrder());
        for (int i = 0; i < samples; i++) {
            // An amplitude of 8000 stays well inside the 16-bit range, so no sample clips.
            pcm.putShort((short) (8000 * Math.sin(i * 2 * Math.PI * 440 / 44100)));
        }
        return pcm.array();
    }

    /**
     * Clicks save until the export starts: it waits for the clip's duration to be read, and the
     * click guard lets one click through each 500 ms.
     */
    private static void export(TrimActivity activity) throws Exception {
        View save = activity.findViewById(R.id.rl_exprot);
        // Each pass clicks and returns true once save turns disabled, which marks the export as
        // started; waitFor advances the looper 100 ms between tries, so the click guard lets a
        // click through every fifth pass.
        waitFor(() -> {
            save.performClick();
            return !save.isEnabled();
        });
    }

    private void assertSuccessScreen(File out) {
        // Consumes the queued intent and checks that it opens the success screen with the output
        // path.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ExportSuccessActivityEx.class.getName(), started.getComponent().getClassName());
        assertEquals(out.getPath(), started.getStringExtra("FilePath"));
    }

    /**
     * Flattens every file path across the groups, so a file counts as listed whatever group holds
     * it.
     */
    private static List<String> paths(List<ImageGroupEntity> groups) {
        List<String> paths = new ArrayList<>();
        for (ImageGroupEntity group : groups) {
            for (RecorderFile file : group.getFiles()) {
                paths.add(file.getPath());
            }
        }
        return paths;
    }

    /** Runs the main looper until the condition holds; the task itself runs on its own thread. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Twenty seconds of wall-clock time; the sleep yields to the worker thread, and idleFor
        // runs main-looper work the worker posts, 100 ms of fake time per pass.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
