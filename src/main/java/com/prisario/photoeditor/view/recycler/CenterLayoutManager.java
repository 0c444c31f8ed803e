/*
 * A LinearLayoutManager whose smooth scrolls bring the target item to the center of the
 * RecyclerView instead of the nearest edge, at a fixed speed per pixel set by the nested scroller.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * recyclerView的LayoutManager 实现水平或竖直方向上的居中显示
 */
public class CenterLayoutManager extends LinearLayoutManager {

    public CenterLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public CenterLayoutManager(
            Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
        // A new scroller is built for each call, and starting it replaces any smooth scroll
        // already running.
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(position);
        startSmoothScroll(centerSmoothScroller);
    }

    /**
     * 通过继承LinearSmoothScroller，改变了item的对齐方式：居中对齐
     */
    private static class CenterSmoothScroller extends LinearSmoothScroller {

        CenterSmoothScroller(Context context) {
            super(context);
        }

        @Override
        public int calculateDtToFit(
                int viewStart, int viewEnd, int boxStart, int boxEnd, int snapPreference) {
            // Returns the distance from the item's center to the box's center and ignores
            // snapPreference; for example, a box of 0..1000 and an item of 100..300 give 500 - 200
            // = 300, moving the item 300 pixels toward the center.
            return (boxStart + (boxEnd - boxStart) / 2) - (viewStart + (viewEnd - viewStart) / 2);
        }

        //修改滚动速度
        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel fall as screen density rises: at 480 dpi each pixel takes
            // about 100 / 480 ≈ 0.21 ms.
            return 100f / (float) displayMetrics.densityDpi;
        }
    }
}
