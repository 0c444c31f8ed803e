/*
 * A bare activity that shows the shared screen_record_activity layout and sets up no views,
 * listeners or state of its own.
 */
package com.android.recorder.activity;

import android.os.Bundle;
import android.view.View;

import tool.video.screen.recorder.R;

public class RecorderErrorResultActivity extends BaseActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {

    }
}
