/*
 * Lets the user pick a time range from one or more local videos, previews it on a SurfaceView and
 * exports the range from the first video with an ffmpeg cut command. The caller passes a path
 * list, an output path and a total duration through the Intent. A background task then reads each
 * clip's duration into mDurationList and feeds thumbnails to the trim view. Playback treats the
 * clips as one timeline: mPlayTotalTime is the current clip's start offset, and seekTo maps a
 * global position to a clip and a local offset. Playback starts only once four flags (surface,
 * video size, prepared, resumed) are all set, and CustomHandler polls the position every 40 ms to
 * loop the selected range.
 */
package com.prisario.ffmpegtrimlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.prisario.ffmpegtrimlib.R;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;
import com.prisario.ffmpegtrimlib.util.ExecutorFactory;
import com.prisario.ffmpegtrimlib.util.FfmpegUtil;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.prisario.ffmpegtrimlib.view.dialog.MergePopWindow;
import com.lb.library.ClickGuard;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;
import com.lb.library.StatusBarUtil;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import app.ui.language.FreestyleOperationListener;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 裁剪视频 Activity
 */
public class TrimActivity extends AppCompatActivity implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener, View.OnClickListener {
    //刷新播放进度
    public static final int MESSAGE_REFRESH_PROGRESS = 0X01;
    //待合并视频址列表
    public static final String ORIGIN_PATH_LIST = "origin_path_list";

    //视频合并的路径
    public static final String RESULT_PATH = "result_path";
    //视频时长
    public static final String ORIGIN_TOTAL_TIME = "origin_total_time";

    /**
     * These values are stored in mSeekToFlag; startPlay and seekTo act on the flag and then set it
     * back to FLAG_INVALID.
     */
    public static final int FLAG_INVALID = 0;  //0-无状态
    public static final int FLAG_SEEK_TO = 1;  //1-执行seekTo并播放
    public static final int FLAG_RESET = 2;  //2-执行恢复（到恢复点seekTo并暂停）

    protected Toolbar toolbar;
    protected View mContent;

    protected VideoTrimView mVideoTrimView;
    protected VTCustomSeekbar mCustomSeekbar;
    protected ImageView ivPlayer;
    protected View mSaveButton;


    //SurfaceView相关
    protected int surfaceWidth,surfaceHeight; //SurfaceView布局宽高
    protected SurfaceHolder surfaceHolder;
    protected SurfaceView surfaceView;
    /**
     * startPlay starts the player only when this flag, isVideoSizeMeasured, isMediaPrepared and
     * isResume are all true. Each flag is set by its own callback, so playback begins when the
     * last of them arrives.
     */
    protected boolean isSurfaceCreated;//surface是否已创建
    protected boolean isVideoSizeMeasured;
    protected boolean isMediaPrepared;
    /**
     * Drives the 40 ms progress polling loop; startPlay posts to it and pausePlay removes its
     * pending messages.
     */
    protected final CustomHandler mSeekHandler = new CustomHandler(TrimActivity.this);
    /**
     * Video width and height adjusted to the display by FfmpegUtil.resetVideoXY; null until the
     * first video size callback with non-zero dimensions.
     */
    protected int[] resetXY;

    /**
     * Reassigned for each clip by the background loader and also released in onDestroy, so every
     * use goes through mRetrieverLock.
     */
    protected MediaMetadataRetriever mediaMetadataRetriever;
    private final Object mRetrieverLock = new Object();
    /**
     * Combined length of all clips as supplied by the caller; it sets the trim view and seekbar
     * range and scales the thumbnail count.
     */
    protected long mTotalTime;

    protected final ArrayList<String> mOriginalPathList = new ArrayList<>();  //原始路径
    /**
     * Filled on the background thread in the same order as mOriginalPathList, with 0 for clips
     * whose duration cannot be read. Export is refused until both lists have the same size.
     */
    protected final List<Long> mDurationList = new ArrayList<>();  //视频时长list

