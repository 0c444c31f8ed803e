/*
 * Passes on only the bottom system-window inset, zeroing top, left and right, so this layout gets
 * bottom padding from the system windows but no top or side padding; both the Rect-based and
 * WindowInsets-based inset paths are trimmed the same way.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.WindowInsets;
import android.widget.LinearLayout;

public class FitsSystemWindowLinearLayout extends LinearLayout {
    public FitsSystemWindowLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FitsSystemWindowLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // The Rect is changed in place before the super call, so LinearLayout sees only the bottom
        // inset.
        insets.set(0, 0, 0, insets.bottom);
        return super.fitSystemWindows(insets);
    }

    @Override
    public WindowInsets onApplyWindowInsets(WindowInsets insets) {
        // replaceSystemWindowInsets needs API 20; below that the insets pass through untouched and
        // the Rect override above does the trimming.
        if (Build.VERSION.SDK_INT >= 20) {
            insets = insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom());
            return super.onApplyWindowInsets(insets);
        }
        return insets;
    }
}
