/*
 * FrameLayout that keeps only the bottom system window inset, so system windows add padding at the
 * bottom only.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.FrameLayout;

public class FitsSystemWindowFrameLayout extends FrameLayout {
    public FitsSystemWindowFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Zeroing left, top and right before super means the older fitting path pads the bottom
        // only.
        insets.left = 0;
        insets.top = 0;
        insets.right = 0;
        return super.fitSystemWindows(insets);
    }

    /**
     * Only the bottom system window inset is applied.
     */
    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // Below API 20 the insets are returned unchanged and nothing is applied.
        return Build.VERSION.SDK_INT >= 20 ? super.onApplyWindowInsets(insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom())) : insets;
    }
}