    protected MediaPlayer mMediaPlayer;//当前播放的MediaPlayer
    protected boolean isSaveSuccessful = false;
    protected boolean isDestroy = false;
    protected int mCurrentPlayIndex = 0;
    /**
     * Position on the combined timeline where the current clip begins, e.g. 5000 when the second
     * clip follows a 5000 ms first clip; added to the player's local position to get the global
     * one.
     */
    protected long mPlayTotalTime = 0;
    /**
     * Clip-local seek target kept while the player is still preparing; startPlay applies it for
     * FLAG_SEEK_TO and FLAG_RESET.
     */
    protected int mSeekProgress = 0;
    protected boolean isResume;
    /**
     * Holds one of the FLAG_* constants and tells startPlay whether to seek after starting, or to
     * start, pause and seek.
     */
    protected int mSeekToFlag = 0;

    protected String mResultPath;
    protected MergePopWindow mMergePopWindow;
    /**
     * Set by cancelOperation so that setOperationError skips its failure toast; cleared again
     * before each export.
     */
    protected boolean isCancelOperation = false;

    /**
     * Wraps a single path in a one-element list so both overloads produce the same extras that
     * initData reads.
     */
    public static Intent getTrimIntent(Context context, String singleVideoPath, String resultPath, long totalTime) {
        Intent intent = new Intent(context, TrimActivity.class);
        final ArrayList<String> originPathList = new ArrayList<>();
        originPathList.add(singleVideoPath);
        intent.putStringArrayListExtra(ORIGIN_PATH_LIST, originPathList);
        intent.putExtra(RESULT_PATH, resultPath);
        intent.putExtra(ORIGIN_TOTAL_TIME , totalTime);
        return intent;
    }

    public static Intent getTrimIntent(Context context, ArrayList<String> originPathList, String resultPath, long totalTime) {
        Intent intent = new Intent(context, TrimActivity.class);
        intent.putStringArrayListExtra(ORIGIN_PATH_LIST, originPathList);
        intent.putExtra(RESULT_PATH, resultPath);
        intent.putExtra(ORIGIN_TOTAL_TIME , totalTime);
        return intent;
    }

    /**
     * The Activity overloads use startActivityForResult so the caller can read the saved path that
     * onBackPressed returns as the "VideoTrimSavePath" extra.
     */
    public static void openTrim (Activity activity, String singleVideoPath, String resultPath, long totalTime, int requestCode){
        activity.startActivityForResult(getTrimIntent(activity,singleVideoPath,resultPath,totalTime),requestCode);
    }

    public static void openTrim (Activity activity, ArrayList<String> originPathList, String resultPath, long totalTime, int requestCode){
        activity.startActivityForResult(getTrimIntent(activity,originPathList,resultPath,totalTime),requestCode);
    }

    /**
     * Starts without a result request, so the saved path cannot be returned to the caller.
     */
    public static void openTrim (Context context, String singleVideoPath, String resultPath, long totalTime){
        context.startActivity(getTrimIntent(context,singleVideoPath,resultPath,totalTime));
    }

    public static void openTrim (Context context, ArrayList<String> originPathList, String resultPath, long totalTime){
        context.startActivity(getTrimIntent(context,originPathList,resultPath,totalTime));
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(FreestyleOperationListener.wrapContext(newBase));
    }

    /**
     * The order matters: the layout must be set before initView looks up views, and initData must
     * fill the path list before setDataSource and the thumbnail loader read it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FreestyleOperationListener.onCreate(this, savedInstanceState);
        setStatusNavigationBarBlack();
        setContentViewEx();
        mMergePopWindow = new MergePopWindow(this);
        mMergePopWindow.setOnCancelMergeListener(new MergePopWindow.OnOperationListener() {
            @Override
            public void onCancelOperation() {
                cancelOperation();
            }
        });
        initView();
        initData();
        // Opens the first clip at global offset 0; with an empty list the index check in
        // setDataSource makes this a no-op.
        setDataSource(0, 0);
        loadVideoTrimFrame();
        initUI();
    }

    public void setContentViewEx(){
        setContentView(R.layout.vt_activity_trim_layout);
    }

    public void setStatusNavigationBarBlack(){
        StatusBarUtil.setStatusBarColor(this, false, Color.BLACK);
        //设置底部虚拟栏为黑色
        StatusBarUtil.setNavigationBarColor(this, Color.BLACK, false);
    }

    /**
     * Empty hook that subclasses can override; it runs after the views, data, player and thumbnail
     * loader are set up.
     */
    protected void initUI(){}

