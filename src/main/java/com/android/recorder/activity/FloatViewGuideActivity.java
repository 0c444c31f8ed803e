/*
 * Guide screen about the floating-window permission, with three controls. "agree" asks for overlay
 * permission when recording is not yet supported and otherwise moves on, "notification" moves on
 * at once, and "show" flips a toggle whose inverse is stored as the tip-shown setting. Moving on
 * opens MainActivity or MainGuideActivity, depending on storage permission, and closes this
 * screen. Results with request code 4001 are checked 1000 ms later: the result refreshes
 * RecordManager's support flag, and the screen moves on once recording is supported.
 */
package com.android.recorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.lb.library.AndroidUtil;
import com.lb.library.MainHandler;

import prisario.util.permission.OverlayPermission;
import prisario.util.permission.StoragePermission;

import tool.video.screen.recorder.R;

public class FloatViewGuideActivity extends BaseActivity implements View.OnClickListener {

    private AppCompatImageView showToggle;

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        findViewById(R.id.agree).setOnClickListener(this);
        findViewById(R.id.notification).setOnClickListener(this);
        showToggle = findViewById(R.id.show);
        showToggle.setOnClickListener(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.float_guide_activity_layout;
    }

    /**
     * Goes to MainActivity only when storage permission is already granted, otherwise to
     * MainGuideActivity, then ends this activity so back does not return here.
     */
    public void openMain() {
        AndroidUtil.start(this, StoragePermission.hasPermission(this) ? MainActivity.class : MainGuideActivity.class);
        AndroidUtil.end(this);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result posts this check to the main handler, but only request code 4001 does
        // anything. The overlay state is re-read after 1000 ms rather than at once.
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (requestCode == 4001) {
                    RecordManager.getInstance().setRecordSupported(OverlayPermission.canDrawOverlays(FloatViewGuideActivity.this));
                    if (RecordManager.getInstance().isRecordSupportedIn(FloatViewGuideActivity.this)) {
                        openMain();
                    }
                }
            }
        }, 1000);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.agree) {
            if (!RecordManager.getInstance().isRecordSupportedIn(this)) {
                OverlayPermission.requestOverlay(this);
            } else {
                openMain();
            }
        } else if (id == R.id.notification) {
            openMain();
        } else if (id == R.id.show) {
            showToggle.setSelected(!showToggle.isSelected());
            // The stored flag is the inverse of the toggle: a selected toggle stores false.
            AppSettings.getInstance().setFloatPermissionTipShown(!showToggle.isSelected());
        }
    }
}
