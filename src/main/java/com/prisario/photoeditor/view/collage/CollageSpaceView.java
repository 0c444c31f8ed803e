/*
 * Shrinks its content view uniformly whenever this container becomes shorter than that content,
 * and resets the scale to 1 when the content fits. Scaling goes through setScaleX/setScaleY, so
 * the content keeps its layout size while only its drawing shrinks.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollageSpaceView extends FrameLayout {

    private FrameLayout contentView;

    public CollageSpaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CollageSpaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setContentView(FrameLayout contentView) {
        this.contentView = contentView;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (contentView == null) {
            return;
        }
        // The check skips calls where the size did not change, and calls made before the content
        // has been laid out, when a zero height would divide by zero.
        if ((w != oldw || h != oldh) && (contentView.getWidth() != 0 && contentView.getHeight() != 0)) {
            float scale = 1;
            // Only height is compared, and scale never goes above 1. Example: content height 1200
            // with new h 900 gives 0.75, and a later taller h restores 1.
            if (contentView.getHeight() > h) {
                scale = (float) h / contentView.getHeight();
            }
            contentView.setScaleX(scale);
            contentView.setScaleY(scale);
        }
    }
}
