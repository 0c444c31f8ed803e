/*
 * Records the screen by feeding a ScreenVideoEncoder and, when microphone permission is held, an
 * AudioEncoder into one MediaMuxerWrapper. RecordManager builds it with the output path and calls
 * prepare to create the encoders. It then calls startRecording to prepare the muxer and
 * cancelRecording to start it; release and stopRecording pause and resume the muxer. pendingCount
 * holds the number of encoders still to report release, and the last onReleased schedules
 * RecordManager.finishStop.
 */
package com.android.recorder.capture;

import android.media.projection.MediaProjection;
import android.opengl.EGL14;
import android.os.Build;
import android.os.ParcelFileDescriptor;

import app.screenrecord.encoder.AudioEncoder;
import app.screenrecord.encoder.AudioGains;
import app.screenrecord.encoder.MediaEncoder;
import app.screenrecord.encoder.MediaMuxerWrapper;
import app.screenrecord.encoder.RecordConfig;
import app.screenrecord.encoder.ScreenVideoEncoder;
import prisario.util.permission.MicrophonePermission;
import app.storage.ScopedFile;
import app.storage.StorageManager2;

import com.android.recorder.dialog.MicUnavailableDialog;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.lb.library.AppContext;
import com.lb.library.IoUtils;
import com.lb.library.MainHandler;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通过屏幕视频编码器和音频编码器写入同一个复用器的录制器。
 */
public class SurfaceRecordEngine extends BaseRecorder implements MediaEncoder.EncoderListener {

    /**
     * Audio encoder and its gains; both are set only when microphone permission was held at
     * prepare, and isRecording reports whether they exist.
     */
    private AudioEncoder overlayRenderer;
    private AudioGains overlayParams;
    /**
     * Raised once per encoder in prepare and lowered in onReleased.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();
    /**
     * Set to null by finish, after which every muxer call below does nothing.
     */
    private MediaMuxerWrapper muxer;
    private ScreenVideoEncoder screenRecorder;

    /**
     * The muxer is built here so its finished listener is in place before prepare; it forwards to
     * callback only once setCallback has supplied one.
     */
    public SurfaceRecordEngine(String path, int width, int height) throws IOException {
        super(width, height);
        muxer = createMuxer(path);
        muxer.setMuxerListener(new MediaMuxerWrapper.MuxerListener() {
            @Override
            public void onFinished() {
                if (callback != null) {
                    callback.onFinished();
                }
            }
        });
    }

    // Android 11 以下优先用文件描述符创建复用器，失败时退回路径方式
    private MediaMuxerWrapper createMuxer(String path) throws IOException {
        MediaMuxerWrapper m;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            m = new MediaMuxerWrapper(path);
        } else {
            m = null;
            ScopedFile scr = new ScopedFile(path);

            // Internal files are opened through a FileOutputStream, and other files through their
            // DocumentFile URI in read-write mode; the stream or descriptor is closed once the
            // muxer is constructed.
            if (scr.isInternal()) {
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(scr.getFile());
                    FileDescriptor fd = out.getFD();
                    m = new MediaMuxerWrapper(fd);
                    out.close();
                } catch (Exception e) {
                    // Any failure leaves m null, which falls back to the path constructor below.
                    IoUtils.closeQuietly(out);
                }
            } else {
                androidx.documentfile.provider.DocumentFile df = scr.getDocumentFile();
                if (df != null && df.canWrite()) {
                    ParcelFileDescriptor pfd = null;
                    try {
                        pfd = StorageManager2.getInstance().getContext().getContentResolver().openFileDescriptor(df.getUri(), "rw");
                        FileDescriptor fd = pfd.getFileDescriptor();
                        m = new MediaMuxerWrapper(fd);
                        pfd.close();
                    } catch (Exception e) {
                        IoUtils.closeQuietly(pfd);
                    }
                }
            }

