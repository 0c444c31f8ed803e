/*
 * Lets the caller switch vertical scrolling on and off, for example while a child inside the grid
 * is being dragged.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * A vertical grid whose scrolling can be switched off (on by default).
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {
    private boolean scrollEnabled = true;

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public boolean canScrollVertically() {
        // When this returns false, the grid ignores vertical drags and flings. When enabled, the
        // base class's own check still applies.
        return scrollEnabled && super.canScrollVertically();
    }
}
