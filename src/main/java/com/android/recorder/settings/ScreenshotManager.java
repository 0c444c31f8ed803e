/*
 * Takes one screenshot at a time by pointing a MediaProjection virtual display at an ImageReader,
 * then saving the first frame that arrives. startScreenshot hides the overlays, builds the reader
 * and display, and installs a SaveCallback. setImageListener then waits for a frame in two ways at
 * once: an image-available listener, and a 200 ms poll on the main handler. Whichever gets a frame
 * first detaches the listener and passes the Image to ImageSaveTask on a background executor. That
 * task writes the file and, in its finally block, releases the capture and restores the windows.
 * The screenshotRunning flag and the imageReader field are shared between main-thread and
 * background code.
 */
package com.android.recorder.settings;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.AudioManager;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.android.recorder.activity.RecorderResultActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.model.listener.SaveCallback;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

import app.storage.ImageFile;
import app.storage.ScopedFile;
import app.storage.StorageManager2;
import tool.video.screen.recorder.R;

/*
 * 截图管理：通过 MediaProjection 创建虚拟屏幕，由 ImageReader 获取截图图像，
 * 在后台线程中保存为图片文件，完成后还原各种窗口。
 */
public class ScreenshotManager {
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a partly
     * constructed object to another thread.
     */
    private static volatile ScreenshotManager instance = null;     // 单例模式

    private MediaProjection mediaProjection;        // 屏幕投影
    private VirtualDisplay virtualDisplay;        // 虚拟显示屏幕
    private ImageReader imageReader;                // 图片获取工具（进行图片保存等）
    private SaveCallback captureListener;        // 截屏回调，可以在界面进行播放提示
    /**
     * Kept so the poll's retry can call startScreenshot again with the same choice; the value is
     * passed by argument, so the reset inside stopCapture does not lose it.
     */
    private boolean showResultInWindow = false;
    /**
     * Set true by ImageSaveTask on a background thread and cleared by finish, stopCapture and the
     * end of the task; startScreenshot and the listener read it to refuse overlapping work.
     */
    private volatile boolean screenshotRunning = false;

    /**
     * Counts consecutive polls that found no frame; a frame from either path resets it, but
     * stopCapture does not.
     */
    private int emptyQueryCount = 0;     // 查询次数
    private final Runnable queryImageTask = new Runnable() {
        @Override
        public void run() {
            if (imageReader == null) {
                return;
            }
            Image image = null;
            try {
                image = imageReader.acquireLatestImage();       // 获取最新截图
            } catch (Exception e) {
                LogUtil.error("RecorderLog", e);
            }
            if (image == null) {        // 无截图查询
                emptyQueryCount++;
                // Trace at 200 ms per poll: counts 1 to 4 repost, 5 restarts the capture (which
                // posts the poll again), 6 to 9 repost, and 10 gives up after about two seconds of
                // empty polls.
                if (emptyQueryCount >= 10) {                            // 查询达到10次，我们的设置是0.2s查询
                    emptyQueryCount = 0;
                    stopCapture();
                    resetWindows();
                    return;
                }

                if (emptyQueryCount % 5 == 0) {            // 查询5次时，重新初始化截图
                    LogUtil.warn("RecorderLog", "查询5次无截图，重新初始化截图");
                    startScreenshot(showResultInWindow);
                } else {
                    LogUtil.info("RecorderLog", "查询无截图，继续查询");
                    MainHandler.getInstance().postDelayed(this, 200);
                }
            } else {        // 可以获取截图
                emptyQueryCount = 0;
                LogUtil.info("RecorderLog", "查询保存数据");
                // Detaching the listener first stops the listener path from submitting a second
                // save for a later frame.
                imageReader.setOnImageAvailableListener(null, null);
                BackgroundExecutor.getExecutor().execute(new ImageSaveTask(image));
            }
        }
    };
    private final MediaPlayer shutterPlayer;

    public ScreenshotManager() {
        shutterPlayer = new MediaPlayer();
        // Shutter sound uses the ring stream, so its volume follows the ringer setting.
        shutterPlayer.setAudioStreamType(AudioManager.STREAM_RING);
    }