            if (m == null) {
                m = new MediaMuxerWrapper(path);
            }
        }

        return m;
    }

    @Override
    public void onPrepared(MediaEncoder encoder) {
    }

    @Override
    public void onReleased(MediaEncoder encoder) {
        // With audio the count is 2, so only the second release reaches 0 and schedules finishStop
        // 100 ms later on the main handler.
        if (pendingCount.decrementAndGet() == 0) {
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    RecordManager.getInstance().finishStop();
                }
            }, 100L);
        }
    }

    @Override
    public boolean isRecording() {
        return overlayRenderer != null && overlayParams != null;
    }

    @Override
    public boolean isPaused() {
        // Reports not ready unless the muxer, the video encoder and its projection all exist;
        // RecordManager treats true as a reason to fail and stop.
        if (muxer != null && screenRecorder != null && screenRecorder.getMediaProjection() != null) {
            return false;
        }
        return true;
    }

    @Override
    public MediaProjection getMediaProjection2() {
        return screenRecorder == null ? null : screenRecorder.getMediaProjection();
    }

    @Override
    public void prepare() {
        RecordManager m = RecordManager.getInstance();
        // Bitrate and frame rate come from the saved settings through RecordSettings' lookups.
        int bitrate = RecordSettings.getBitrateValue(AppSettings.getInstance().getBitrate());
        int fps = RecordSettings.getFpsValue(AppSettings.getInstance().getFps());

        RecordConfig overlayParams = new RecordConfig(width, height, bitrate, fps);
        // Uses the EGL context current on the calling thread; EGL14 returns EGL_NO_CONTEXT when
        // none is current.
        overlayParams.setEglContext(EGL14.eglGetCurrentContext());
        overlayParams.setCrop(m.getScaleX(), m.getPointX(), m.getScaleY(), m.getPointY(), m.getContext().getResources().getConfiguration().orientation);
        this.screenRecorder = new ScreenVideoEncoder(muxer, overlayParams);
        // Counted before the projection is set, so the video encoder is always waited for on
        // release.
        pendingCount.incrementAndGet();
        // The projection is built from the manager's stored permission result, so setResult must
        // have run first.
        this.screenRecorder.setMediaProjection(m.getProjectionManager(), m.getResultCode(), m.getResultData());
        this.screenRecorder.setListener(this);
        if (MicrophonePermission.hasPermission(m.getContext())) {
            // Volumes are percentages, so a setting of 80 gives a gain of 0.8.
            this.overlayParams = new AudioGains(AppSettings.getInstance().getMicrophoneVolume() / 100.0f, AppSettings.getInstance().getInternalAudioVolume() / 100.0f);
            this.overlayRenderer = new AudioEncoder(this.muxer, this.overlayParams);
            this.overlayRenderer.setSilenceListener(new AudioEncoder.SilenceListener() {
                @Override
                public void onSilence() {
                    // The dialog is posted to the main handler rather than shown from within the
                    // encoder's callback.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            new MicUnavailableDialog(AppContext.getInstance().getContext()).show();
                        }
                    });
                }
            });
            pendingCount.incrementAndGet();
            this.overlayRenderer.setAudioSource(AppSettings.getInstance().getAudioSource());
            // The video encoder's projection is shared with the audio encoder only on API 29 and
            // above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                this.overlayRenderer.setMediaProjection(this.screenRecorder.getMediaProjection());
            }
            this.overlayRenderer.setListener(this);
        }
    }

    @Override
    public void pauseRecording() {
        if (overlayRenderer != null && overlayParams != null) {
            overlayParams.setMicGain(AppSettings.getInstance().getMicrophoneVolume() / 100.0F);
            overlayParams.setInternalGain(AppSettings.getInstance().getInternalAudioVolume() / 100.0F);
            overlayRenderer.setAudioSource(AppSettings.getInstance().getAudioSource());
        }
    }

    @Override
    public void resumeRecording() {
        if (screenRecorder != null) {
            screenRecorder.updateCrop(screenRecorder.getConfig());
        }
    }

    @Override
    public void release() {
        if (muxer != null) {
            muxer.pauseRecording();
        }
    }

    @Override
    public void startRecording() throws IOException {
        if (muxer != null) {
            muxer.prepare();
        }
    }

    @Override
    public void stopRecording() {
        if (muxer != null) {
            muxer.resumeRecording();
        }
    }

    @Override
    public void cancelRecording() {
        if (muxer != null) {
            muxer.startRecording();
        }
    }

    @Override
    public void finish() {
        if (isPaused()) {
            RecordManager.getInstance().finishStop();
            pendingCount.set(0);
        }
        if (muxer != null) {
            muxer.stopRecording();
            muxer = null;
        }
    }
}
