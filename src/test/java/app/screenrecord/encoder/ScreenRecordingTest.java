package app.screenrecord.encoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.opengl.EGL14;

import com.lb.library.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubs.device.DeviceStandIns;
import stubs.device.ShadowFrameVirtualDisplay;
import stubs.device.ShadowProjection;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ScreenRecordingTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        DeviceStandIns.install();
    }

    /** Runs the main looper in frame steps until done holds or 10 s pass. */
    private static boolean runUntil(BooleanSupplier done) throws InterruptedException {
        // A ten-second deadline, so a recording that never finishes fails the assert instead of
        // hanging the run.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each step advances the main looper by one ShadowFrameVirtualDisplay frame interval;
            // the short sleep gives the encoder threads time between steps.
            ShadowLooper.idleMainLooper(ShadowFrameVirtualDisplay.FRAME_INTERVAL_MS, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
        // Checked once more after the loop, so the result is the state at exit whether or not the
        // deadline passed.
        return done.getAsBoolean();
    }

    private File out;
    private MediaMuxerWrapper muxer;
    private ScreenVideoEncoder video;
    private AudioEncoder audio;
    private final CountDownLatch muxing = new CountDownLatch(1);
    /**
     * Two counts, one per encoder: the shared listener counts down in onReleased.
     */
    private final CountDownLatch released = new CountDownLatch(2);

    /** Builds the encoders on one muxer as SurfaceRecordEngine does, with a granted projection. */
    private void buildEncoders() throws Exception {
        out = new File(app.getCacheDir(), "screen.mp4");
        muxer = new MediaMuxerWrapper(out.getPath());
        muxer.setMuxerListener(muxing::countDown);
        RecordConfig config = new RecordConfig(720, 1280, 4000000, 30);
        config.setEglContext(EGL14.eglGetCurrentContext());
        video = new ScreenVideoEncoder(muxer, config);
        // Hands over RESULT_OK and an empty Intent as the projection result.
        video.setMediaProjection((MediaProjectionManager) app.getSystemService(Context.MEDIA_PROJECTION_SERVICE),
                Activity.RESULT_OK, new Intent());
        audio = new AudioEncoder(muxer, new AudioGains(0.8f, 1f));
        MediaEncoder.EncoderListener listener = new MediaEncoder.EncoderListener() {
            @Override
            public void onPrepared(MediaEncoder encoder) {
            }

            @Override
            public void onReleased(MediaEncoder encoder) {
                released.countDown();
            }
        };
        video.setListener(listener);
        audio.setListener(listener);
        // prepare runs before startRecording. The assert below fails if both tracks do not reach
        // the muxer within the deadline.
        muxer.prepare();
        muxer.startRecording();
        assertTrue("both tracks reach the muxer", runUntil(() -> muxing.getCount() == 0));
    }

    @Test
    public void screenAndMicrophoneAreRecordedIntoOneMp4() throws Exception {
        buildEncoders();
        // The projection's shadow is taken while recording, so that after the stop it can be asked
        // whether the projection was stopped.
        ShadowProjection projection = Shadow.extract(video.getMediaProjection());
        muxer.pauseRecording();
        muxer.resumeRecording();
        long resumed = System.currentTimeMillis();
        // The return value is ignored: the loop only keeps the looper running for about 300 ms
        // after the resume.
        runUntil(() -> System.currentTimeMillis() - resumed > 300);
        muxer.stopRecording();

        assertTrue("both encoders finish", runUntil(() -> released.getCount() == 0));
        assertTrue("the microphone track is ended", audio.endOfStreamSent);
        assertTrue(projection.isStopped());
        assertTrue(out.length() > 0);
    }

    @Test
    public void anEncoderErrorEndsTheRecording() throws Exception {
        buildEncoders();
        // An error reported to the muxer must still release both encoders and leave a non-empty
        // file.
        muxer.onEncoderError();
        assertTrue(runUntil(() -> released.getCount() == 0));
        assertTrue(out.length() > 0);
    }

    @Test
    public void audioSourceMutesTheChosenInputs() throws Exception {
        MediaMuxerWrapper muxer = new MediaMuxerWrapper(new File(app.getCacheDir(), "audio.mp4").getPath());
        AudioGains both = new AudioGains(0.8f, 0.5f);
        AudioGains internalMuted = new AudioGains(0.8f, 0.5f);
        AudioGains micMuted = new AudioGains(0.8f, 0.5f);
        // The encoders are discarded: setAudioSource acts on the AudioGains each one holds, and
        // those are what the asserts read. Source 0 zeroes both gains, 1 zeroes only the internal
        // gain, and 2 only the microphone gain.
        new AudioEncoder(muxer, both).setAudioSource(0);
        new AudioEncoder(muxer, internalMuted).setAudioSource(1);
        new AudioEncoder(muxer, micMuted).setAudioSource(2);
        muxer.stopRecording();

        assertEquals(0f, both.getMicGain(), 0f);
        assertEquals(0f, both.getInternalGain(), 0f);
        assertEquals(0.8f, internalMuted.getMicGain(), 0f);
        assertEquals(0f, internalMuted.getInternalGain(), 0f);
        assertEquals(0f, micMuted.getMicGain(), 0f);
        assertEquals(0.5f, micMuted.getInternalGain(), 0f);
    }
}
