/*
 * Turns ItemTouchHelper drag events into data moves through a DragListener and lets holders that
 * implement DragViewHolder react when they are lifted and put down. For each step of a drag, the
 * helper asks onMove, the listener changes the data, and only then is the adapter told.
 */
package com.prisario.photoeditor.view.recycler.drag;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Lets the user reorder a list by long-pressing and dragging an item. The listener moves the item
 * in the data; the list then shows the move.
 */
public class DragCallback extends ItemTouchHelper.Callback {
    private final DragListener listener;

    public DragCallback(DragListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Zero flags in both directions keep the helper from starting any drag on an item that the
        // listener refuses.
        if (!listener.canDrag(viewHolder.getAdapterPosition())) {
            return makeMovementFlags(0, 0);
        }
        // All four directions are allowed, so the callback works in both lists and grids. Swipe
        // flags stay 0, so no swipe ever starts and onSwiped has nothing to do.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        if (listener.onItemMove(from, to)) {
            // The adapter is told only after the listener has moved the data, so the shown list
            // never gets ahead of the data. Returning true lets the helper keep dragging from the
            // new position.
            recyclerView.getAdapter().notifyItemMoved(from, to);
            return true;
        }
        // Returning false leaves the item where it is; the helper may try again as the drag
        // continues.
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The holder is null when the state goes back to idle, and the instanceof check also
        // covers that case.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemSelected();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Runs when the drag or its settling animation ends, so the holder can undo what
        // onItemSelected changed.
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof DragViewHolder) {
            ((DragViewHolder) viewHolder).onItemClear();
        }
    }
}
