/*
 * Same image grid, but its bottom spacer always has zero height.
 */
package com.android.recorder.fragment;

import android.view.View;

public class ImageGridNoSpaceFragment extends ImageGridFragment {
    @Override
    protected void updateBottomSpace(int visibility) {
        super.updateBottomSpace(View.GONE);
    }
}
