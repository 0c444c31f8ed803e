package com.prisario.photoeditor.view.recycler.drag;

/**
 * Moves a dragged item in its list; answers whether the move happened.
 */
public interface DragListener {
    boolean onItemMove(int fromPosition, int toPosition);

    /** Whether the item at this position may be picked up. */
    default boolean canDrag(int position) {
        return true;
    }
}
