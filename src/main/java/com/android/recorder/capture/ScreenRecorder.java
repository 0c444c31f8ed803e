/*
 * Records the screen to an MP4 file by mirroring a MediaProjection into a virtual display whose
 * surface belongs to a GlInputSurface. That surface redraws each frame, using the crop held in a
 * RecordConfig, onto the input surface of a MediaRecorder. prepare() must run first: it builds the
 * crop config, configures and prepares the MediaRecorder against the ScopedFile output, and then
 * creates the GL surface and the virtual display, in that order. Frames arrive through
 * onFrameAvailable, which passes their timestamp and transform matrix as messages to
 * RecordHandler, and the handler calls drawFrame. finish() stops and releases everything and nulls
 * the shared fields.
 */
package com.android.recorder.capture;

import android.graphics.SurfaceTexture;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodecInfo;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.view.Surface;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.settings.ScreenSize;
import com.android.recorder.settings.SystemUtils;
import com.lb.library.IoUtils;
import com.lb.library.LogUtil;

import prisario.util.permission.MicrophonePermission;
import app.screenrecord.encoder.GlInputSurface;
import app.screenrecord.encoder.RecordConfig;
import app.storage.ScopedFile;
import app.storage.StorageManager2;
import androidx.documentfile.provider.DocumentFile;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.lang.ref.WeakReference;

public class ScreenRecorder extends BaseRecorder implements SurfaceTexture.OnFrameAvailableListener {

    /**
     * Handler for frame-draw messages. It holds the recorder through a WeakReference, so a message
     * still queued does not keep the recorder reachable, and it drops messages once the recorder
     * has been collected.
     */
    private final static class RecordHandler extends Handler {

        private final WeakReference<ScreenRecorder> ref;

        public RecordHandler(ScreenRecorder recorder) {
            this.ref = new WeakReference<>(recorder);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ScreenRecorder recorder = ref.get();
            if (recorder == null) {
                return;
            }
            // Message 100 comes from onFrameAvailable: arg1 and arg2 carry the high and low 32
            // bits of the frame timestamp, and obj carries the 4x4 transform matrix. Failures
            // while drawing are ignored, so one bad frame does not stop the handler.
            if (msg.what == 100) {
                try {
                    if (recorder.frameRenderer != null) {
                        // Each half is masked to an unsigned value before joining, because the int
                        // halves would otherwise be sign-extended. For example, arg1 = 1 and arg2
                        // = -1 give (1 << 32) | 0xffffffff = 8589934591; without the mask, the OR
                        // with -1L would give -1.
                        long timeStamp = (msg.arg1 & 0xffffffffL) << 32 | (msg.arg2 & 0xffffffffL);
                        recorder.frameRenderer.drawFrame((float[]) msg.obj, timeStamp);
                    }
                } catch (Exception ignore) {
                }
            }
        }
    }

    /**
     * Created on the thread that constructs this recorder, so drawFrame runs on that thread's
     * Looper.
     */
    private final RecordHandler handler = new RecordHandler(this);
    /**
     * Output target, read only in prepare() through prepareOutput.
     */
    private final ScopedFile options;
    /**
     * Allocated on the first frame and reused for every later frame.
     */
    private float[] transformMatrix;
    private MediaProjection projection;
    private MediaRecorder recorder;
    private GlInputSurface frameRenderer;
    private Surface inputSurface;
    private VirtualDisplay virtualDisplay;
    /**
     * Holds the capture size and crop. prepare() creates it, and getVideoWidth and getVideoHeight
     * derive the encoded size from it.
     */
    private RecordConfig renderer;

    public ScreenRecorder(ScopedFile options, int width, int height) {
        super(width, height);
        this.options = options;
    }

