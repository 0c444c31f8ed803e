/*
 * Reserves room under an item through getItemOffsets, then paints that room in onDraw, so both
 * methods must agree item by item; hasDivider is the one rule they share. The line spans the
 * list's inner width between its left and right padding.
 */
package com.prisario.photoeditor.view.recycler.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given height and colour under each item of a vertical list; under the last item
 * only with includeLast.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final int height;
    private final boolean includeLast;
    private final Paint paint = new Paint();

    public DividerDecoration(int height, int color, boolean includeLast) {
        this.height = height;
        this.includeLast = includeLast;
        paint.setColor(color);
    }

    /**
     * Takes count from the adapter state, not from the children on screen. For example, with 5
     * items and includeLast false, positions 0 to 3 get a line and position 4 gets none.
     */
    private boolean hasDivider(RecyclerView parent, View view, int count) {
        int position = parent.getChildAdapterPosition(view);
        // A view with no adapter position, such as one being removed, gets neither space nor a
        // line.
        return position != RecyclerView.NO_POSITION && (includeLast || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent, view, state.getItemCount()) ? height : 0);
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(parent, child, state.getItemCount())) {
                int top = child.getBottom();
                // Draws into the gap that getItemOffsets added below the child, starting at the
                // child's bottom edge.
                canvas.drawRect(left, top, right, top + height, paint);
            }
        }
    }
}
