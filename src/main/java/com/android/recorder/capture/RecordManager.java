/*
 * Coordinates one screen recording for the whole app. It holds the screen-capture permission
 * result, creates the output file and a recorder engine, tracks the state in one int, and pushes
 * state and elapsed-time changes to registered listeners. Starting takes two calls: startRecording
 * creates, prepares and starts the engine, then startCapture starts it and moves to recording. The
 * timer begins only when the engine calls onFinished. Stopping is also split:
 * stopRecordingInternal saves the reason and asks the engine to finish, and SurfaceRecordEngine
 * later calls finishStop, which scans the file, returns to idle and notifies listeners.
 */
package com.android.recorder.capture;

import android.app.Activity;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.widget.Toast;

import prisario.util.permission.OverlayPermission;
import app.storage.ScopedFile;
import app.storage.StorageManager2;
import app.storage.VideoFile;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.sensor.ShakeDetector;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.TimeFormat;
import com.android.recorder.settings.FileUtils;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.settings.StoragePaths;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;
import com.lb.library.CollectionUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

/**
 * Serves as the shake detector's listener and as the engine's callback; the engine's onFinished is
 * what starts the timer.
 */
public class RecordManager implements ShakeDetector.OnShakeListener, BaseRecorder.RecordListener {
    private static volatile RecordManager instance;

    /**
     * Set once by initProjectionManager from a Service and cleared by releaseProjectionManager;
     * while it is null, requestPermission and startRecording return without doing anything.
     */
    private MediaProjectionManager projectionManager;
    /**
     * Replaced on each successful startRecording and never cleared on stop, so after a stop it
     * still holds the finished engine; an early return in startRecording also leaves the earlier
     * engine in place.
     */
    private BaseRecorder engine;

    /**
     * Result of the screen-capture request, stored by setResult; SurfaceRecordEngine.prepare
     * builds its MediaProjection from these two values.
     */
    private int resultCode = 0;
    private Intent resultData = null;

    /**
     * Path and timestamp name of the current file; outputPath goes to MediaStoreHelper at start
     * and to the media scan at finish.
     */
    private String outputPath;
    private String fileName;

    // 0 空闲, 1 录制中, 2 暂停, 3 出错
    private int state = 0;
    /**
     * Text handed to listeners, rewritten on each tick and reset to 00:00 on start and on finish.
     */
    private String elapsedText = "00:00";

    private boolean micMuted = false;
    /**
     * Set by finishRecording when a non-error stop asked for a restart; callers read it through
     * isRestartPending and reset it through setRestartPending.
     */
    private boolean restartPending = false;
    /**
     * When 0, startCapture refuses to start unless the screen-off recorder setting is on.
     */
    private int recordSource = 1;

    /**
     * Starts from the overlay permission at construction. isRecordSupported turns it false for
     * good once the permission is gone, and only setRecordSupported can make it true again.
     */
    private boolean recordSupported = OverlayPermission.canDrawOverlays(getContext());

    /**
     * Timer tick on the main handler. Each run first reposts itself aligned to a whole second,
     * then rounds the engine's elapsed milliseconds to seconds for the text, so 59,600 ms counts
     * as 60 seconds. A run while idle or paused returns before reposting, which ends the chain.
     */
    private final Runnable tickRunnable = new Runnable() {

        @Override
        public void run() {

            if (isIdle()) {
                return;
            }

            if (isPaused()) {
                return;
            }
            long mElapsed;
            if (engine == null) {
                mElapsed = 0;
            } else {
                mElapsed = engine.getElapsedTime();
            }
            if (LogUtil.debugEnabled) LogUtil.debug("WanKaiLog", "当前录制时间 毫秒 = " + mElapsed);
            // The repost happens before the auto-stop check, which is why the check below must
            // remove this pending post when the limit is reached.
            scheduleTick(mElapsed);
            long mSeconds = Math.round(mElapsed / 1000.0f);
            elapsedText = SystemUtils.formatDuration(mSeconds);

            if (CollectionUtils.size(listeners) > 0) {
                for (RecordStateListener listener : listeners) {
                    listener.onTimeChanged(elapsedText);
                }
            }

            // With a 30-second limit, a tick at 29,600 ms rounds to 30 and stops the recording;
            // the limit is off while autoStopSeconds is -1 or 0.
            if (autoStopSeconds > 0 && mSeconds >= autoStopSeconds) {
                MainHandler.getInstance().removeCallbacks(this);
                RecordManager.getInstance().stopRecordingWithTip(getContext().getString(R.string.record_video_tip));
            }

        }
    };

