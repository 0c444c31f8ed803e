/*
 * Runs FfmpegServiceWrapper on ffmpeg-style argument arrays for trim, concat and rescale, plus a
 * kill and unsupported input, and checks the written files. Input MP4s come from TestVideos, where
 * each sample's bytes hold {file, index}, so mp4parser can show which samples survived. Each run
 * calls checkService first, then exeCuteTask or executeVideoConcat with a Result callback, whose
 * latch opens on finish or error. The wrapper is stopped and destroyed after every test.
 */
package com.prisario.ffmpegtrimlib.ffmpeg;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.media.MediaFormat;

import com.prisario.ffmpegtrimlib.view.TestVideos;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.mp4parser.muxer.Sample;
import org.mp4parser.muxer.Track;
import org.mp4parser.muxer.container.mp4.MovieCreator;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FfmpegServiceWrapperTest {
    /**
     * TemporaryFolder gives each test a new directory and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() {
        // Runs even when a test fails; stopService comes before onDestroy.
        FfmpegServiceWrapper.get().stopService();
        FfmpegServiceWrapper.get().onDestroy();
    }

    @Test
    public void trimWritesTheRequestedRange() throws Exception {
        File in = makeMp4(1);
        // The out subdirectory does not exist beforehand, so the output can only be read if the
        // run creates it.
        File out = new File(folder.getRoot(), "out/trim.mp4");
        // Start 1000 ms and length 1000 ms select sample indices 10 to 19, ten samples per second.
        Result result = run(new BackgroundTask(VideoEditManager.cutVideo(in.getPath(), out.getPath(), 1000, 1000, false, null),
                FfmpegTaskType.COMMON_TASK), 1000);

        assertTrue(result.finished);
        // Progress must reach 100 out of the 1000 ms total.
        assertEquals(100, result.lastProgress);
        Track video = track(out, "vide");
        assertEquals(10, video.getSamples().size());
        // Byte 1 of a sample is its index, so index 10 proves the cut begins at 1.0 s.
        assertEquals(10, video.getSamples().get(0).asByteBuffer().get(1));
        assertEquals(10, track(out, "soun").getSamples().size());
    }

    @Test
    public void trimStartsAtTheKeyFrameBeforeTheStart() throws Exception {
        File in = makeMp4(1);
        File out = new File(folder.getRoot(), "trim.mp4");
        // 1.2 s lies between the key frames at 1.0 s and 1.5 s; the end stays at 2.2 s
        run(new BackgroundTask(VideoEditManager.cutVideo(in.getPath(), out.getPath(), 1200, 1000, false, null),
                FfmpegTaskType.COMMON_TASK), 1000);

        Track video = track(out, "vide");
        assertEquals(10, video.getSamples().get(0).asByteBuffer().get(1));
        // The start snaps back to index 10 at 1.0 s while the end stays at 2.2 s, so indices 10 to
        // 21 give 12 samples.
        assertEquals(12, video.getSamples().size());
    }

    @Test
    public void concatJoinsTheCutPieces() throws Exception {
        File first = makeMp4(1);
        File second = makeMp4(2);
        File out = new File(folder.getRoot(), "joined.mp4");
        File temp = new File(folder.getRoot(), "ffmpeg");
        ConcatTask task = new ConcatTask();
        // The temp path is passed with a trailing slash; the concat.mp4 written there must be gone
        // afterwards.
        task.setTempDataPath(temp.getPath() + "/");
        task.setOutPath(out.getPath());
        // The first cut, 2000 ms in and 1000 ms long, gives indices 20 to 29. The second, with
        // start -1 and length 3000, gives all 30 samples from index 0. That makes 40 in all, with
        // sample 10 the first of file 2.
        task.setVideoCuts(Arrays.asList(new ConcatTask.VideoCut(first.getPath(), 2000, 1000),
                new ConcatTask.VideoCut(second.getPath(), -1, 3000)));
        Result result = new Result();
        FfmpegServiceWrapper.get().checkService();
        FfmpegServiceWrapper.get().executeVideoConcat(task, result);
        result.await();

        assertTrue(result.finished);
        List<Sample> samples = track(out, "vide").getSamples();
        assertEquals(40, samples.size());
        assertSample(samples.get(0), 1, 20);
        assertSample(samples.get(10), 2, 0);
        assertEquals(40, track(out, "soun").getSamples().size());
        assertFalse(new File(temp, "concat.mp4").exists());
    }

    @Test
    public void rescaleEncodesScaledFramesAtTheBitrateAndCopiesTheAudio() throws Exception {
        File in = folder.newFile("in.mp4");
        File out = new File(folder.getRoot(), "small.mp4");
        // two 4x4 I420 frames whose luma is 10 on the left half and 200 on the right
        byte[] frames = new byte[48];
        Arrays.fill(frames, (byte) 50);
        for (int f = 0; f < 2; f++) {
            for (int y = 0; y < 4; y++) {
                // Row y of frame f starts at f*24 + y*4; bytes 0 and 1 of the row become 10 and
                // bytes 2 and 3 become 200.
                Arrays.fill(frames, f * 24 + y * 4, f * 24 + y * 4 + 2, (byte) 10);
                Arrays.fill(frames, f * 24 + y * 4 + 2, f * 24 + y * 4 + 4, (byte) 200);
            }
        }
        DataSource source = DataSource.toDataSource(in.getPath());
        ShadowMediaExtractor.addTrack(source, MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 4, 4), frames);
        ShadowMediaExtractor.addTrack(source, MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2), new byte[]{7, 7, 7});
        final MediaFormat[] encoderFormat = new MediaFormat[1];
        // The decoder's 24-byte buffers fit one 4x4 frame, and it copies input to output.
        ShadowMediaCodec.addDecoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(24, 24, (input, output) -> output.put(input)));
        // The encoder's 6-byte buffers fit one 2x2 I420 frame (4 luma, 1 U, 1 V); onConfigured
        // captures the format so the test can check size and bitrate.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(6, 6, new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer input, ByteBuffer output) {
                output.put(input);
            }

            @Override
            public void onConfigured(MediaFormat format, android.view.Surface surface, android.media.MediaCrypto crypto, int flags) {
                encoderFormat[0] = format;
            }
        }));

        // 800 is passed in kilobits, which becomes KEY_BIT_RATE 800000; {2, 2} is the target width
        // and height.
        Result result = run(new BackgroundTask(VideoEditManager.videoBitResolution(in.getPath(), out.getPath(), 800, new int[]{2, 2}, false, null),
                FfmpegTaskType.COMMON_TASK), 1000);

        assertTrue(result.finished);
        assertEquals(2, encoderFormat[0].getInteger(MediaFormat.KEY_WIDTH));
        assertEquals(2, encoderFormat[0].getInteger(MediaFormat.KEY_HEIGHT));
        assertEquals(800000, encoderFormat[0].getInteger(MediaFormat.KEY_BIT_RATE));
        // the stand-in encoder passes its input through: two 2x2 frames, then the audio sample
        assertArrayEquals(new byte[]{10, 200 - 256, 10, 200 - 256, 50, 50, 10, 200 - 256, 10, 200 - 256, 50, 50, 7, 7, 7},
                Files.readAllBytes(out.toPath()));
    }

    @Test
    public void killEndsInErrorWithoutOutput() throws Exception {
        File in = makeMp4(1);
        File out = new File(folder.getRoot(), "killed.mp4");
        // Killing from the first progress report must end the task in error and leave no output.
        Result result = new Result() {
            @Override
            public void progress(int progress) {
                FfmpegServiceWrapper.get().killTask();
            }
        };
        FfmpegServiceWrapper.get().checkService();
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(VideoEditManager.cutVideo(in.getPath(), out.getPath(), 0, 2000, false, null),
                FfmpegTaskType.COMMON_TASK), 2000, result);
        result.await();

        assertTrue(result.failed);
        assertFalse(out.exists());
    }

    @Test
    public void otherCommandsAndUnreadableInputEndInError() throws Exception {
        File out = new File(folder.getRoot(), "x.mp4");
        // A -vn command is not one the wrapper accepts, so it must fail.
        Result unsupported = run(new BackgroundTask(new String[]{"-y", "-i", makeMp4(1).getPath(), "-vn", out.getPath()},
                FfmpegTaskType.COMMON_TASK), 1000);
        // An empty input file must also fail, and neither run may create the output.
        Result unreadable = run(new BackgroundTask(VideoEditManager.cutVideo(folder.newFile("empty.mp4").getPath(), out.getPath(), 0, 1000, false, null),
                FfmpegTaskType.COMMON_TASK), 1000);

        assertTrue(unsupported.failed);
        assertTrue(unreadable.failed);
        assertFalse(out.exists());
    }

    @Test
    public void commandsCarryTheGivenValues() {
        // Milliseconds become seconds with three decimals: 1500 gives 1.500 and 2250 gives 2.250.
        assertArrayEquals(new String[]{"-y", "-ss", "1.500", "-t", "2.250", "-i", "a.mp4", "-c", "copy", "b.mp4"},
                VideoEditManager.cutVideo("a.mp4", "b.mp4", 1500, 2250, false, null));
        // 1200 becomes 1200k, and the size pair is joined as 640x360.
        assertArrayEquals(new String[]{"-y", "-i", "a.mp4", "-b:v", "1200k", "-s", "640x360", "-c:a", "copy", "b.mp4"},
                VideoEditManager.videoBitResolution("a.mp4", "b.mp4", 1200, new int[]{640, 360}, false, null));
    }

    /**
     * Starts the service, runs one task over totalMs and blocks until the callback finishes or
     * fails.
     */
    private static Result run(BackgroundTask task, int totalMs) throws InterruptedException {
        Result result = new Result();
        FfmpegServiceWrapper.get().checkService();
        FfmpegServiceWrapper.get().exeCuteTask(task, totalMs, result);
        result.await();
        return result;
    }

    /**
     * Byte 0 of a sample is the source file number and byte 1 its index.
     */
    private static void assertSample(Sample sample, int file, int index) {
        assertEquals(file, sample.asByteBuffer().get(0));
        assertEquals(index, sample.asByteBuffer().get(1));
    }

    /**
     * Picks the first track whose handler matches, vide for video or soun for audio, and fails the
     * test when there is none.
     */
    private static Track track(File file, String handler) throws IOException {
        for (Track track : MovieCreator.build(file.getPath()).getTracks()) {
            if (handler.equals(track.getHandler())) {
                return track;
            }
        }
        throw new AssertionError("no " + handler + " track");
    }

    /** A 3 s MP4 from TestVideos; each sample holds {file, index}. */
    private File makeMp4(int file) throws IOException {
        return TestVideos.mp4(new File(folder.getRoot(), "in" + file + ".mp4"), file);
    }

    /**
     * The fields are volatile because the callbacks may arrive on a thread other than the one that
     * awaits.
     */
    private static class Result implements FfmpegServiceWrapper.CutCallback {
        private final CountDownLatch done = new CountDownLatch(1);
        volatile boolean finished;
        volatile boolean failed;
        /**
         * -1 means no progress has been reported yet.
         */
        volatile int lastProgress = -1;

        @Override
        public void progress(int progress) {
            lastProgress = progress;
        }

        @Override
        public void error() {
            failed = true;
            done.countDown();
        }

        @Override
        public void finish() {
            finished = true;
            done.countDown();
        }

        void await() throws InterruptedException {
            // Fails unless finish or error arrives within 20 s; either callback opens the
            // single-count latch.
            assertTrue(done.await(20, TimeUnit.SECONDS));
        }
    }
}
