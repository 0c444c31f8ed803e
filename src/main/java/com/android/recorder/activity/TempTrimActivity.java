/*
 * Launches the trim screen for one recorded video and returns the trimmed result to the calling
 * activity. startTrim packs the source path, a fresh temp output path, the source duration and the
 * MediaEntity into the intent. After a successful save, showResultActivity marks the entity as
 * trimmed with its new path and duration, then goes through onBackPressed. onBackPressed sets
 * RESULT_OK with the path and entity only when the inherited save flag is set.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.recorder.database.MediaStoreHelper;
import com.android.recorder.media.MediaEntity;
import com.prisario.ffmpegtrimlib.view.TrimActivity;
import com.lb.library.FileDirUtil;

import java.util.ArrayList;

public class TempTrimActivity extends TrimActivity {

    private MediaEntity mediaEntity;

    public static void startTrim(BaseActivity activity, MediaEntity mediaEntity, int requestCode) {
        Intent intent = new Intent(activity, TempTrimActivity.class);
        ArrayList<String> list = new ArrayList<>();
        list.add(mediaEntity.isTrimMode() ? mediaEntity.getTrimPath() : mediaEntity.getPath());
        intent.putStringArrayListExtra("origin_path_list", list);
        // The output name includes the current time in milliseconds, giving a name like
        // TempTrim_<millis>.mp4 in the temp directory.
        intent.putExtra("result_path", FileDirUtil.getTempDir() + "TempTrim_" + System.currentTimeMillis() + ".mp4");
        intent.putExtra("MediaEntityData", mediaEntity);
        intent.putExtra("origin_total_time", mediaEntity.isTrimMode() ? mediaEntity.getTrimDuration() : mediaEntity.getDuration());
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onBackPressed() {
        // No result is set unless the save succeeded, so the caller then sees the default
        // cancelled result.
        if (isSaveSuccessful) {
            Intent intent = new Intent();
            intent.putExtra("VideoTrimSavePath", mResultPath);
            if (mediaEntity != null) {
                intent.putExtra("MediaEntityData", mediaEntity);
            }
            setResult(Activity.RESULT_OK, intent);
        }
        isDestroy = true;
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entity is read back from the intent so showResultActivity can update it and return
        // it in the result.
        mediaEntity = (MediaEntity) getIntent().getSerializableExtra("MediaEntityData");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mediaEntity = (MediaEntity) intent.getSerializableExtra("MediaEntityData");
    }

    @Override
    public void showResultActivity() {
        // With no entity in the intent, nothing is updated and the screen stays open.
        if (mediaEntity != null) {
            mediaEntity.setTrimMode(true);
            mediaEntity.setTrimPath(mResultPath);
            // The duration is read from the newly written file, not taken from the trim range.
            mediaEntity.setTrimDuration(MediaStoreHelper.readDuration(mediaEntity.getTrimPath()));
            onBackPressed();
        }
    }

}
