/*
 * Shows a fixed set of drawables from RatioUtils.secondaryIds and marks the one at the listener's
 * selected index with a check image. It works like the primary-background list but uses the other
 * id array. A tap reports the position and drawable id, then refreshes every row's check through a
 * "check" payload, so the listener's selection must already be updated when the rows redraw.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.DrawableIds;
import app.res.LayoutIds;
import com.prisario.photoeditor.utils.RatioUtils;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceItemViewHolder> {

    private AppCompatActivity activity;
    private OnResourceSelectListener listener;

    public ResourceAdapter(AppCompatActivity activity, OnResourceSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ResourceItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResourceItemViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemResource, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceItemViewHolder holder, int position) {
        holder.bindBackground(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceItemViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind with the drawable. Any payload only updates the
        // check image.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the length of a static array and does not change while the adapter lives.
        return RatioUtils.secondaryIds.length;
    }

    public void refreshSelection() {
        // The payload routes each row to updateSelection, so backgrounds are not reset.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface OnResourceSelectListener {
        int getSelected();

        void onSelect(int position, int id);
    }

    class ResourceItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;

        public ResourceItemViewHolder(View itemView) {
            super(itemView);
            // The item layout's root must be an ImageView, because it is cast directly.
            this.icon = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bindBackground(int position) {
            // The drawable is set as the background so the image slot can show the check on top of
            // it.
            icon.setBackgroundResource(RatioUtils.secondaryIds[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (listener.getSelected() == position) {
                icon.setImageResource(DrawableIds.selectedCheck);
            } else {
                // Clearing the image removes a check the recycled view may still carry.
                icon.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // onSelect runs first so that the refresh reads the new selection. For example,
            // tapping 3 passes secondaryIds[3] and then re-checks all rows from 0 to the array
            // length minus 1.
            listener.onSelect(position, RatioUtils.secondaryIds[position]);
            refreshSelection();
        }
    }
}
