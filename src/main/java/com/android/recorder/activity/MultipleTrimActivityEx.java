/*
 * Reuses the trim library's multi-clip activity for merging videos: it builds the launch intent,
 * sets a merge title, and changes what happens when the output is ready. When the result is shown,
 * the output file is scanned into the media store first. Only after the scan completes is it added
 * through MediaStoreHelper and passed to the export-success screen.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.model.entity.RecorderFile;
import com.prisario.ffmpegtrimlib.view.MultipleTrimActivity;

import java.util.ArrayList;

import tool.video.screen.recorder.R;

public class MultipleTrimActivityEx extends MultipleTrimActivity {
    /**
     * Packs the source paths, the output path and the combined duration in milliseconds under the
     * extra keys given here.
     */
    public static Intent getIntent(Context context, ArrayList<String> originPathList, String outPath, long totalMergeTime) {
        Intent intent = new Intent(context, MultipleTrimActivityEx.class);
        intent.putStringArrayListExtra("origin_path_list", originPathList);
        intent.putExtra("result_path", outPath);
        intent.putExtra("origin_total_time", totalMergeTime);
        return intent;
    }

    public static void openMultipleTrim(Context context, ArrayList<String> originPathList, String outPath, long totalMergeTime) {
        context.startActivity(getIntent(context, originPathList, outPath, totalMergeTime));
    }

    @Override
    protected void initUI() {
        // The base UI is built first so that toolbar exists before its title is replaced.
        super.initUI();
        toolbar.setTitle(R.string.merge_video);
    }

    @Override
    public void showResultActivity() {
        // No MIME types are given, so the scanner infers the type from the file; mResultPath is
        // the output path from the base activity.
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(String path, Uri uri) {
                // The success screen is opened only after the scan completes, with the
                // RecorderFile returned for the merged output.
                RecorderFile file = MediaStoreHelper.getInstance()
                        .addVideoFile(MultipleTrimActivityEx.this, mResultPath);
                ExportSuccessActivityEx.start(MultipleTrimActivityEx.this, file);
            }
        });
    }
}