    protected void initView() {
        mContent = findViewById(R.id.rl_container);
        toolbar = (Toolbar) findViewById(R.id.toolbat);
        toolbar.setTitle(R.string.vt_trim);
        setSupportActionBar(toolbar);
        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mVideoTrimView = (VideoTrimView) findViewById(R.id.video_trim_view);
        if (mVideoTrimView!=null){
            mVideoTrimView.setMode(0);
        }
        mCustomSeekbar = findViewById(R.id.my_seekbar);

        ivPlayer = findViewById(R.id.iv_play);
        ivPlayer.setOnClickListener(this);
        mSaveButton = findViewById(R.id.rl_exprot);
        mSaveButton.setOnClickListener(this);
        surfaceView = findViewById(R.id.surface);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface may be created before or after the player is prepared, so this callback
        // attaches the display, records the surface size for resetVideoSize and retries startPlay.
        surfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {/* empty */}
            @Override public void surfaceCreated(SurfaceHolder surfaceHolder) {
                isSurfaceCreated = true;
                if (mMediaPlayer != null) mMediaPlayer.setDisplay(surfaceHolder);
                surfaceWidth = surfaceView.getWidth();
                surfaceHeight = surfaceView.getHeight();
                resetVideoSize();
                startPlay();
            }
            @Override public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
                isSurfaceCreated = false;
            }
        });
        if (mVideoTrimView!=null){
            // The trim view reports seeks on the combined timeline. Moving the left handle pauses
            // and jumps to the new start, while moving the right handle only pauses.
            mVideoTrimView.setOnSeekToProgressListener(new VideoTrimView.onSeekToProgressListener() {
                @Override
                public void onSeekProgress(long progress) {
                    mSeekToFlag = FLAG_SEEK_TO;
                    seekTo(progress);
                }
                @Override
                public void onLeftProgress(long progress) {
                    LogUtil.debug("TrimDebug","Min progress = "+progress);
                    pausePlay();
                    mSeekToFlag = FLAG_SEEK_TO;
                    seekTo(progress);
                }
                @Override
                public void onRightProgress(long progress) {
                    LogUtil.debug("TrimDebug","Max progress = "+progress);
                    pausePlay();
                }
                @Override
                public void onProgressTouch() {}
                @Override
                public void onProgressStopTouch(long progress) { }
            });
        }
        if (mCustomSeekbar != null) {
            // The seekbar path takes effect when the layout has no trim view, and it seeks to the
            // dragged position both during and after the drag.
            mCustomSeekbar.setOnProgressListener(new VTCustomSeekbar.onProgressListener() {
                @Override
                public void onProgress(long progress) {
                    mSeekToFlag = FLAG_SEEK_TO;
                    seekTo(progress);
                }
                @Override
                public void onStartTrackingTouch() {}
                @Override
                public void onStopTrackingTouch(long progress) {
                    mSeekToFlag = FLAG_SEEK_TO;
                    seekTo(progress);
                }
            });
        }
    }

    protected void initData() {
        if (getIntent() != null) {
            ArrayList<String> temp = getIntent().getStringArrayListExtra(ORIGIN_PATH_LIST);
            if (CollectionUtils.size(temp) > 0) {
                mOriginalPathList.addAll(temp);
            }
            mResultPath = getIntent().getStringExtra(RESULT_PATH);
            mTotalTime = getIntent().getLongExtra(ORIGIN_TOTAL_TIME,0);
        }
        // finish() does not stop onCreate, so the rest of onCreate still runs; setDataSource and
        // the loader see an empty list and do nothing.
        if (CollectionUtils.size(mOriginalPathList) == 0 || ObjectUtils.isEmpty(mResultPath)) {
            // 参数有误 finish掉
            setResult(RESULT_CANCELED);
            finish();
        }
    }
    /**
     * Sets the view ranges on the UI thread, then on an executor thread reads each clip's duration
     * and extracts evenly spaced thumbnails. The loop checks isDestroy between clips and between
     * frames so it stops after onDestroy.
     */
    public void loadVideoTrimFrame() {
        if (mVideoTrimView!=null) mVideoTrimView.setTime(0,mTotalTime);
        if (mCustomSeekbar!=null) mCustomSeekbar.setTime(mTotalTime);
        ExecutorFactory.netImage().execute(new Runnable() { //加载视频时间
            @Override
            public void run() {
                for (int i = 0; i < CollectionUtils.size(mOriginalPathList) && !isDestroy; i++) { //获取时间并存入列表
                    // A fresh retriever is created per clip and released at the end of that clip's
                    // pass, or in the catch block on failure.
                    mediaMetadataRetriever = new MediaMetadataRetriever();
                    long duration;
                    synchronized (mRetrieverLock) {
                        try {
                            mediaMetadataRetriever.setDataSource(mOriginalPathList.get(i));
                            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                        } catch (Exception e) {
                            // Adds 0 so mDurationList stays aligned with mOriginalPathList; the
                            // export check compares the two sizes.
                            mDurationList.add(0L);
                            try {
                                mediaMetadataRetriever.release();
                            } catch (IOException ignored) {
                            }
                            continue;
                        }
                    }
                    mDurationList.add(duration);
                    final int maxFrame = 15;
                    // One thumbnail per second of total time, capped at 15; for example 20 s gives
                    // 15 and 9 s gives 9. The count is then shared among the clips in
                    // getFrameList.
                    int frameScaleSize = (int) Math.min(maxFrame, (mTotalTime/ 1000)); //帧数
                    float[] frame = getFrameList(frameScaleSize,duration);
                    for (float aFrame : frame) {
                        if (isDestroy) break;
                        // getFrameList returns seconds, and getFrameAtTime takes microseconds, so
                        // 1.5 s becomes 1500000.
                        long time = (long) (aFrame * 1000000);
                        final int frameWidth = 150, frameHeight = 200;
                        Bitmap bitmap;
                        // isDestroy is checked again inside the lock because onDestroy may have
                        // released the retriever while this thread was waiting.
                        synchronized (mRetrieverLock) {
                            if (isDestroy) break;
                            bitmap = mediaMetadataRetriever.getFrameAtTime(time);
                        }
                        // Each thumbnail is scaled to fit 150x200 before it is handed to the trim
                        // view.
                        bitmap = FfmpegUtil.aspectScaleBitmap(bitmap, frameWidth, frameHeight);
                        if (bitmap != null){
                            if (mVideoTrimView!=null){
                                mVideoTrimView.upDateData(bitmap);
                                // The bitmap is added from this worker thread, but invalidate is
                                // posted to the main thread so the view redraws on the UI thread.
                                MainHandler.getInstance().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mVideoTrimView.invalidate();
                                    }
                                });
                            }
                        }
                    }
                    synchronized (mRetrieverLock) {
                        try {
                            mediaMetadataRetriever.release();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows the progress popup, which also pauses playback and disables saving. It then picks an
     * output name that does not overwrite an existing file and cuts only the first path, starting
     * at the trim view's left handle or at 0 without one.
     */
    public void doOperation(){
        showMergePopWindow();
        modifyResultPath();
        String path = mOriginalPathList.get(0);
        long startTime = 0;
        if (mVideoTrimView != null){
            startTime = mVideoTrimView.getMinRange();
        }
        trimSingleVideo(path,startTime);
    }

    public void trimSingleVideo(String path,long startTime) { //单个视频剪切并复制为别的文件
        long totalTime;
        if (mVideoTrimView != null){
            // Length of the selected range in the same units as the durations, for example 12000 -
            // 3000 = 9000 ms; without a trim view the whole total is used.
            totalTime = mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange();
        }else {
            totalTime = mTotalTime;
        }
        if (LogUtil.debugEnabled) LogUtil.debug("TrimDebug","裁剪单个视频 path:"+path);
        if (LogUtil.debugEnabled) LogUtil.debug("TrimDebug","裁剪单个视频 mResultPath:"+mResultPath);
        if (LogUtil.debugEnabled) LogUtil.debug("TrimDebug","裁剪单个视频 startTime:"+startTime);
        if (LogUtil.debugEnabled) LogUtil.debug("TrimDebug","裁剪单个视频 totalTime:"+totalTime);

        // VideoEditManager builds the ffmpeg argument array for cutting totalTime from startTime
        // into mResultPath.
        String[] ffmpegCommand = VideoEditManager.cutVideo(path,mResultPath,startTime,totalTime,false,null);
        // The service is checked before the task is submitted; onDestroy stops it again.
        FfmpegServiceWrapper.get().checkService();
        // The range length is passed as an int together with callbacks that map progress, error
        // and finish onto the popup and the saved state.
        FfmpegServiceWrapper.get().exeCuteTask(new BackgroundTask(ffmpegCommand, FfmpegTaskType.COMMON_TASK),
        (int)totalTime,new FfmpegServiceWrapper.CutCallback() {
            @Override
            public void progress(int progress) {
                setOperationProgress(progress);
            }

            @Override
            public void error() {
                setOperationError();
                if (LogUtil.debugEnabled) Log.d("TrimDebug",Log.getStackTraceString(new Throwable()));
            }

            @Override
            public void finish() {
                setOperationFinish();
            }
        });
    }

    /**
     * Hops to the UI thread so the popup is only updated there, whichever thread calls this.
     */
    public void setOperationProgress(int progress){
        //更新合并弹窗进度
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMergePopWindow.setProgress(progress);
            }
        });
    }

    /**
     * Resets the bar to 0 and closes the popup after 500 ms; the toast is skipped when the user
     * cancelled.
     */
    public void setOperationError(){
        setOperationProgress(0);
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissMergePopWindow();
                if (!isCancelOperation) ToastUtils.show(TrimActivity.this, R.string.vt_failed);
            }
        }, 500);
    }

    /**
     * Shows 100%, marks the save as done so onBackPressed returns the path, calls the result hook,
     * and closes the popup after 500 ms.
     */
    public void setOperationFinish(){
        setOperationProgress(100);
        isSaveSuccessful = true;
        showResultActivity();
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissMergePopWindow();
            }
        }, 500);
    }

    /**
     * Empty hook for subclasses to show the output once an export finishes.
     */
    public void showResultActivity(){
    }

    /**
     * Playback is paused first; startPlay also refuses to start while this popup is showing.
     */
    public void showMergePopWindow(){
        pausePlay();
        mSaveButton.setEnabled(false);
        mMergePopWindow.setProgress(0);
        mMergePopWindow.showAtLocation(mContent);
    }

    public void dismissMergePopWindow(){
        mSaveButton.setEnabled(true);
        mMergePopWindow.dismiss();
    }

    /**
     * Sets the flag before killing the task, so an error callback that follows does not show the
     * failure toast. The button is enabled again here, while the popup itself is closed by
     * setOperationError or setOperationFinish.
     */
    public void cancelOperation(){
        isCancelOperation = true;
        FfmpegServiceWrapper.get().killTask();
        mSaveButton.setEnabled(true);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_play) {
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                pausePlay();
            } else {
                startPlay();
            }
        } else if (id == R.id.rl_exprot) {
            // ClickGuard rate-limits the export button so a double tap cannot start two exports.
            if (!ClickGuard.isClickAllowed()) return;
            long videoDuration;
            if (mVideoTrimView != null){
                videoDuration = mVideoTrimView.getMaxRange() - mVideoTrimView.getMinRange();
            }else {
                videoDuration = mTotalTime;
            }
            // Ranges under 100 ms are rejected with a toast.
            if (videoDuration<100){ //太短则不合并
                ToastUtils.show(this, R.string.vt_cut_video_min_time);
                return;
            }
            // Export waits silently until the background loader has recorded a duration for every
            // path.
            if (CollectionUtils.size(mOriginalPathList) != CollectionUtils.size(mDurationList)) {
                LogUtil.debug("TrimDebug", "时间还没有解析完，稍等下");
                return;
            }
            isCancelOperation = false;
            isSaveSuccessful = false;
            doOperation();
        }
    }

    /**
     * Picks a new name when the output file exists. For example, if "/a/out.mp4" exists the result
     * is "/a/out(1).mp4". If the path already ends in "(3)", that suffix is stripped and counting
     * starts at 4, and each taken number is skipped until a free name is found.
     */
    public void modifyResultPath(){
        //合并路径修改 防止覆盖，设置新的路径
        File resultFile = new File(mResultPath);
        if (resultFile.exists()) {
            // Only the last dot splits the extension; with no dot the whole path is the stem and
            // the tail stays empty.
            final int index = mResultPath.lastIndexOf(".");
            String path;
            String tail = "";
            if (index == -1) {
                path = mResultPath;
            } else {
                path = mResultPath.substring(0,index);
                tail = mResultPath.substring(index);
            }
            int postfix = 1;
            // Matches a parenthesised number at the very end of the stem, before the extension.
            Pattern pattern = Pattern.compile("\\(\\d+\\)$");
            Matcher matcher = pattern.matcher(path);
            if (matcher.find()){
                path = path.replaceAll("\\(\\d+\\)$","");
                String group = matcher.group(0);
                if (group != null){
                    String numberString = group.replace("(","").replace(")","");
                    try {
                        int number = Integer.parseInt(numberString);
                        postfix = number+1;
                    } catch (Exception e) { }
                }
            }
            // Loops until a non-existing file name is found; the file is not created here.
            do {
                File file = new File(path + "(" + postfix + ")" + tail);
                if (!file.exists()) {
                    mResultPath = path + "(" + postfix + ")" + tail;
                    break;
                }
                postfix++;
            } while (true);
            LogUtil.debug("TrimDebug","新路径 = "+mResultPath);
        }
    }

    /**
     * Switches the player to clip playIndex, whose global start is timeFrom. The player is rebuilt
     * only when none exists or the index changes, so repeated calls for the same clip keep the
     * current player and offset. Out-of-range indexes are ignored.
     */
    protected void setDataSource(int playIndex, long timeFrom) {
        try {
            if (mMediaPlayer == null || mCurrentPlayIndex != playIndex) {
                if (playIndex >= 0 && playIndex < CollectionUtils.size(mOriginalPathList)) {
                    releaseMediaPlayer();
                    mCurrentPlayIndex = playIndex;
                    mPlayTotalTime = timeFrom;
                    mMediaPlayer = new MediaPlayer();
                    mMediaPlayer.setDataSource(mOriginalPathList.get(mCurrentPlayIndex));
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnCompletionListener(this);
                    mMediaPlayer.setOnPreparedListener(this);
                    mMediaPlayer.setOnVideoSizeChangedListener(this);
                    // Preparation is asynchronous; onPrepared sets isMediaPrepared and calls
                    // startPlay, and isMediaPrepared stays false until then.
                    mMediaPlayer.prepareAsync();
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Maps a global position to a clip and a local offset. With durations [5000, 8000, 3000] and
     * position 9000, the first clip is skipped because 5000 <= 9000. The second clip is chosen
     * because 13000 > 9000, with start 5000 and local seek 4000. Positions past the end land in
     * the last clip, and an empty list does nothing.
     */
    protected void seekTo(long position) {
        int size = CollectionUtils.size(mDurationList);
        long currentPosition = 0;
        for (int i = 0; i < size; i++) {
            currentPosition += mDurationList.get(i);
            // A position exactly on a boundary belongs to the next clip, so 5000 maps to the
            // second clip at offset 0.
            if (currentPosition <= position && i != size - 1) {
                continue;
            }
            setDataSource(i, currentPosition - mDurationList.get(i));
            if (mMediaPlayer != null) {
                if (isMediaPrepared) {
                    if (mSeekToFlag == FLAG_RESET) {
                        pausePlay();
                    }
                    mSeekToFlag = FLAG_INVALID;
                    mMediaPlayer.seekTo((int) (position - mPlayTotalTime));
                } else {
                    // If the player is still preparing, the seek is deferred; startPlay applies it
                    // after onPrepared, according to mSeekToFlag.
                    mSeekProgress = (int) (position - mPlayTotalTime);
                }
            }
            break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        isMediaPrepared = true;
        startPlay();
    }


    /**
     * Ignored while the user is touching the trim view. Otherwise, if the range end has not been
     * reached and another clip follows, the next clip is loaded at the current start plus this
     * clip's duration, and onPrepared continues playback. Failing both, polling stops and the play
     * icon returns.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (mVideoTrimView != null) {
            if (mVideoTrimView.isTouchMode()) {
                return;
            }
            if (mVideoTrimView.getCurProgress() != mVideoTrimView.getMaxRange() && mCurrentPlayIndex < CollectionUtils.size(mOriginalPathList) - 1) {
                setDataSource(mCurrentPlayIndex + 1, mPlayTotalTime + mDurationList.get(mCurrentPlayIndex));
				return;
            }
        }
        mSeekHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
        ivPlayer.setImageResource(R.drawable.vt_vector_play);
    }

    protected void startPlay() {
        // Playback stays paused while an export popup is open.
        if (mMergePopWindow!=null && mMergePopWindow.isShowing()) return;
        if (isVideoSizeMeasured && isMediaPrepared && isSurfaceCreated && isResume) {
            try {
                if (mMediaPlayer != null) {
                    mMediaPlayer.setDisplay(surfaceHolder);
                    switch (mSeekToFlag) {
                        case FLAG_INVALID:
                            mMediaPlayer.start();
                            if (mVideoTrimView !=null) mVideoTrimView.setPlay(true);
                            ivPlayer.setImageResource(R.drawable.vt_vector_pause);
                            break;
                        case FLAG_SEEK_TO:
                            mMediaPlayer.start();
                            // The seek is applied after start(), and it uses mSeekProgress, the
                            // clip-local offset stored by seekTo.
                            mMediaPlayer.seekTo(mSeekProgress);
                            if (mVideoTrimView !=null) mVideoTrimView.setPlay(true);
                            ivPlayer.setImageResource(R.drawable.vt_vector_pause);
                            break;
                        // Start then pause leaves the player paused at the stored offset; this is
                        // how the loop returns to the range start after reaching its end.
                        case FLAG_RESET:
                            mMediaPlayer.start();
                            pausePlay();
                            mMediaPlayer.seekTo(mSeekProgress);
                            break;
                    }
                    mSeekToFlag = FLAG_INVALID;
                }
            } catch (Exception ignored) {}
        }
        // Sent even when the gate above fails; the handler returns without polling if no player
        // exists yet.
        mSeekHandler.sendEmptyMessage(MESSAGE_REFRESH_PROGRESS);
    }

    /**
     * Removing the refresh messages first stops the range-end check from firing while paused.
     */
    protected void pausePlay() {
        mSeekHandler.removeMessages(MESSAGE_REFRESH_PROGRESS);
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
        if (mVideoTrimView !=null) mVideoTrimView.setPlay(false);
        ivPlayer.setImageResource(R.drawable.vt_vector_play);
    }

    /**
     * Only request code 1 is handled, and only the first result is checked: granted starts
     * playback, anything else shows a toast and closes the screen.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                startPlay();
            } else {
                ToastUtils.show(this, "Need permission");
                finish();
            }
        }
    }

    /**
     * Clearing isResume keeps surface or prepare callbacks from starting playback while the
     * activity is in the background.
     */
    @Override
    protected void onPause() {
        super.onPause();
        isResume = false;
        pausePlay();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FreestyleOperationListener.onResume(this);
        isResume = true;
        isDestroy = false;
        startPlay();
    }

    /**
     * Marks the size as known even for a zero size, so startPlay is not blocked; the view is only
     * resized when both dimensions are positive.
     */
    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        isVideoSizeMeasured = true;
        if (width>0 && height>0){
            int[] xy = FfmpegUtil.getDisplayXY(this);
            resetXY = FfmpegUtil.resetVideoXY(xy,width,height);
            resetVideoSize();
        }
    }

    /**
     * Fits the video into the surface's original size while keeping its aspect ratio. For example,
     * with a 1920x1080 video in a 1080x1500 surface, 1.78 > 0.72, so the width stays 1080 and the
     * height becomes 1080*1080/1920 = 607.
     */
    protected void resetVideoSize(){
        if (surfaceWidth>0 && surfaceHeight>0 && resetXY!=null && resetXY[0]>0 && resetXY[1]>0){
            ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
            if (resetXY[0]/(float)resetXY[1] > surfaceWidth/(float)surfaceHeight){ //图片宽度比较大
                layoutParams.width = surfaceWidth;
                layoutParams.height = surfaceWidth * resetXY[1] / resetXY[0];
            }else {
                layoutParams.width = surfaceHeight * resetXY[0] / resetXY[1];
                layoutParams.height = surfaceHeight;
            }
            surfaceView.requestLayout();
        }
    }

    /**
     * Holds the activity through a WeakReference so queued messages do not keep it reachable, and
     * stops when it is gone or destroyed.
     */
    protected static class CustomHandler extends Handler {

        protected final WeakReference<TrimActivity> activity;

        CustomHandler(TrimActivity activity) {
            this.activity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TrimActivity trimActivity = activity.get();
            if (trimActivity == null || trimActivity.isDestroy) {
                return;
            }
            MediaPlayer mediaPlayer = trimActivity.mMediaPlayer;
            if (mediaPlayer == null) {
                return;
            }
            // Global position is the clip's start offset plus the player's local position, e.g.
            // 5000 + 1200 = 6200.
            long currentPosition = trimActivity.mPlayTotalTime + mediaPlayer.getCurrentPosition();
            if (trimActivity.mVideoTrimView !=null){
                trimActivity.mVideoTrimView.updateProgress(currentPosition);
                // At or past the right handle, FLAG_RESET is set and playback seeks back to the
                // left handle. The method returns without rescheduling, so polling resumes only
                // when startPlay runs again.
                if (trimActivity.mVideoTrimView.getCurProgress() >= trimActivity.mVideoTrimView.getMaxRange()) {
                    trimActivity.mSeekToFlag = FLAG_RESET;
                    long position = (int) trimActivity.mVideoTrimView.getMinRange();
                    trimActivity.seekTo(position);
                    trimActivity.mVideoTrimView.updateProgress(position - trimActivity.mPlayTotalTime);
                    return;
                }
            }else {
                if (trimActivity.mCustomSeekbar == null) return;
                trimActivity.mCustomSeekbar.updateProgress(currentPosition);
            }
            // Reschedules itself every 40 ms while playback continues.
            sendEmptyMessageDelayed(MESSAGE_REFRESH_PROGRESS, 40);
        }
    }

    /**
     * Shares the thumbnail count among clips by their share of the total time and returns evenly
     * spaced times in seconds. For example, 15 frames with an 8000 ms clip out of 20000 ms gives 6
     * frames at 0, 1.33, ... 6.67 s.
     */
    protected float[] getFrameList(int frameScaleSize, long duration) {
        // When the total is under one second, frameScaleSize arrives as 0 and Math.max still
        // yields one frame at time 0.
        frameScaleSize = Math.max(1,(int)(frameScaleSize * (duration/(float)mTotalTime)));
        float[] frame = new float[frameScaleSize];
        for (int n = 0; n < frameScaleSize; n++) {
            frame[n] = (duration / 1000f / frameScaleSize) * n;
        }
        return frame;
    }

    @Override
    protected void onDestroy() {
        FreestyleOperationListener.onDestroy(this);
        // Set first so the background loader and the progress handler stop before the retriever
        // and player are released.
        isDestroy = true;
        ExecutorFactory.schedule().shutdown();
        ExecutorFactory.NET_SCHEDULED = null;
        // The release happens under the lock so it cannot run in the middle of a getFrameAtTime
        // call on the loader thread.
        if (mediaMetadataRetriever != null) {
            synchronized (mRetrieverLock) {
                try {
                    mediaMetadataRetriever.release();
                } catch (IOException ignored) {
                }
            }
        }
        releaseMediaPlayer();
        FfmpegServiceWrapper.get().stopService();
        FfmpegServiceWrapper.get().onDestroy();
        super.onDestroy();
    }

    /**
     * While an export popup is open, back shows its confirmation dialog instead of leaving.
     * Otherwise the output path is returned only after a successful save.
     */
    @Override
    public void onBackPressed() {
        if (mMergePopWindow.isShowing()){
            mMergePopWindow.showBackDialog();
        }else {
            if (isSaveSuccessful) {
                Intent intent = new Intent();
                intent.putExtra("VideoTrimSavePath", mResultPath);
                setResult(RESULT_OK, intent);
            }
            isDestroy = true;
            finish();
        }
    }

    /**
     * Listeners are cleared before reset and release so no callback reaches this activity for a
     * discarded player; isMediaPrepared is reset so the next player must prepare again.
     */
    protected void releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnCompletionListener(null);
            mMediaPlayer.setOnPreparedListener(null);
            mMediaPlayer.setOnVideoSizeChangedListener(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
            isMediaPrepared = false;
        }
    }

    /**
     * Lets the language helper handle the configuration change before the default handling runs.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        FreestyleOperationListener.onConfigurationChanged(this, newConfig);
        super.onConfigurationChanged(newConfig);
    }
}
