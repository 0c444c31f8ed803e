/*
 * Callback for reordering a RecyclerView: swapping two view holders, or moving between positions.
 */
package com.android.recorder.model.listener;

import androidx.recyclerview.widget.RecyclerView;

public interface ItemMoveListener {
    void onItemSwap(RecyclerView.ViewHolder holder, RecyclerView.ViewHolder target);

    void onItemMove(int fromPosition, int toPosition);
}
