/*
 * Screen for choosing a time range of a recorded video, previewing it and saving the trimmed clip.
 * The intent must carry a RecorderFile under "video", or creation is intercepted. Controls stay
 * disabled until the player reports onPrepared. The range view works in fractions from 0 to 1,
 * which are multiplied by the video duration for the player and the time labels. Saving runs from
 * the name dialog to startCutting and a VideoCutter with this activity as TrimListener, while a
 * progress dialog shows progress. onSaveFinished returns the path as the activity result and
 * finishes.
 */
package com.android.recorder.videoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.recorder.activity.BaseActivity;
import com.android.recorder.settings.StoragePaths;
import com.android.recorder.model.entity.RecorderFile;
import com.lb.library.LogUtil;
import com.lb.library.TimeUtils;
import com.lb.library.ToastUtils;

import tool.video.screen.recorder.R;

public class VideoCutActivity extends BaseActivity implements
        SurfaceHolder.Callback, VideoCutRangeView.OnViewRangeChangedListener,
        VideoRangePlayer.PlaybackListener, View.OnClickListener, VideoBitmapLoader.Listener, TrimListener {
    private View playContainer;
    private SurfaceView surfaceView;
    private VideoCutRangeView rangeView;
    private ImageView saveButton;
    private TextView startTimeText;
    private TextView endTimeText;
    private TextView selectTimeText;
    private VideoRangePlayer player;
    private ImageView playButton;
    private VideoBitmapLoader thumbnailLoader;
    private RecorderFile videoFile;
    private VideoCutter trimmer;
    /**
     * Created only after a name is confirmed, so it is null until then.
     */
    private CutProgressDialog progressDialog;


    @Override
    public boolean isFullscreen() {
        return true;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // The screen stays on while the video is previewed or cut.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        videoFile = getIntent().getParcelableExtra("video");
        // True means creation is intercepted. That happens when no video was passed; otherwise the
        // base class decides.
        return videoFile == null || super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_video_cut;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        View title = findViewById(R.id.title_back);
        title.setOnClickListener(this);

        saveButton = findViewById(R.id.title_save);
        saveButton.setOnClickListener(this);

        playButton = findViewById(R.id.video_cut_play);
        playButton.setOnClickListener(this);

        playContainer = findViewById(R.id.video_cut_container);
        playContainer.setOnClickListener(this);

        surfaceView = findViewById(R.id.surfaceView);
        surfaceView.getHolder().addCallback(this);

        rangeView = findViewById(R.id.video_cut_range_view);
        rangeView.setOnViewRangeChangedListener(this);
        startTimeText = findViewById(R.id.start_time);
        endTimeText = findViewById(R.id.end_time);
        selectTimeText = findViewById(R.id.select_time);

        player = new VideoRangePlayer();
        player.setListener(this);
        player.setDataSource(videoFile);
        // The buttons, range view and preview tap are inert until onPrepared enables them.
        setControlsEnabled(false);

        thumbnailLoader = new VideoBitmapLoader();
        thumbnailLoader.setCallback(this);
        // Thumbnails arrive in onBitmapReady. Until then the range view shows its scroll animation
        // and ignores touches.
        thumbnailLoader.load(rangeView, videoFile);
    }

    private void startCutting(String outputPath) {
        if (VideoCutter.isRunning()) {
            return;
        }
        // Range fractions become positions by scaling the duration; for example, left 0.25 and
        // duration 60000 give 15000.
        long startUs = (long) (rangeView.getLeftRange() * videoFile.getDuration());
        long endUs = (long) (rangeView.getRightRange() * videoFile.getDuration());
        if (LogUtil.debugEnabled) {
            Log.e("VideoCutter", "leftTime:" + TimeUtils.formatTime(startUs));
            Log.e("VideoCutter", "rightTime:" + TimeUtils.formatTime(endUs));
        }
        trimmer = new VideoCutter();
        trimmer.start2(videoFile, outputPath, startUs, endUs, this);

        // Preview playback is paused while the cut runs.
        player.pause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.title_back) {
            onBackPressed();
        } else if (id == R.id.video_cut_play) {
            player.start();
        } else if (id == R.id.video_cut_container) {
            player.toggle();
        } else if (id == R.id.title_save) {
            showNameDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player, the thumbnail loader and any running cut are each released only if they were
        // created.
        if (player != null) {
            player.release();
        }
        if (thumbnailLoader != null)
            thumbnailLoader.release();
        if (trimmer != null)
            trimmer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Video frames are drawn once the surface exists. surfaceDestroyed takes no action.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    private void setControlsEnabled(boolean enabled) {
        playButton.setEnabled(enabled);
        saveButton.setEnabled(enabled);
        rangeView.setEnabled(enabled);
        playContainer.setEnabled(enabled);
    }

    @Override
    public void onPrepared(RecorderFile file) {
        // The player is started here and paused again at the end of this method. The resize posted
        // in between runs later on the UI thread.
        player.start();
        // Labels are reset to the full range with fromUser false, so the player's start and end
        // positions are not changed.
        onRangeChanged(rangeView, false, 0, 1);
        setControlsEnabled(true);
        // The shortest selectable span is 1000 / duration of the bar. For example, duration 20000
        // gives 0.05, so the handles stay at least a twentieth of the bar apart.
        rangeView.setMinRange(1000.0F / file.getDuration());
        // Posted so the parent has been laid out and reports its real size.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                // Fit the surface into its parent while keeping the video's aspect ratio
                View view = (View) surfaceView.getParent();
                int parentW = view.getWidth();
                int parentH = view.getHeight();
                int width = file.getWidth();
                int height = file.getHeight();
                // The cross-products compare aspect ratios without division. Example: parent
                // 1080x1920 and video 1920x1080 give maxW 3686400 and maxH 1166400. Since maxH is
                // not larger, the height becomes 1166400/1920 = 607 and the surface is 1080x607.
                int maxW = parentH * width;
                int maxH = parentW * height;
                if (maxH > maxW) {
                    parentW = (int) ((float) maxW / height);
                } else {
                    parentH = (int) ((float) maxH / width);
                }
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) surfaceView.getLayoutParams();
                layoutParams.width = parentW;
                layoutParams.height = parentH;
                surfaceView.setLayoutParams(layoutParams);
            }
        });
        player.pause();
    }

    @Override
    public void onProgress(int position) {
        // Converts the player position to a fraction of the duration for the playhead. fromUser is
        // false, so no seek is echoed back.
        float playPosition = (float) position / videoFile.getDuration();
        rangeView.setPlayPosition(playPosition, false);
    }

    @Override
    public void onPlayPositionChanged(VideoCutRangeView view, boolean fromUser, float playPosition) {
        // Only user drags seek. Updates pushed from onProgress arrive with fromUser false, which
        // prevents a seek loop.
        if (fromUser) {
            int pos = (int) (playPosition * videoFile.getDuration());
            player.seekAndPlay(pos, false);
        }
    }

    @Override
    public void onPlayingChanged(boolean isPlaying) {
        // The play button shows only while paused.
        playButton.setVisibility(isPlaying ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onRangeChanged(VideoCutRangeView view, boolean fromUser, float leftRange, float rightRange) {
        if (LogUtil.debugEnabled)
            Log.e("VideoCutActivity", "onViewRangeChanged left:" + leftRange + " right:" + rightRange);
        int leftPosition = (int) (leftRange * videoFile.getDuration());
        int rightPosition = (int) (rightRange * videoFile.getDuration());
        // Only user drags move the player's bounds, and only when they differ from the current
        // ones. Programmatic calls just refresh the labels.
        if (fromUser) {
            int startPosition = player.getStartPosition();
            if (startPosition != leftPosition)
                player.setStartPosition(leftPosition);
            int endPosition = player.getEndPosition();
            if (endPosition != rightPosition)
                player.setEndPosition(rightPosition);
        }
        startTimeText.setText(DurationFormatter.format(leftPosition));
        endTimeText.setText(DurationFormatter.format(rightPosition));
        // The selected length is the difference between the two positions; for example, 15000 to
        // 45000 shows 30000 formatted.
        selectTimeText.setText(getString(R.string.cut_video_select_time, DurationFormatter.format(rightPosition - leftPosition)));
    }

    @Override
    public void onBitmapReady(int index, RecorderFile videoFile, Bitmap bitmap) {
        rangeView.setScrollPaintBitmap(bitmap);
    }

    private void showNameDialog() {
        CutNameDialog dialog = CutNameDialog.newInstance(videoFile);
        dialog.setCallback(new CutNameDialog.OnNameConfirmedListener() {
            @Override
            public void onNameConfirmed(String name) {
                // The name already includes its extension and is placed in the recordings
                // directory.
                String outputPath = StoragePaths.getRecordVideoDirectory() + "/" + name;
                // The cut starts before the progress dialog is shown.
                startCutting(outputPath);
                progressDialog = CutProgressDialog.newInstance();
                progressDialog.show(getSupportFragmentManager(), null);
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    @Override
    public void onSaveFinished(String outputPath) {
        // A non-null path means success. It is acted on only while the progress dialog is visible:
        // the path is shown, returned as "VideoTrimSavePath" and the screen closes. A null path
        // dismisses any dialog and shows an error toast.
        if (outputPath != null) {
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.dismissAllowingStateLoss();
                ToastUtils.show(this, outputPath);
                Intent intent = new Intent();
                intent.putExtra("VideoTrimSavePath", outputPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            if (progressDialog != null) {
                progressDialog.dismissAllowingStateLoss();
            }
            ToastUtils.show(this, R.string.video_cut_error);
        }
    }

    @Override
    public void onProgress(float progress) {
        if (progressDialog != null && progressDialog.isVisible()) {
            // Progress is a fraction turned into a percent, with values of 0 or below skipped; for
            // example, 0.375 becomes 37.
            if (progress > 0)
                progressDialog.updateProgress((int) (progress * 100));
        }
    }
}