    private void releaseImageReader() {        // 释放截图监听
        if (imageReader != null) {
            try {
                imageReader.close();
            } catch (Exception e) {
                LogUtil.error("RecorderLog", e);
            }
        }
        // Nulled even if close throws, so a pending poll returns at its null check instead of
        // using a closed reader.
        imageReader = null;
    }

    public static ScreenshotManager getInstance() {            // 单例模式
        if (instance == null) {
            synchronized (ScreenshotManager.class) {
                if (instance == null) {
                    instance = new ScreenshotManager();
                }
            }
        }
        return instance;
    }

    private void stopCapture() {        // 停止截图并释放相关资源
        showResultInWindow = false;
        screenshotRunning = false;
        releaseImageReader();
        if (virtualDisplay != null)
            virtualDisplay.release();        // 释放虚拟屏幕

        // The projection may be the one shared from RecordManager.getProjection(), so it is
        // stopped only when RecordManager allows it.
        if (RecordManager.getInstance().shouldStopProjection()) {
            if (mediaProjection != null) mediaProjection.stop();
        }
    }

    /**
     * Requires imageReader to be set, which startScreenshot does just before calling this; a null
     * reader throws here.
     */
    public void setImageListener() {
        LogUtil.info("RecorderLog", "setOnImageAvailableListener");
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                emptyQueryCount = 0;
                // A frame arrived, so the pending poll is cancelled to keep it from acquiring a
                // second image.
                MainHandler.getInstance().removeCallbacks(queryImageTask);        // 移除轮询任务
                Image image = null;
                try {
                    image = imageReader.acquireLatestImage();       // 获取截图
                } catch (Exception e) {
                    LogUtil.error("RecorderLog", e);
                }
                if (image != null) {
                    reader.setOnImageAvailableListener(null, null);
                    // A save already in progress wins: this frame is dropped, and the listener
                    // stays detached.
                    if (screenshotRunning) {
                        LogUtil.info("RecorderLog", "onImageAvailable return");
                        return;
                    }
                    // 继续开启ImageSaveTask任务
                    LogUtil.info("RecorderLog", "回调保存数据");
                    BackgroundExecutor.getExecutor().execute(new ImageSaveTask(image));
                }
            }
        }, null);
        MainHandler.getInstance().postDelayed(queryImageTask, 200);        // 200毫秒后开始轮询截图
    }

    public Application getApplication() {
        return AppContext.getInstance().getApplication();        // 返回Application对象
    }

    public void hideWindows() {        // 隐藏窗口
        FloatWindowController.getInstance().hideAllOverlays();
        FloatWindowController.getInstance().removeMainButton(false);
        FloatWindowController.getInstance().removeRecordWindow(false);
    }

    public void playShutterSound() {
        // Stopping and resetting lets a new shot restart the sound from the beginning; any failure
        // to load or play is ignored.
        if (shutterPlayer.isPlaying()) {
            shutterPlayer.stop();
        }
        AssetFileDescriptor afd = getApplication().getResources().openRawResourceFd(R.raw.screenshot_sound);
        if (afd == null) {
            return;
        }

        try {
            shutterPlayer.reset();
            shutterPlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
            shutterPlayer.prepare();
            shutterPlayer.start();
            afd.close();
        } catch (Exception e) {
            // 提示音播放失败时忽略
        }
    }

    /**
     * Picks the output stream by platform: on Android R and later through ImageFile, whose
     * MediaStore row ImageSaveTask inserts first; below R through a plain file for internal
     * storage, or else a DocumentFile content URI. With no stream it returns silently, so
     * onSuccess never fires, although ImageSaveTask still calls finish.
     */
    public void saveBitmap(Bitmap bitmap, final ScopedFile file) {
        OutputStream fos = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                fos = new ImageFile(file.getPath()).openOutputStream();
            } else if (file.isInternal()) {
                fos = new FileOutputStream(file.getFile());
            } else {
                androidx.documentfile.provider.DocumentFile documentFile = file.getDocumentFile();
                if (documentFile != null) {
                    fos = getApplication().getContentResolver().openOutputStream(documentFile.getUri());
                }
            }

            if (fos == null) {
                return;
            }

            // Compresses at quality 100; the stream is closed before scanning so the scanner sees
            // complete data.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);

            fos.flush();
            fos.close();

            //更新到相册
            MediaScannerConnection.scanFile(getApplication(), new String[]{file.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    if (captureListener != null) {
                        // onSuccess is reached only after the media scan completes, so the file is
                        // in the gallery before the result UI appears.
                        captureListener.onSuccess(file.getAbsolutePath());
                    }
                }
            });
        } catch (Exception e) {
            if (LogUtil.debugEnabled) {
                LogUtil.info("RecorderLog", "截图报错");
                e.printStackTrace();
            }
        }
    }


    public void startCapture() {
        // Shows the result in the float window when RecordManager reports recording is supported
        // on this device, otherwise through showResult.
        startScreenshot(RecordManager.getInstance().isRecordSupportedIn(getApplication()));
    }

    public void startScreenshot(boolean showResultInWindow) {

        // A save still running rejects the request with a toast and posts no poll.
        if (screenshotRunning) {
            LogUtil.info("RecorderLog", "isRunningScreenshotTask = " + screenshotRunning);
            ToastUtils.show(getApplication(), R.string.screenshot_in_progress);
            return;
        }

        // Tears down any earlier reader, display and projection before building new ones; this
        // also clears showResultInWindow, so the argument is stored afterwards.
        stopCapture();
        this.showResultInWindow = showResultInWindow;
        // Final copy for the anonymous callback, which may run after the field has been reset.
        final boolean resultInWindow = showResultInWindow;
        int startResult = RecordManager.getInstance().getResultCode();        // 录屏授权结果码
        Intent data = RecordManager.getInstance().getResultData();            // 录屏授权数据

        try {
            hideWindows();
            releaseImageReader();

            // 优先复用已有的 MediaProjection，否则通过授权数据创建
            mediaProjection = RecordManager.getInstance().getProjection() != null ? RecordManager.getInstance().getProjection() : RecordManager.getInstance().getProjectionManager().getMediaProjection(startResult, data);

            // 水平/垂直布局，image宽高
            boolean landscape = ScreenUtils.getScreenWidth(AppContext.getInstance().getApplication()) > ScreenUtils.getScreenHeight(AppContext.getInstance().getApplication());
            // Width is always the long side and height the short side; the reader is laid out to
            // match the current orientation. For example, a 1080 by 2340 screen in portrait gives
            // a reader 1080 wide and 2340 high.
            int width = Math.max(ScreenSize.getShortSide(), ScreenSize.getLongSide());
            int height = Math.min(ScreenSize.getShortSide(), ScreenSize.getLongSide());

            // Two buffered images let acquireLatestImage drop an older frame and return the newest
            // one.
            imageReader = ImageReader.newInstance(landscape ? width : height, landscape ? height : width, PixelFormat.RGBA_8888, 2);
            // The virtual display renders into the reader's surface at the screen density, so its
            // frames become Images in the reader.
            virtualDisplay = mediaProjection.createVirtualDisplay("AppScreenshot", landscape ? width : height, landscape ? height : width, ScreenSize.getDensityDpi(), DisplayManager.VIRTUAL_DISPLAY_FLAG_PRESENTATION, imageReader.getSurface(), null, null);

            captureListener = new SaveCallback() {
                @Override
                public void finish() {
                    // finish is called from the background save thread, so restoring the windows
                    // is posted to the main handler.
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            resetWindows();
                        }
                    });
                    screenshotRunning = false;        // 结束截图
                }

                @Override
                public void onSuccess(String path) {
                    // Runs in the scan-completion callback, off the main thread; the record is
                    // added there and only the UI work is posted.
                    final RecorderFile file = MediaStoreHelper.getInstance().addImageFile(ScreenshotManager.this.getApplication(), path);
                    MainHandler.getInstance().post(new Runnable() {
                        @Override
                        public void run() {
                            if (AppSettings.getInstance().isScreenshotSoundEnabled()) {        // 截图提示音
                                playShutterSound();
                            }

                            if (resultInWindow) {
                                FloatWindowController.getInstance().showScreenShotAnimation(file);
                            } else {
                                showResult(file);        // 显示截图结果
                            }
                        }
                    });
                }

                @Override
                public void release() {
                    // Called by ImageSaveTask before finish, so the reader and display are
                    // released before the windows come back.
                    stopCapture();
                }
            };
            setImageListener();
        } catch (Exception e) {
            if (LogUtil.debugEnabled) {
                LogUtil.info("RecorderLog", "截屏出错");
                LogUtil.error("RecorderLog", e);
            }
            // Any setup failure, such as a missing projection, restores the overlays that
            // hideWindows removed.
            resetWindows();
        }
    }


    /**
     * Reverses hideWindows.
     */
    public void resetWindows() {
        FloatWindowController.getInstance().refreshWindows();
        FloatWindowController.getInstance().showButtons();
        FloatWindowController.getInstance().showBottomButton();
    }

    public void showResult(RecorderFile file) {
        // Does nothing unless the pop-up setting is enabled; it opens RecorderResultActivity only
        // when no result window exists, and otherwise reuses that window.
        if (AppSettings.getInstance().isPopUp()) {
            LogUtil.info("RecorderLog", "显示图片截取结果");
            if (FloatWindowController.getInstance().getResultWindow() == null) {
                RecorderResultActivity.start(getApplication(), 1, file.getPath(), false);
            } else {
                FloatWindowController.getInstance().showResult(file);
            }
        }
    }


    // 截图保存核心类
    private class ImageSaveTask implements Runnable {
        /**
         * Owned by this task and closed in its finally block, whether saving succeeds or fails.
         */
        private final Image image;

        ImageSaveTask(Image image) {
            this.image = image;
        }

        @Override
        public void run() {
            // Marks a save in progress so that startScreenshot and the listener refuse new work
            // until finish or the end of run clears it.
            screenshotRunning = true;

            try {
                final Image.Plane[] planes = image.getPlanes();        // 截取图像数据
                if (planes.length > 0) {
                    final int width = image.getWidth();
                    final int height = image.getHeight();
                    final ByteBuffer buffer = planes[0].getBuffer();
                    int pixelStride = planes[0].getPixelStride();

                    // Bitmap.Config.ARGB_8888：每个像素4字节，共32位，保存方式：Alpha:Red:Green:Blue（透明度、红、绿、蓝）；
                    Bitmap bitmap = Bitmap.createBitmap((planes[0].getRowStride() - pixelStride * width) / pixelStride + width, height, Bitmap.Config.ARGB_8888);
                    bitmap.copyPixelsFromBuffer(buffer);        // 获取数据后保存到bitmap
                    // Crops the padding columns away, leaving exactly width by height pixels.
                    Bitmap realBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height);

                    // Names have one-second resolution, so two shots in the same second map to the
                    // same path.
                    final String filename = TimeFormat.format(System.currentTimeMillis(), "yyyyMMdd_HHmmss") + ".png";

                    String filePath = StoragePaths.getScreenshotDirectory() + "/" + filename;
                    final ScopedFile file = new ScopedFile(filePath);

                    // An existing file is not created again; saveBitmap writes over it.
                    if (!file.exists()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            // 写入相对路径与显示名称
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.RELATIVE_PATH, StorageManager2.getInstance().getFolderName() + "/Screenshot");
                            values.put(MediaStore.Images.Media.DISPLAY_NAME, filename);
                            // A failed MediaStore insert or file creation returns early, but the
                            // finally block still releases the capture and calls finish.
                            if (new ImageFile(filePath).insert(values) == null) {
                                return;
                            }
                        } else if (!file.create(false)) {
                            return;
                        }
                    }
                    saveBitmap(realBitmap, file);        // 保存然后扫描一遍
                } else {
                    LogUtil.warn("RecorderLog", "截图无数据");
                }
            } catch (Exception e) {
                LogUtil.info("RecorderLog", "保存截图-过程中报错");
                LogUtil.error("RecorderLog", e);
            } finally {
                // Cleanup order: close the frame, drop the reader, stop capture through release,
                // then restore the windows through finish.
                if (image != null) {
                    image.close();        // 关闭图像
                }

                releaseImageReader();        // 释放监听
                if (captureListener != null) {
                    captureListener.release();        // 释放捕获事件
                }

                if (captureListener != null) {        // 执行捕获结束事件
                    captureListener.finish();
                }
            }
            // Reached only when the try block does not return early; finish has already cleared
            // the flag in either case.
            screenshotRunning = false;
        }
    }
}
