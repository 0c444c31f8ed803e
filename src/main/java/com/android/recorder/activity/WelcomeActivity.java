/*
 * Routes to one next screen and closes itself at once, without waiting on the layout.
 */
package com.android.recorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;

import prisario.util.permission.StoragePermission;

import tool.video.screen.recorder.R;

/**
 * Started by SplashBeforeActivity on every start that does not take the fast path. It goes on to
 * the overlay guide while drawing over apps is not allowed and its tip is still wanted, otherwise
 * to the main screen (or to the main guide while storage permission is missing), passing
 * select_type on.
 */
public class WelcomeActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.welcome_activity_layout;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        Class<?> next;
        // The overlay guide is chosen only when RecordManager reports recording unsupported here
        // and the settings flag is also set; in every other case storage permission decides.
        if (!RecordManager.getInstance().isRecordSupportedIn(this) && AppSettings.getInstance().isFloatPermissionTipShown()) {
            next = FloatViewGuideActivity.class;
        } else {
            next = StoragePermission.hasPermission(this) ? MainActivity.class : MainGuideActivity.class;
        }
        Intent intent = new Intent(this, next);
        // select_type is forwarded as it came in, including null when the launcher sent none.
        intent.putExtra("select_type", getIntent().getStringExtra("select_type"));
        startActivity(intent);
        // Finishing right away keeps this screen out of the back stack.
        finish();
    }
}
