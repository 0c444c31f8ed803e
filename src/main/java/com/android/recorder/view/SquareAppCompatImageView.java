/*
 * Makes the image view square by measuring its height with the width's rules.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view as tall as it is wide.
 */
public class SquareAppCompatImageView extends AppCompatImageView {

    public SquareAppCompatImageView(Context context) {
        super(context);
    }

    public SquareAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both dimensions get the width spec, so for an exact width of 100 px the view measures
        // 100 by 100.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
