/*
 * Compress screen built on the trim screen. It sets its own layout, lets the inherited initView
 * set up the shared views, then binds the resolution and quality rows and the size labels and
 * sends both row clicks to the activity's onClick.
 */
package com.prisario.ffmpegtrimlib.view;

import android.view.View;
import android.widget.TextView;

import com.prisario.ffmpegtrimlib.R;

/**
 * Compress screen: the trim screen's player and seek bar without the trim strip, plus the rows for
 * the target resolution and quality and the size figures. Subclasses fill the rows, answer the row
 * clicks and run the compression in doOperation; the save button is the trim screen's export
 * button.
 */
public class CompressActivity extends TrimActivity {

    protected View mResolutionLayout;
    protected View mQualityLayout;
    protected TextView mResolutionText;
    protected TextView mQualityText;
    protected TextView mOriginalResolution;
    protected TextView mOriginalSize;
    protected TextView mTargetSize;

    @Override
    public void setContentViewEx() {
        setContentView(R.layout.vt_activity_compress_layout);
    }

    @Override
    protected void initView() {
        // Runs first, so the inherited views are found in this layout before the compress rows are
        // bound.
        super.initView();
        mResolutionLayout = findViewById(R.id.vt_resolution_layout);
        mQualityLayout = findViewById(R.id.vt_quality_layout);
        mResolutionText = findViewById(R.id.vt_resolution_text);
        mQualityText = findViewById(R.id.vt_quality_text);
        mOriginalResolution = findViewById(R.id.vt_original_resolution);
        mOriginalSize = findViewById(R.id.vt_original_size);
        mTargetSize = findViewById(R.id.vt_target_size);
        // Both rows must exist in the layout: a missing one makes findViewById return null and
        // this call throw.
        mResolutionLayout.setOnClickListener(this);
        mQualityLayout.setOnClickListener(this);
    }
}
