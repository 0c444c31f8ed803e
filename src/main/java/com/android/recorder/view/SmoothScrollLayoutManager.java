/*
 * Replaces the smooth scroll to a position with a LinearSmoothScroller whose speed is set per
 * pixel, so scrolls always take time in proportion to their distance.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A grid layout manager whose smoothScrollToPosition scrolls at a slower, even speed.
 */
public class SmoothScrollLayoutManager extends GridLayoutManager {

    public SmoothScrollLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // This value is milliseconds per pixel: at 480 dpi it is about 0.21 ms, so a
                // 1000-pixel scroll takes about 208 ms.
                return 100f / displayMetrics.densityDpi;
            }
        };
        // The scroller finds the target view once the position is laid out, and stops there.
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