    /**
     * Registered in startCapture only when the shake-stop setting is on, and unregistered after a
     * shake.
     */
    private final ShakeDetector shakeDetector = new ShakeDetector(getContext());
    /**
     * True when the current stop came from a shake; passed to the media scan and cleared on each
     * start.
     */
    private boolean shakeStop = false;

    /**
     * Crop position and scale, read by SurfaceRecordEngine.prepare and passed to the encoder
     * config together with the screen orientation.
     */
    private float pointX = 0;
    private float pointY = 0;
    private float scaleX = 0;
    private float scaleY = 0;
    /**
     * Auto-stop limit in whole seconds, checked on each tick; every stop request that gets past
     * the too-short guard resets it to -1.
     */
    private long autoStopSeconds = -1;

    /**
     * Saved by stopRecordingInternal so that finishStop, which runs later with no arguments, can
     * pass them on.
     */
    private String stopReason;
    private boolean stopWithRestart;

    /**
     * Notified in insertion order; addListener skips null and duplicates.
     */
    private final List<RecordStateListener> listeners = new ArrayList<>();
    private final Vibrator vibrator;

    private RecordManager() {
        shakeDetector.setOnShakeListener(this);
        vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Double-checked locking; the volatile field ensures that a thread seeing a non-null instance
     * sees it fully constructed.
     */
    public static RecordManager getInstance() {
        if (instance == null) {
            synchronized (RecordManager.class) {
                if (instance == null) {
                    instance = new RecordManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true only while the flag is set and the overlay permission still holds; losing the
     * permission clears the flag, so later calls return false without rechecking.
     */
    public boolean isRecordSupported() {
        if (recordSupported) {
            if (!OverlayPermission.canDrawOverlays(getContext())) {
                recordSupported = false;
            } else {
                return true;
            }
        }
        return false;
    }


    /**
     * Same check as isRecordSupported, made against the app context.
     */
    public boolean isRecordSupportedIn(Context context) {
        if (recordSupported) {
            if (!OverlayPermission.canDrawOverlays(getContext())) {
                recordSupported = false;
            } else {
                return true;
            }
        }
        return false;
    }

    public void initProjectionManager(Service service) {
        if (projectionManager == null) {
            projectionManager = (MediaProjectionManager) service.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
    }

    public void addListener(RecordStateListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(RecordStateListener listener) {
        if (listener != null) {
            listeners.remove(listener);
        }
    }

    public boolean isErrorState() {
        return state == 3;
    }

    public boolean isIdle() {
        return state == 0;
    }

    public boolean isMicMuted() {
        return micMuted;
    }

    public boolean isPaused() {
        return state == 2;
    }


    public boolean isRecording() {
        return state == 1;
    }

    public boolean isRestartPending() {
        return restartPending;
    }

    /**
     * While not idle, asks the engine to reapply settings; for SurfaceRecordEngine, pauseRecording
     * reapplies the audio volumes and source and does not pause.
     */
    public void updateOverlay() {
        if (isIdle()) {
            return;
        }
        if (engine != null) {
            engine.pauseRecording();
        }
    }

    /**
     * For SurfaceRecordEngine, resumeRecording reapplies the crop from the video encoder's config;
     * any exception is swallowed.
     */
    public void refreshEngine() {
        try {
            if (engine != null) {
                engine.resumeRecording();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Pauses only when the engine is ready, the device runs API 24 or newer with recording mode 0,
     * and the state is recording; for SurfaceRecordEngine, release pauses the muxer.
     */
    public void pause() {
        // Not ready means there is no engine or the engine reports isPaused; failIfNotReady has
        // then already moved to the error state and requested a stop.
        if (failIfNotReady()) {
            return;
        }
        if (!canRecordNow()) {
            return;
        }
        if (isRecording()) {
            try {
                engine.release();
                // The state is set before the service call and the listener callbacks. Because
                // exceptions are swallowed, a failure after this line leaves the state at paused.
                state = 2;
                RecordService.startRecordService();
                engine.markPaused();
                // Removing the pending tick freezes the timer; resume restarts it.
                MainHandler.getInstance().removeCallbacks(tickRunnable);
                if (CollectionUtils.size(listeners) > 0) {
                    for (RecordStateListener listener : listeners) {
                        listener.onRecordPaused();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Works only while idle. The system answers through the activity's result for requestCode, and
     * that data must reach setResult before startRecording, because the engine's prepare builds
     * the projection from it.
     */
    public void requestPermission(Activity activity, int requestCode) {
        if (isIdle()) {
            if (getProjectionManager() == null) {
                return;
            }
            Intent captureIntent = getProjectionManager().createScreenCaptureIntent();
            // If no activity resolves the capture intent, a toast is shown instead.
            if (activity.getPackageManager().resolveActivity(captureIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                activity.startActivityForResult(captureIntent, requestCode);
                LogUtil.debug("WanKaiLog", "申请录制权限");
            } else {
                Toast.makeText(activity, R.string.can_not_record_tip, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void releaseProjectionManager() {
        projectionManager = null;
    }

    /**
     * Mirror of pause under the same checks, and only from paused; for SurfaceRecordEngine,
     * stopRecording resumes the muxer.
     */
    public void resume() {
        if (failIfNotReady()) {
            return;
        }
        if (!canRecordNow()) {
            return;
        }
        if (isPaused()) {
            try {
                engine.stopRecording();
                state = 1;
                RecordService.startRecordService();
                engine.markResumed();
                // Restarts the timer from the engine's elapsed time, so at 4,300 ms the first tick
                // fires 700 ms later, on a whole second.
                scheduleTick(engine.getElapsedTime());
                if (CollectionUtils.size(listeners) > 0) {
                    for (RecordStateListener listener : listeners) {
                        listener.onRecordResumed();
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void setPointY(float pointY) {
        this.pointY = pointY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setRecordSupported(boolean recordSupported) {
        this.recordSupported = recordSupported;
    }

    /**
     * A positive value stops the recording on the tick that reaches it.
     */
    public void setAutoStopSeconds(long autoStopSeconds) {
        this.autoStopSeconds = autoStopSeconds;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setMicMuted(boolean muted) {
        this.micMuted = muted;
    }

    public void setResult(int resultCode, Intent resultData) {
        this.resultCode = resultCode;
        this.resultData = resultData;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    /**
     * Engine callback; for SurfaceRecordEngine it comes from the muxer's finished listener. It
     * starts the engine timing and posts the first tick at once, and it is the only place in this
     * class where the tick chain starts from idle.
     */
    @Override
    public void onFinished() {
        LogUtil.debug("WanKaiLog", "开始计时-方式二");
        if (engine != null) {
            engine.markStarted();
        }
        MainHandler.getInstance().post(tickRunnable);
    }

    public void setRecordSource(int source) {
        this.recordSource = source;
    }

    /**
     * Ignored when idle. Otherwise it vibrates, marks the stop as shake-triggered so the scan
     * receives that flag, requests a stop, and unregisters the detector.
     */
    @Override
    public void onShake() {
        if (isIdle()) {
            return;
        }

        vibrate();
        shakeStop = true;
        stopRecordingWithTip(getContext().getString(R.string.record_video_tip));
        shakeDetector.unregister();
    }

    public void setRestartPending(boolean restartPending) {
        this.restartPending = restartPending;
    }

    public void setPointX(float pointX) {
        this.pointX = pointX;
    }

    /**
     * First half of a start. The file is named yyyyMMdd_HHmmss.mp4 from the current time and
     * placed in the record directory. The method makes sure the file exists, then creates,
     * prepares and starts the engine with this class as its callback. It returns silently when
     * there is no projection manager or the file cannot be made.
     */
    public void startRecording() throws IOException {
        if (getProjectionManager() == null) {
            return;
        }
        fileName = TimeFormat.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
        String outfile = fileName + ".mp4";
        outputPath = StoragePaths.getRecordVideoDirectory()
                + File.separator + outfile;

        int[] dims = RecordSettings.computeRecordSize();
        ScopedFile scopedFile = new ScopedFile(outputPath);
        // An existing file of the same name, as when two starts fall in the same second, is reused
        // as it is.
        boolean fileReady = scopedFile.exists();

        if (!fileReady) {
            // On API 30 and above, the file is made as a MediaStore row under the storage folder's
            // RecordeVideo directory, and a non-null URI from the insert counts as success.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                ContentValues cv = new ContentValues();
                cv.put(MediaStore.MediaColumns.RELATIVE_PATH, StorageManager2.getInstance().getFolderName() + "/" + "RecordeVideo");
                cv.put(MediaStore.MediaColumns.DISPLAY_NAME, outfile);
                cv.put(MediaStore.MediaColumns.MIME_TYPE, "video/mp4");
                cv.put(MediaStore.MediaColumns.WIDTH, dims[0]);
                cv.put(MediaStore.MediaColumns.HEIGHT, dims[1]);
                VideoFile out = new VideoFile(outputPath);
                String insertedUri = out.insert(cv);
                fileReady = (insertedUri != null);
            } else {
                fileReady = scopedFile.create(false);
            }
        }
        if (!fileReady) {
            return;
        }

        // API 26 and above use SurfaceRecordEngine, which receives the path string; older versions
        // use ScreenRecorder with the ScopedFile.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            engine = new SurfaceRecordEngine(scopedFile.getPath(), dims[0], dims[1]);
        } else {
            engine = new ScreenRecorder(scopedFile, dims[0], dims[1]);
        }

        engine.prepare();
        engine.setCallback(this);
        engine.startRecording();
    }

    /**
     * Second half of a start, run after startRecording; it does nothing while already recording.
     */
    public void startCapture() {
        if (state == 1) {
            return;
        }
        // Record source 0 is allowed only with the screen-off recorder setting. Otherwise it moves
        // to error and stops, finishing at once when there is no engine to call back.
        if (getRecordSource() == 0 && !AppSettings.getInstance().isScreenOffRecorder()) {
            state = 3;
            stopRecordingWithTip("");
            if (engine == null) {
                finishStop();
            }
            return;
        }
        if (failIfNotReady()) {
            return;
        }
        try {
            // The file is announced to MediaStoreHelper before the engine starts.
            MediaStoreHelper.getInstance().onMediaChanged(outputPath, fileName);

            // For SurfaceRecordEngine, cancelRecording is what starts the muxer.
            engine.cancelRecording();
            state = 1;
            shakeStop = false;
            if (AppSettings.getInstance().isShakeStop()) {
                shakeDetector.register();
            }
            if (CollectionUtils.size(listeners) > 0) {
                for (RecordStateListener listener : listeners) {
                    listener.onRecordStarted();
                }
            }
            RecordService.startRecordService();
            // The timer text is reset and sent to listeners, but ticking waits for onFinished.
            elapsedText = "00:00";
            if (CollectionUtils.size(listeners) > 0) {
                for (RecordStateListener listener : listeners) {
                    listener.onTimeChanged(elapsedText);
                }
            }
            LogUtil.debug("WanKaiLog", "开始计时-方式一");
            if (!AppSettings.getInstance().isHideWindow()) {
                FloatWindowController.getInstance().refreshAll();
            }
        } catch (Exception e) {
            if (LogUtil.debugEnabled) {
                LogUtil.debug("WanKaiLog", "开始录制时发生错误");
                e.printStackTrace();
            }
            state = 3;
            stopRecordingWithTip("");
        }
    }


    /**
     * Both wrappers pass false for restart, so within this class only a direct
     * stopRecordingInternal call can request a restart.
     */
    public void stopRecording() {
        stopRecordingInternal("", false);
    }

    public void stopRecordingWithTip(String msg) {
        stopRecordingInternal(msg, false);
    }

    /**
     * Refuses to stop a non-error recording under 1,000 ms, including when there is no engine,
     * because the elapsed time then counts as 0. Otherwise it clears the auto-stop limit, saves
     * the reason and restart flag, and asks the engine to finish. SurfaceRecordEngine then calls
     * finishStop, at once if it is not ready, or after its encoders are released.
     */
    public void stopRecordingInternal(String msg, boolean restart) {
        if (isTooShort()) {
            LogUtil.debug("WanKaiLog", "录制时间小于1s不允许停止");
            return;
        }
        autoStopSeconds = -1;
        stopReason = msg;
        stopWithRestart = restart;
        // The reason is saved even when idle, but with nothing running no finish is requested.
        if (isIdle()) {
            return;
        }
        if (engine != null) {
            engine.finish();
        }
    }

    public void finishStop() {
        finishRecording(stopReason, stopWithRestart);
    }

    /**
     * True when idle, or when the engine reports isRecording; for SurfaceRecordEngine that means
     * an audio encoder was created.
     */
    public boolean isEngineActive() {
        return isIdle() || (engine != null && engine.isRecording());
    }

    /**
     * Scans the file with an error flag taken from the state and with the shake flag; a restart is
     * recorded only for a non-error stop.
     */
    public void finishRecording(String reason, boolean restart) {
        if (isErrorState()) {
            FileUtils.scanMediaFile(getContext(), outputPath, true, shakeStop);
        } else {
            FileUtils.scanMediaFile(getContext(), outputPath, false, shakeStop);
            if (restart) {
                setRestartPending(true);
            }
        }

        if (engine != null) {
            engine.resetTiming();
        }
        MainHandler.getInstance().removeCallbacks(tickRunnable);
        elapsedText = "00:00";
        // Idle is set before the listeners run, so they see the stopped state; the service and
        // float windows are refreshed last.
        state = 0;
        if (CollectionUtils.size(listeners) > 0) {
            for (RecordStateListener listener : listeners) {
                listener.onRecordStopped(reason);
            }
        }
        RecordService.startRecordService();
        FloatWindowController.getInstance().refreshAll();
    }

    public void vibrate() {
        vibrator.vibrate(100);
    }

    // 对齐到下一个整秒再刷新计时
    private void scheduleTick(long mElapsed) {
        // The delay is 1000 minus the offset from the nearest whole second. At 2,300 ms the offset
        // is 300 and the delay 700, landing on 3,000; at 2,700 ms the offset is -300 and the delay
        // 1,300, landing on 4,000.
        long mSeconds = Math.round(mElapsed / 1000.0f);
        MainHandler.getInstance().postDelayed(tickRunnable, 1000 - (mElapsed - mSeconds * 1000));
    }

    /**
     * Never too short in the error state; otherwise it means under 1,000 ms of engine time, with a
     * missing engine counting as 0.
     */
    private boolean isTooShort() {
        if (isErrorState()) {
            return false;
        }
        long mElapsed = engine == null ? 0 : engine.getElapsedTime();
        return mElapsed < 1000;
    }

    /**
     * The error state is set before stopping so isTooShort lets the stop through; with no engine,
     * nothing else would call finishStop, so it is called here.
     */
    private boolean failIfNotReady() {
        boolean bad = engine == null || engine.isPaused();
        if (bad) {
            state = 3;
            stopRecordingWithTip("");
            if (engine == null) {
                finishStop();
            }
        }
        return bad;
    }

    /**
     * Pause and resume act only on API 24 or newer and with recording mode 0.
     */
    public boolean canRecordNow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                && AppSettings.getInstance().getRecordingMode() == 0;
    }

    public float getPointY() { return pointY; }
    public Context getContext() { return AppContext.getInstance().getContext(); }
    public float getScaleX() { return scaleX; }
    public float getPointX() { return pointX; }
    public int getState() { return state; }
    public String getOutputPath() { return outputPath; }
    public MediaProjectionManager getProjectionManager() { return projectionManager; }
    public String getElapsedText() { return elapsedText; }
    public int getResultCode() { return resultCode; }
    public Intent getResultData() { return resultData; }
    public float getScaleY() { return scaleY; }
    public int getRecordSource() { return recordSource; }
    /**
     * The engine's projection, or null when there is no engine.
     */
    public MediaProjection getProjection() {
        return engine == null ? null : engine.getMediaProjection2();
    }

    /**
     * A screenshot's projection is stopped afterwards only when no recording shares it.
     */
    public boolean shouldStopProjection() {
        return isIdle();
    }


    /**
     * onRecordStopped receives the saved stop reason, which is empty for stops requested without a
     * tip.
     */
    public interface RecordStateListener {
        void onTimeChanged(String elapsedTimeText);
        void onRecordStarted();
        void onRecordResumed();
        void onRecordPaused();
        void onRecordStopped(String reason);
    }

}
