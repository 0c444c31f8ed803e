package com.android.recorder.fragment;

import android.view.View;

/**
 * Passing View.GONE always yields height 0, so the bottom spacer never grows here.
 */
public class NoBottomSpaceListFragment extends RecorderListFragment {
    @Override
    protected void updateBottomSpace(int visibility) {
        super.updateBottomSpace(View.GONE);
    }
}
