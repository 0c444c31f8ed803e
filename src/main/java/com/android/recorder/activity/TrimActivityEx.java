/*
 * Opens the trim screen for a recorded file and, after saving, registers the output with the media
 * store and shows the export-success screen. start packs the source path, output path, duration
 * and an optional select_type into the intent. That select_type is kept across new intents. After
 * the normal back handling, a non-empty select_type reopens the shortcut page it names.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ActivityLauncher;
import com.prisario.ffmpegtrimlib.view.TrimActivity;

import java.util.ArrayList;

public class TrimActivityEx extends TrimActivity {

    public static void startFromFile(Context context, RecorderFile recorderFile, String resultPath, String selectType) {
        // The recorder file supplies both the source path and the total duration.
        start(context, recorderFile.getPath(), resultPath, recorderFile.getDuration(), selectType);
    }

    public static void start(Context context, String originPath, String resultPath, long originTotalTime, String selectType) {
        Intent intent = new Intent(context, TrimActivityEx.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(originPath);
        intent.putStringArrayListExtra("origin_path_list", list);
        intent.putExtra("result_path", resultPath);
        intent.putExtra("origin_total_time", originTotalTime);
        intent.putExtra("select_type", selectType);
        context.startActivity(intent);
    }

    private String selectType;

    @Override
    public void onBackPressed() {
        // The base back handling runs first. The shortcut page opens only when a select_type came
        // with the intent.
        super.onBackPressed();
        if (!TextUtils.isEmpty(selectType)) {
            ActivityLauncher.openPageFromShortcut(selectType);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        selectType = getIntent().getStringExtra("select_type");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A reused instance takes the select_type of the newest intent, replacing the earlier one.
        selectType = intent.getStringExtra("select_type");
    }

    @Override
    public void showResultActivity() {
        // The output is scanned first. Only once the scan completes is it added to the app's media
        // store records and the success screen opened.
        MediaScannerConnection.scanFile(this, new String[]{mResultPath}, null, new MediaScannerConnection.MediaScannerConnectionClient() {
            @Override
            public void onMediaScannerConnected() {

            }

            @Override
            public void onScanCompleted(String s, Uri uri) {
                RecorderFile recorderFile = MediaStoreHelper.getInstance().addVideoFile(TrimActivityEx.this, mResultPath);
                ExportSuccessActivityEx.start(TrimActivityEx.this, recorderFile);
            }
        });
    }
}
