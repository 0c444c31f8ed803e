/*
 * Configures RecyclerView drag reordering for ItemTouchHelper: items can be dragged after a long
 * press but never swiped. Positions rejected by the optional filter get no movement, moves only
 * happen between items of the same view type, and each accepted move is reported to the listener
 * both as a holder swap and as a from/to position pair. View holders that implement
 * LifecycleCallback are stopped while selected and started again when released.
 */
package com.android.recorder.view.swipe;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.model.listener.ItemMoveListener;
import com.android.recorder.model.listener.LifecycleCallback;

public class ItemTouchCallback extends ItemTouchHelper.Callback {
    public interface PositionFilter{
        boolean isPositionAllowed(int position);
    }
    /**
     * This flag controls only long-press dragging, as isLongPressDragEnabled returns it.
     */
    private boolean swipeEnabled = true;
    /**
     * Zero means all four directions.
     */
    private int dragFlags;
    private final ItemMoveListener moveListener;
    private final PositionFilter positionFilter;

    public ItemTouchCallback(PositionFilter positionFilter, ItemMoveListener moveListener) {
        this.positionFilter = positionFilter;
        this.moveListener = moveListener;
    }
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int i) {
        // Any non-idle state pauses the holder, and clearView restarts it when the interaction
        // ends.
        if (i != ItemTouchHelper.ACTION_STATE_IDLE) {
            if (viewHolder instanceof LifecycleCallback) {
                ((LifecycleCallback) viewHolder).onStop();
            }
        }
        super.onSelectedChanged(viewHolder, i);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

    }

    public void setDragFlags(int dragFlags) {
        this.dragFlags = dragFlags;
    }

    public void setSwipeEnabled(boolean enabled){
        swipeEnabled = enabled;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (viewHolder instanceof LifecycleCallback) {
            ((LifecycleCallback) viewHolder).onStart();
        }
        super.clearView(recyclerView, viewHolder);
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // A null filter allows every position; returning 0 makes the item immovable.
        if (this.positionFilter != null && !positionFilter.isPositionAllowed(viewHolder.getAdapterPosition())) {
            return 0;
        } else {
            int dragFlags = this.dragFlags == 0 ?
                    ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                    : this.dragFlags;
            // Swipe flags are always 0.
            return makeMovementFlags(dragFlags, 0);
        }
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return this.swipeEnabled;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Returning false leaves the item in place, so onMoved is not called for this pair.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        if (moveListener != null) {
            moveListener.onItemSwap(source, target);
        }
        // Returning true tells ItemTouchHelper the move happened, after which it calls onMoved
        // with both positions.
        return true;
    }

    @Override
    public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, int fromPos, RecyclerView.ViewHolder target, int toPos, int x, int y) {
        super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
        if (moveListener != null) {
            moveListener.onItemMove(fromPos, toPos);
        }
    }
}
