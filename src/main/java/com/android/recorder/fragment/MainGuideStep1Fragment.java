/*
 * First guide page, whose next button asks a MainGuideActivity host to show the last guide page.
 * When the host is any other activity, the click does nothing.
 */
package com.android.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.android.recorder.activity.BaseActivity;
import com.android.recorder.activity.MainGuideActivity;

import tool.video.screen.recorder.R;

public class MainGuideStep1Fragment extends BaseFragment {

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_main_guide_1;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle bundle) {
        rootView.findViewById(R.id.guide_1_next).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseActivity activity = MainGuideStep1Fragment.this.activity;
                // The instanceof check also skips the call when the cached activity is null.
                if (activity instanceof MainGuideActivity) {
                    ((MainGuideActivity) activity).showLastGuidePage();
                }
            }
        });
    }
}
