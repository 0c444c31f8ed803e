package com.prisario.photoeditor.view.recycler.drag;

/**
 * A list item that shows when it is lifted for dragging and when it is put down.
 */
public interface DragViewHolder {
    void onItemSelected();

    void onItemClear();
}
