/*
 * Trims a range that spans one or more source clips laid end to end, using the superclass's trim
 * view range, clip path list and per-clip durations. doOperation shows the merge popup and then
 * calls trimMultipleVideo, which maps the overall range onto clip indexes. A range inside one clip
 * goes to trimSingleVideo with a clip-local start. A range that spans clips becomes a list of
 * ConcatTask.VideoCut pieces run through FfmpegServiceWrapper, whose callbacks report progress,
 * error or finish back to the activity.
 */
package com.prisario.ffmpegtrimlib.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.prisario.ffmpegtrimlib.ffmpeg.ConcatTask;
import com.prisario.ffmpegtrimlib.ffmpeg.FfmpegServiceWrapper;
import com.prisario.ffmpegtrimlib.util.FfmpegUtil;
import com.lb.library.CollectionUtils;
import com.lb.library.FileDirUtil;
import com.lb.library.LogUtil;

import java.util.ArrayList;

public class MultipleTrimActivity extends TrimActivity {

    /**
     * Wraps the single path in a one-element list so both overloads fill the same
     * "origin_path_list" extra; trimDuration goes under "origin_total_time".
     */
    public static Intent getIntent(Context context, String originPath, String resultPath, long trimDuration) {
        Intent intent = new Intent(context, MultipleTrimActivity.class);
        ArrayList<String> pathList = new ArrayList<>();
        pathList.add(originPath);
        intent.putStringArrayListExtra("origin_path_list", pathList);
        intent.putExtra("result_path", resultPath);
        intent.putExtra("origin_total_time", trimDuration);
        return intent;
    }

    public static Intent getIntent(Context context, ArrayList<String> originPathList, String resultPath, long trimDuration) {
        Intent intent = new Intent(context, MultipleTrimActivity.class);
        intent.putStringArrayListExtra("origin_path_list", originPathList);
        intent.putExtra("result_path", resultPath);
        intent.putExtra("origin_total_time", trimDuration);
        return intent;
    }

    /**
     * These launchers return a result under requestCode; the Context overloads start the screen
     * without one.
     */
    public static void openMultipleTrim(Activity activity, String originPath, String resultPath, long trimDuration, int requestCode) {
        activity.startActivityForResult(getIntent(activity, originPath, resultPath, trimDuration), requestCode);
    }

    public static void openMultipleTrim(Activity activity, ArrayList<String> originPathList, String resultPath, long trimDuration, int requestCode) {
        activity.startActivityForResult(getIntent(activity, originPathList, resultPath, trimDuration), requestCode);
    }

    public static void openMultipleTrim(Context context, String originPath, String resultPath, long trimDuration) {
        context.startActivity(getIntent(context, originPath, resultPath, trimDuration));
    }

    public static void openMultipleTrim(Context context, ArrayList<String> originPathList, String resultPath, long trimDuration) {
        context.startActivity(getIntent(context, originPathList, resultPath, trimDuration));
    }

    @Override
    public void doOperation() {
        showMergePopWindow();
        trimMultipleVideo();
    }

