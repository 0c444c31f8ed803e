/*
 * Specializes the ffmpeg library's compression screen for this app's media. Two static starters
 * build an Intent holding one source path, an output .mp4 path in the record directory, the
 * duration and a MediaEntity. initView fills the resolution and quality option lists and builds
 * both picker dialogs, which initData needs, since it reads those lists and the resolution dialog
 * when deriving the source short side, size and bitrate and preselecting a resolution; initUI then
 * shows the values. Each picker choice rewrites a label and recomputes the size estimate.
 * doOperation maps the labels back to a bitrate factor and even output dimensions, then submits an
 * ffmpeg task whose callbacks report progress, error and finish. showResultActivity scans the
 * output, registers it and opens the export screen.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.android.recorder.media.MediaEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.dialog2.QualityDialog;
import com.android.recorder.dialog2.ResolutionDialog;
import com.android.recorder.settings.FileSizeUtils;
import com.android.recorder.settings.MediaUtils;
import com.android.recorder.settings.StoragePaths;
import com.prisario.ffmpegtrimlib.ffmpeg.BackgroundTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegTaskType;
import com.prisario.ffmpegtrimlib.ffmpeg.VideoEditManager;
import com.prisario.ffmpegtrimlib.view.CompressActivity;
import com.lb.library.CollectionUtils;
import com.lb.library.LogUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class CompressActivityEx extends CompressActivity {

    /**
     * Read from the Intent extra in initData; the activity finishes there if the extra is missing.
     */
    protected MediaEntity mediaEntity;
    protected ResolutionDialog resolutionPicker;
    protected QualityDialog qualityPicker;
    /**
     * Short-side pixel values in resource order from 2160p down to 240p; index i always matches
     * resolutionLabels index i.
     */
    protected List<Integer> resolutionOptions = new ArrayList<>();
    protected List<String> resolutionLabels = new ArrayList<>();
    /**
     * Holds high, medium and low labels in that order; getQualityFactor matches the displayed text
     * against indexes 0 and 1.
     */
    protected List<String> qualityLabels = new ArrayList<>();
    /**
     * Source size in bytes, taken from the entity or, when unusable, from the file length.
     */
    protected long originalSize = 0;
    /**
     * Source bitrate in bits per second, derived in initData from size and millisecond duration.
     */
    protected long targetBitrate = 0;
    /**
     * Smaller of the source width and height, in pixels; resolution choices are compared against
     * it.
     */
    protected long shortSide = 0;
    /**
     * originalResIndex is the first option not larger than the source short side; selectedResIndex
     * is the default target chosen in initData.
     */
    protected int originalResIndex = 0;
    protected int selectedResIndex = 0;

    public static void startWithMediaEntity(Context context, MediaEntity entity) {
        // The output file gets a timestamp-based name in the record video directory.
        Intent intent = getTrimIntent(context, entity.getPath(), StoragePaths.getRecordVideoDirectory() + "/" + MediaUtils.createTimestampName() + ".mp4", entity.getDuration());
        intent.putExtra("MediaEntity", entity);
        context.startActivity(intent);

    }

    /**
     * A null file returns without starting anything. The size is stored as a String because
     * initData parses it back with Long.parseLong.
     */
    public static void startWithRecorderFile(Context context, RecorderFile recorderFile) {
        if (recorderFile == null) {
            return;
        }
        Intent result = getTrimIntent(context, recorderFile.getPath(), StoragePaths.getRecordVideoDirectory() + "/Compress_" + recorderFile.getTitle() + ".mp4", recorderFile.getDuration());
        MediaEntity entity = new MediaEntity();
        entity.setPath(recorderFile.getPath());
        entity.setSize(String.valueOf(recorderFile.getSize()));
        entity.setDuration(recorderFile.getDuration());
        entity.setMimeType(recorderFile.getMimeType());
        entity.setWidth(recorderFile.getWidth());
        entity.setHeight(recorderFile.getHeight());
        result.putExtra("MediaEntity", entity);
        context.startActivity(result);
    }

    /**
     * Only one source path is put into the list, and the duration is stored under
     * origin_total_time.
     */
    public static Intent getTrimIntent(Context context, String originPath, String outputPath, long duration) {
        Intent intent = new Intent(context, CompressActivityEx.class);
        ArrayList<String> list = new ArrayList<String>();
        list.add(originPath);
        intent.putStringArrayListExtra("origin_path_list", list);
        intent.putExtra("result_path", outputPath);
        intent.putExtra("origin_total_time", duration);
        return intent;
    }

    @SuppressLint("SetTextI18n")
    public void updateTargetSize() {
        // Gives each dialog the current value of the other setting: the resolution dialog gets the
        // bitrate already scaled by quality, and the quality dialog gets the unscaled bitrate plus
        // the chosen short side.
        this.resolutionPicker.updateSizeLabels(((long) (getQualityFactor() * targetBitrate)), shortSide, mediaEntity.getDuration());
        this.qualityPicker.updateSizeLabels(targetBitrate, shortSide, resolutionOptions.get(getResolutionIndex()), mediaEntity.getDuration());
        long bps = (long) (targetBitrate * getQualityFactor());
        int targetShortSide = resolutionOptions.get(getResolutionIndex());
        long duration = this.mediaEntity.getDuration();
        // For example, 60,000,000 bytes over 60,000 ms gives a targetBitrate of 8,000,000 bps; at
        // high quality that is 6,400,000 bps, which the estimate scales by the target-to-source
        // short-side ratio over the duration.
        long estimatedFileSize = MediaUtils.estimateFileSize(bps, this.shortSide, targetShortSide, duration);
        mTargetSize.setText("≈" + FileSizeUtils.formatFileSize(estimatedFileSize));
    }

    public float getQualityFactor() {
        String qualityLabel = mQualityText.getText().toString();
        // Matches on displayed text, so any text equal to neither of the first two labels,
        // including the low label, yields 0.3.
        if (qualityLabel.equals(qualityLabels.get(0))) {
            return 0.8f;
        } else if (qualityLabel.equals(qualityLabels.get(1))) {
            return 0.5f;
        } else {
            return 0.3f;
        }
    }


    /**
     * Scans the labels linearly against the displayed text and returns 0, the largest option, when
     * nothing matches.
     */
    public int getResolutionIndex() {
        for (int i = 0; i < CollectionUtils.size(resolutionLabels); ++i) {
            if (mResolutionText.getText().toString().equals(resolutionLabels.get(i))) {
                return i;
            }
        }
        return 0;
    }

    @Override
    public void doOperation() {
        showMergePopWindow();
        // The ffmpeg bitrate is the quality factor times originalSize * 8 divided by the duration,
        // with the long division done before scaling.
        long bps = (long) (getQualityFactor() * (this.originalSize * 8 / this.mediaEntity.getDuration()));
        // The scale is the target short side over the source short side; for a 1280x720 source and
        // a 480 target it is about 0.667.
        float scale = (float) resolutionOptions.get(getResolutionIndex()) / (float) shortSide;
        int newWidth = (int) (scale * mediaEntity.getWidth());
        // Odd sizes are reduced by one so both output dimensions stay even; in the example, 853.3
        // truncates to 853 and becomes 852, and the height becomes 480.
        if (newWidth % 2 == 1) {
            newWidth -= 1;
        }

        int newHeight = (int) (scale * mediaEntity.getHeight());
        if (newHeight % 2 == 1) {
            newHeight -= 1;
        }
        LogUtil.debug("VideoLog", "压缩视频 bps = " + bps + " scale = " + scale);
        // Confirms the ffmpeg service before a task is submitted to it.
        FfmpegServiceWrapper.get().checkService();
        // The task converts the first source path into mResultPath at the computed bitrate and
        // size, as a common task.
        final BackgroundTask backgroundTask = new BackgroundTask(VideoEditManager.videoBitResolution(mOriginalPathList.get(0), this.mResultPath, bps, new int[]{newWidth, newHeight}, false, null), FfmpegTaskType.COMMON_TASK);
        // The callbacks forward error, finish and progress to the base screen's operation state;
        // mTotalTime is passed as an int.
        FfmpegServiceWrapper.get().exeCuteTask(backgroundTask, (int) mTotalTime,
                new FfmpegServiceWrapper.CutCallback() {
                    @Override
                    public void error() {
                        setOperationError();
                        // The stack trace is logged only when debug logging is enabled.
                        if (LogUtil.debugEnabled)
                            Log.d("VideoLog", Log.getStackTraceString(new Throwable()));
                    }

                    @Override
                    public void finish() {
                        setOperationFinish();
                    }

                    @Override
                    public void progress(int progress) {
                        setOperationProgress(progress);
                    }

                });
    }


    @Override
    protected void initData() {
        super.initData();
        this.mediaEntity = (MediaEntity) getIntent().getSerializableExtra("MediaEntity");
        if (this.mediaEntity == null) {
            finish();
            return;
        } else {
            // The loop stops at the first, largest option not above the short side. A short side
            // equal to option 2 gives originalResIndex 2 and selectedResIndex 3; one between
            // options 2 and 3 gives 3 for both. The min keeps an exact match on the last option in
            // range, and if no option qualifies both indexes stay 0.
            shortSide = Math.min(this.mediaEntity.getWidth(), this.mediaEntity.getHeight());
            for (int i = 0; i < CollectionUtils.size(resolutionOptions); i++) {
                if (shortSide >= resolutionOptions.get(i)) {
                    this.originalResIndex = i;
                    if (shortSide == resolutionOptions.get(i)) {
                        this.selectedResIndex = Math.min(i + 1, CollectionUtils.size(resolutionOptions) - 1);
                    } else {
                        this.selectedResIndex = i;
                    }
                    break;
                }
            }
            // A null or non-numeric size string, or a parsed zero, falls back to the file length
            // of the first source path.
            try {
                this.originalSize = Long.parseLong(this.mediaEntity.getSize());
            } catch (Exception e) {
                this.originalSize = 0;
            }
            if (this.originalSize == 0) {
                originalSize = new File(mOriginalPathList.get(0)).length();
            }
            // (bytes * 8 * 1000) / duration
            this.targetBitrate = (long) MediaUtils.divideToFloat(this.originalSize * 8000L, this.mediaEntity.getDuration());
            // Preselects in the dialog the same index that initUI writes into the resolution text.
            this.resolutionPicker.setSelectedIndex(this.selectedResIndex);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    protected void initUI() {
        super.initUI();
        toolbar.setTitle(R.string.compress_video);
        // The original and target resolutions are shown as the option value followed by "p".
        mOriginalResolution.setText(String.valueOf(resolutionOptions.get(originalResIndex)) + "p");
        mResolutionText.setText(String.valueOf(resolutionOptions.get(selectedResIndex)) + "p");
        // Quality starts at the first label, which getQualityFactor maps to 0.8.
        mQualityText.setText(qualityLabels.get(0));
        mOriginalSize.setText(FileSizeUtils.formatFileSize(originalSize));
        // Called after the texts are set because updateTargetSize reads both labels back.
        updateTargetSize();
    }

    @Override
    protected void initView() {
        // All three lists are filled before super.initView and before the dialogs below are
        // constructed from them; their order defines the indexes used throughout.
        resolutionOptions.add(getResources().getInteger(R.integer._2160p));
        resolutionOptions.add(getResources().getInteger(R.integer._1440p));
        resolutionOptions.add(getResources().getInteger(R.integer._1080p));
        resolutionOptions.add(getResources().getInteger(R.integer._720p));
        resolutionOptions.add(getResources().getInteger(R.integer._640p));
        resolutionOptions.add(getResources().getInteger(R.integer._540p));
        resolutionOptions.add(getResources().getInteger(R.integer._480p));
        resolutionOptions.add(getResources().getInteger(R.integer._360p));
        resolutionOptions.add(getResources().getInteger(R.integer._240p));

        resolutionLabels.add(getResources().getString(R.string._2160p));
        resolutionLabels.add(getResources().getString(R.string._1440p));
        resolutionLabels.add(getResources().getString(R.string._1080p));
        resolutionLabels.add(getResources().getString(R.string._720p));
        resolutionLabels.add(getResources().getString(R.string._640p));
        resolutionLabels.add(getResources().getString(R.string._540p));
        resolutionLabels.add(getResources().getString(R.string._480p));
        resolutionLabels.add(getResources().getString(R.string._360p));
        resolutionLabels.add(getResources().getString(R.string._240p));

        qualityLabels.add(getResources().getString(R.string.high_quality));
        qualityLabels.add(getResources().getString(R.string.medium_quality));
        qualityLabels.add(getResources().getString(R.string.low_quality));
        super.initView();
        this.resolutionPicker = new ResolutionDialog(this, resolutionOptions, resolutionLabels);
        this.resolutionPicker.setListener(new ResolutionDialog.OnResolutionClickListener() {
            @Override
            public void onClick(View view) {
                // Only RadioButton clicks change the selection and estimate, but any click
                // dismisses the dialog.
                if (view instanceof RadioButton) {
                    mResolutionText.setText(((RadioButton) view).getText());
                    updateTargetSize();
                }
                resolutionPicker.dismiss();
            }
        });

        this.qualityPicker = new QualityDialog(this, qualityLabels);
        qualityPicker.setListener(new QualityDialog.OnQualityClickListener() {
            @Override
            public void onClick(View view) {
                if (view instanceof RadioButton) {
                    mQualityText.setText(((RadioButton) view).getText());
                    updateTargetSize();
                }
                qualityPicker.dismiss();
            }
        });

    }

    @Override
    public void onClick(View v) {
        // The resolution and quality rows open their dialogs; every other click goes to the base
        // screen.
        if (v == mResolutionLayout) {
            resolutionPicker.show();
        } else if (v == mQualityLayout) {
            qualityPicker.show();
        } else {
            super.onClick(v);
        }
    }


    @Override
    public void showResultActivity() {
        // The output is scanned first so it is indexed before MediaStoreHelper records it; the
        // export screen then opens with the returned RecorderFile.
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {
            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                RecorderFile file = MediaStoreHelper.getInstance().addVideoFile(CompressActivityEx.this, mResultPath);
                ExportSuccessActivityEx.start(CompressActivityEx.this, file);
            }
        });
    }
}
