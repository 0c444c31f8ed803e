package com.prisario.photoeditor.view.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing for lists and grids. In a list, space goes between neighbouring items along the list's
 * axis (vertical or not); with includeEdge the first item gets startEdge before it and the last one
 * endEdge after it (both equal space unless given). In a grid of several spans, items get space
 * all round, shared so columns stay equal, and with includeEdge also on the outer sides.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    protected final int space;
    protected final boolean includeEdge;
    protected final boolean vertical;
    protected final int startEdge;
    protected final int endEdge;

    public SpaceItemDecoration(int space, boolean includeEdge, boolean vertical) {
        this(space, includeEdge, vertical, space, space);
    }

    public SpaceItemDecoration(int space, boolean includeEdge, boolean vertical, int startEdge, int endEdge) {
        this.space = space;
        this.includeEdge = includeEdge;
        this.vertical = vertical;
        this.startEdge = startEdge;
        this.endEdge = endEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int count = state.getItemCount();
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager && ((GridLayoutManager) manager).getSpanCount() > 1) {
            setGridOffsets(outRect, position, ((GridLayoutManager) manager).getSpanCount());
            return;
        }
        int before = position == 0 ? (includeEdge ? firstEdge() : 0) : space;
        int after = position == count - 1 && includeEdge ? endEdge : 0;
        boolean rtl = parent.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
        if (vertical) {
            outRect.set(0, before, 0, after);
        } else if (rtl) {
            outRect.set(after, 0, before, 0);
        } else {
            outRect.set(before, 0, after, 0);
        }
    }

    /** Offset before the first item of a list. */
    protected int firstEdge() {
        return startEdge;
    }

    private void setGridOffsets(Rect outRect, int position, int spanCount) {
        int column = position % spanCount;
        if (includeEdge) {
            outRect.left = space - column * space / spanCount;
            outRect.right = (column + 1) * space / spanCount;
            outRect.top = position < spanCount ? space : 0;
            outRect.bottom = space;
        } else {
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
            outRect.top = position >= spanCount ? space : 0;
        }
    }
}