    /**
     * Points the MediaRecorder at the output and prepares it. From API 30 the path is passed
     * directly; below that, an internal file is opened as a FileOutputStream and any other file
     * through the ContentResolver, and the resulting descriptor is handed over. Exceptions are
     * caught and ignored in every branch.
     */
    private void prepareOutput(ScopedFile options) {
        if (Build.VERSION.SDK_INT >= 30) {
            try {
                this.recorder.setOutputFile(options.getPath());
                this.recorder.prepare();
            } catch (Exception ignore) {
            }
            return;
        }
        if (options.isInternal()) {
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(options.getFile());
                FileDescriptor fileDescriptor = fos.getFD();
                this.recorder.setOutputFile(fileDescriptor);
                this.recorder.prepare();
                // The stream is closed once prepare() has returned; on failure, closeQuietly
                // closes it instead.
                fos.close();
            } catch (Exception ignore) {
                IoUtils.closeQuietly(fos);
            }
        } else {
            DocumentFile file = options.getDocumentFile();
            // A missing or unwritable document returns without prepare() being called.
            if (file == null || !file.canWrite()) {
                return;
            }
            ParcelFileDescriptor parcelFileDescriptor = null;
            try {
                // Opened in read-write mode through the StorageManager2 context.
                parcelFileDescriptor = StorageManager2.getInstance().getContext().getContentResolver().openFileDescriptor(file.getUri(), "rw");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                this.recorder.setOutputFile(fileDescriptor);
                this.recorder.prepare();
                parcelFileDescriptor.close();
            } catch (Exception ignore) {
                IoUtils.closeQuietly(parcelFileDescriptor);
            }
        }
    }

    /**
     * The display mirrors into inputSurface, the GL surface, rather than the recorder surface, so
     * every frame passes through frameRenderer before encoding. It needs projection and
     * inputSurface to be set, which prepare() does first.
     */
    private void createVirtualDisplay(int width, int height) {
        int densityDPI = ScreenSize.getDensityDpi();
        this.virtualDisplay = projection.createVirtualDisplay(
                "ExampleScreenRecorder", width, height, densityDPI,
                16  /* DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR */,
                this.inputSurface, null /* callback */, null /* handler */);
    }

    @Override
    public boolean isRecording() {
        return false;
    }

    @Override
    public boolean isPaused() {
        return this.projection == null
                || this.recorder == null
                || this.virtualDisplay == null;
    }

    @Override
    public MediaProjection getMediaProjection2() {
        return this.projection;
    }

    /**
     * Order matters here. renderer is built first because the video size is read from its crop.
     * MediaRecorder needs its sources set before the output format, and its encoders and sizes
     * after it. prepareOutput must call prepare() before getSurface() is valid. The GL surface
     * must exist before the virtual display that draws into it.
     */
    @Override
    public void prepare() {
        RecordManager recordManager = RecordManager.getInstance();
        // The capture size comes from the base class; the crop scale and offsets and the current
        // orientation come from RecordManager.
        this.renderer = new RecordConfig(
                this.width, this.height, 0, 0);
        this.renderer.setEglContext(EGL14.eglGetCurrentContext());
        this.renderer.setCrop(recordManager.getScaleX(), recordManager.getPointX(),
                recordManager.getScaleY(), recordManager.getPointY(),
                recordManager.getContext().getResources().getConfiguration().orientation);

        projection = recordManager.getProjectionManager().getMediaProjection(
                recordManager.getResultCode(), recordManager.getResultData());
        recorder = new MediaRecorder();

        // Audio is recorded only when the microphone permission is held, the configured audio
        // source is not 0, and SystemUtils allows it. The same flag gates the audio encoder
        // settings below.
        boolean recordAudio = MicrophonePermission.hasPermission(recordManager.getContext())
                && AppSettings.getInstance().getAudioSource() != 0
                && SystemUtils.canRecordAudio();
        if (recordAudio) {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        }
        recorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            recorder.setVideoEncodingProfileLevel(
                    MediaCodecInfo.CodecProfileLevel.AVCProfileHigh,
                    MediaCodecInfo.CodecProfileLevel.AVCLevel42);
        }
        // The encoded size is the cropped size, rounded down to even numbers.
        recorder.setVideoSize(getVideoWidth(renderer), getVideoHeight(renderer));
        recorder.setVideoFrameRate(RecordSettings.getFpsValue(AppSettings.getInstance().getFps()));
        recorder.setVideoEncodingBitRate(RecordSettings.getBitrateValue(AppSettings.getInstance().getBitrate()));
        // Limits are 3,600,000 ms (one hour) and 5,000,000,000 bytes.
        recorder.setMaxDuration(60 * 60 * 1000);
        recorder.setMaxFileSize(5000000000L);

        if (recordAudio) {
            // Mono AAC at 196000 bit/s and 44100 Hz.
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setAudioChannels(1);
            recorder.setAudioEncodingBitRate(196000);
            recorder.setAudioSamplingRate(44100);
        }

        recorder.setOrientationHint(0);
        // On a recorder error, the state is set to 3 and RecordManager stops the recording with an
        // empty tip.
        recorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {
            @Override
            public void onError(MediaRecorder mr, int what, int extra) {
                LogUtil.debug("RecorderLog", "录制过程中发生错误 what = " + what);
                RecordManager.getInstance().setState(3);
                RecordManager.getInstance().stopRecordingWithTip("");
            }
        });

        prepareOutput(options);

        this.frameRenderer = new GlInputSurface();
        // recorder.getSurface() is the encoder input, and the GL renderer draws onto it. The
        // Surface returned here is what the virtual display renders into, with this class as the
        // frame listener.
        this.inputSurface = this.frameRenderer.createSurface(this.recorder.getSurface(), this, renderer);
        createVirtualDisplay(width, height);
    }

    @Override
    public void pauseRecording() {

    }

    @Override
    public void resumeRecording() {
        // Reapplies the crop from renderer to the GL surface; does nothing before prepare() or
        // after finish().
        if (this.frameRenderer != null) {
            this.frameRenderer.applyCrop(renderer);
        }
    }

    @Override
    public void release() {
        if (RecordManager.getInstance().canRecordNow() && this.recorder != null) {
            this.recorder.pause();
        }
    }

    @Override
    public void startRecording() {

    }

    @Override
    public void stopRecording() {
        if (RecordManager.getInstance().canRecordNow() && this.recorder != null) {
            this.recorder.resume();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Ignored once finish() has nulled the renderer.
        if (this.frameRenderer == null) {
            return;
        }
        // Schedules the renderer's texture update 16 ms later (1000 / 60 in integer division).
        this.handler.postDelayed(this.frameRenderer.updateTextureTask, 1000 / 60);
        long timeStamp = surfaceTexture.getTimestamp();
        if (this.transformMatrix == null) {
            this.transformMatrix = new float[16];
        }
        surfaceTexture.getTransformMatrix(this.transformMatrix);
        // A zero timestamp is not forwarded for drawing, although the matrix has already been
        // read.
        if (timeStamp == 0) {
            return;
        }
        // The 64-bit timestamp is split into two ints because Message arguments are ints;
        // RecordHandler joins them again.
        this.handler.sendMessage(this.handler.obtainMessage(
                100, (int) (timeStamp >> 32), (int) timeStamp, this.transformMatrix));
    }

    @Override
    public void cancelRecording() {
        if (this.recorder != null) {
            this.recorder.start();
            if (this.callback != null) {
                this.callback.onFinished();
            }
        }
    }

    @Override
    public void finish() {
        // Stop and reset sit inside their own try so that the other release calls and the nulling
        // in finally still run when stop() throws.
        try {
            if (this.recorder != null) {
                try {
                    this.recorder.stop();
                    this.recorder.reset();
                } catch (Exception ignore) {
                }
            }
            if (this.virtualDisplay != null) {
                this.virtualDisplay.release();
            }
            if (this.projection != null) {
                this.projection.stop();
            }
            if (this.frameRenderer != null) {
                this.frameRenderer.release();
            }
        } catch (Exception ignore) {
        } finally {
            // Release and nulling always run, so after finish() the null checks in
            // onFrameAvailable and resumeRecording skip their work.
            if (this.recorder != null) {
                this.recorder.release();
            }
            this.recorder = null;
            this.virtualDisplay = null;
            this.projection = null;
            this.frameRenderer = null;
        }
        // Reached after cleanup even when a release step threw.
        RecordManager.getInstance().finishStop();
    }

    public int getVideoHeight(RecordConfig boxSupplier) {
        // The height is scaled by the fraction left after the top and bottom crop, then rounded
        // down to even. For example, height 2343 with top 0.25 and bottom 0.25 gives (int) 1171.5
        // = 1171, which is odd, so 1170 is returned. With no vertical crop, the height is returned
        // unchanged.
        if (boxSupplier.getCropTop() != 0.0F || boxSupplier.getCropBottom() != 0.0F) {
            int height = (int) (boxSupplier.getHeight() * (1.0F - boxSupplier.getCropTop() - boxSupplier.getCropBottom()));
            return (height & 1) == 1 ? height - 1 : height;
        }
        return boxSupplier.getHeight();
    }

    public int getVideoWidth(RecordConfig boxSupplier) {
        // Same rule for width: 1083 with left 0.5 and right 0 gives (int) 541.5 = 541, which is
        // returned as 540.
        if (boxSupplier.getCropLeft() != 0.0F || boxSupplier.getCropRight() != 0.0F) {
            int width = (int) (boxSupplier.getWidth() * (1.0F - boxSupplier.getCropLeft() - boxSupplier.getCropRight()));
            return (width & 1) == 1 ? width - 1 : width;
        }
        return boxSupplier.getWidth();
    }
}