    public void trimMultipleVideo() {
        // Find the first and last source videos covered by the selected range
        int startIndex = -1;
        int endIndex = -1;
        // temp is the running end time of clips 0 to i, so clip i covers the span from temp minus
        // its own duration up to temp.
        int totalCount = CollectionUtils.size(mOriginalPathList);
        long temp = 0;
        for (int i = 0; i < totalCount; i++) {
            temp += mDurationList.get(i);
            // Example with durations 4000, 3000, 5000 and a range of 5000 to 9000: temp is 4000 at
            // i=0 (no match), 7000 at i=1 (startIndex=1), then 12000 at i=2, which is at least
            // 9000, so endIndex=2 and the loop stops.
            if (temp > mVideoTrimView.getMinRange()) {
                if (startIndex == -1) {
                    startIndex = i;
                }
                if (temp >= mVideoTrimView.getMaxRange()) {
                    endIndex = i;
                }
            } else if (temp == mVideoTrimView.getMinRange()) {
                if (startIndex == -1) {
                    startIndex = i + 1;
                }
            }
            if (startIndex != -1 && endIndex != -1) {
                break;
            }
        }
        // Equal indexes mean the whole range lies inside one clip.
        if (startIndex != endIndex) {
            ArrayList<ConcatTask.VideoCut> videoCuts = new ArrayList<>();
            // Subtracting the durations of earlier clips makes the start clip-local; in the
            // example, 5000 minus 4000 gives a start of 1000 and a length of 3000 minus 1000,
            // which is 2000.
            long cutStartMs = mVideoTrimView.getMinRange();
            for (int i = 0; i < startIndex; i++) {
                cutStartMs -= mDurationList.get(i);
            }
            long cutDurationMs = mDurationList.get(startIndex) - cutStartMs;
            LogUtil.debug("WanKaiLog", "index = " + startIndex + " start = " + cutStartMs + " time = " + cutDurationMs);
            videoCuts.add(new ConcatTask.VideoCut(mOriginalPathList.get(startIndex), cutStartMs, cutDurationMs));
            for (int i = startIndex + 1; i < endIndex; i++) {
                LogUtil.debug("WanKaiLog", "index = " + i + " start = 0 time = " + mDurationList.get(i));
                // Clips strictly between the two ends are taken whole, with a start of -1 and
                // their full duration.
                videoCuts.add(new ConcatTask.VideoCut(mOriginalPathList.get(i), -1, mDurationList.get(i)));
            }
            cutStartMs = 0;
            // The end piece starts at 0 and runs to the range end made clip-local: 9000 minus 4000
            // minus 3000 gives 2000, so the pieces total 4000, the selected length.
            cutDurationMs = mVideoTrimView.getMaxRange();
            for (int i = 0; i < endIndex; i++) {
                cutDurationMs -= mDurationList.get(i);
            }
            LogUtil.debug("WanKaiLog", "index = " + endIndex + " start = " + cutStartMs + " time = " + cutDurationMs);
            videoCuts.add(new ConcatTask.VideoCut(mOriginalPathList.get(endIndex), cutStartMs, cutDurationMs));
            // Intermediate files go under the ffmpeg folder of FileDirUtil's root, and both the
            // error and finish callbacks delete that folder.
            String tempDataPath = FileDirUtil.getRootPath() + "ffmpeg/";
            FfmpegServiceWrapper.get().checkService();
            ConcatTask concatTask = new ConcatTask();
            concatTask.setTempDataPath(tempDataPath);
            concatTask.setOutPath(mResultPath);
            concatTask.setVideoCuts(videoCuts);
            FfmpegServiceWrapper.get().executeVideoConcat(concatTask, new FfmpegServiceWrapper.CutCallback() {
                @Override
                public void progress(int progress) {
                    LogUtil.debug("WanKaiLog", "合成 progress = " + progress);
                    // Progress is passed unchanged to the superclass's progress display.
                    setOperationProgress(progress);
                }

                @Override
                public void error() {
                    setOperationError();
                    FfmpegUtil.delete(tempDataPath);
                    // The stack trace is logged only when LogUtil.debugEnabled is set.
                    if (LogUtil.debugEnabled) {
                        Log.d("WanKaiLog", Log.getStackTraceString(new Throwable()));
                    }
                }

                @Override
                public void finish() {
                    setOperationFinish();
                    FfmpegUtil.delete(tempDataPath);
                }
            });
        } else {
            // The same clip-local conversion as above; for example, a range of 1000 to 3000 inside
            // a first clip of 4000 gives startIndex=endIndex=0 and a start of 1000. Only the clip
            // path and this start are passed on.
            long startMs = mVideoTrimView.getMinRange();
            for (int i = 0; i < startIndex; i++) {
                startMs -= mDurationList.get(i);
            }
            trimSingleVideo(mOriginalPathList.get(startIndex), startMs);
        }
    }
}
