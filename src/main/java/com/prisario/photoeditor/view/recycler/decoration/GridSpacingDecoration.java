/*
 * Shares the spacing between the sides of each cell so that every column loses the same width,
 * using the column index within the span count. The column comes from the adapter position alone,
 * so the layout holds only when each item takes one span. The span count comes from a grid or
 * staggered grid layout manager, or is 1 for any other manager.
 */
package com.prisario.photoeditor.view.recycler.decoration;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

/**
 * Equal spacing between the cells of a grid: columns stay the same width. With includeEdge the
 * outer sides get the spacing too; with includeRows the rows are spaced as well.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;
    private final boolean includeEdge;
    private final boolean includeRows;

    public GridSpacingDecoration(int spacing) {
        // The default constructor spaces the rows, and the outer edges get no space.
        this(spacing, false, true);
    }

    public GridSpacingDecoration(int spacing, boolean includeEdge, boolean includeRows) {
        this.spacing = spacing;
        this.includeEdge = includeEdge;
        this.includeRows = includeRows;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int spanCount = 1;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            spanCount = ((GridLayoutManager) manager).getSpanCount();
        } else if (manager instanceof StaggeredGridLayoutManager) {
            spanCount = ((StaggeredGridLayoutManager) manager).getSpanCount();
        }
        // Without edges, with spacing 12 and 3 columns, the left and right sides are 0 and 8, 4
        // and 4, then 8 and 0. Each column loses 8 and the gaps between cells are 8 + 4 = 12.
        // Integer division can make the shares differ by a pixel when spacing is not a multiple of
        // the span count.
        int column = position % spanCount;
        int rowSpace = includeRows ? spacing : 0;
        if (includeEdge) {
            // With edges, with spacing 12 and 3 columns, the left and right sides are 12 and 4, 8
            // and 8, then 4 and 12. Each column loses 16 and every gap, outer ones included, is
            // 12.
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            // Only the first row gets space above, and every row gets space below, so the top and
            // bottom edges match the gaps between rows.
            outRect.top = position < spanCount ? rowSpace : 0;
            outRect.bottom = rowSpace;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            // Without edges, space only goes above rows after the first, so there is none at the
            // top or bottom of the grid.
            outRect.top = position >= spanCount ? rowSpace : 0;
        }
    }
}
