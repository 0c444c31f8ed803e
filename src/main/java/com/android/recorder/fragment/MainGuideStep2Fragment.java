/*
 * Second guide page that shows two numbered setting titles. Its OK button asks a MainGuideActivity
 * host to accept the agreement, and the click does nothing under any other host.
 */
package com.android.recorder.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.android.recorder.activity.BaseActivity;
import com.android.recorder.activity.MainGuideActivity;

import tool.video.screen.recorder.R;

public class MainGuideStep2Fragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_guide_2;
    }

    /**
     * The "1. " and "2. " prefixes are joined to the resource strings in code rather than
     * formatted through resources.
     */
    @SuppressLint("SetTextI18n")
    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle bundle) {
        ((TextView) rootView.findViewById(R.id.guide_2_title_setting)).setText("1. " + getString(R.string.settings));

        ((TextView) rootView.findViewById(R.id.guide_2_title_tool_box)).setText("2. " + getString(R.string.tool_box_window));

        rootView.findViewById(R.id.guide_2_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = MainGuideStep2Fragment.this.activity;
                // A null or non-guide host is skipped by the instanceof check.
                if (activity instanceof MainGuideActivity) {
                    ((MainGuideActivity) activity).acceptAgreement();
                }

            }
        });
    }
}
