/*
 * Shows a fixed set of background drawables taken from RatioUtils.primaryIds and marks the
 * selected one with a check image. The ItemSelectListener owns the selection, and each row
 * compares getSelected with its own position. A tap reports the position and drawable id, then
 * redraws only the check on every row through a "check" payload.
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

public class BackgroundAdapter extends RecyclerView.Adapter<BackgroundAdapter.ResourceViewHolder> {

    private AppCompatActivity activity;
    private ItemSelectListener listener;

    public BackgroundAdapter(AppCompatActivity activity, ItemSelectListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ResourceViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemBackground, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position) {
        holder.bindBackground(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ResourceViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public int getItemCount() {
        // The count is the length of a static array, so it does not change while the adapter
        // lives.
        return RatioUtils.primaryIds.length;
    }

    /**
     * The payload sends each bound row through the three-argument onBindViewHolder, which only
     * calls updateSelection and does not reset the background.
     */
    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface ItemSelectListener {
        int getSelected();

        void onSelect(int position, int id);
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;

        public ResourceViewHolder(View itemView) {
            super(itemView);
            // The inflated root is cast directly, so the item layout's root must be an ImageView
            // or this throws ClassCastException.
            this.icon = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bindBackground(int position) {
            // The drawable goes on the background, which leaves the image slot free for the check
            // mark.
            icon.setBackgroundResource(RatioUtils.primaryIds[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            if (listener.getSelected() == position) {
                icon.setImageResource(DrawableIds.selectedCheck);
            } else {
                // Clearing the image removes a check left over from the row's previous position
                // when it is recycled.
                icon.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // onSelect runs before refreshSelection, so getSelected already returns the new
            // position when rows redraw. For example, tapping 4 while 1 is selected calls
            // onSelect(4, primaryIds[4]), and the refresh then clears row 1 and checks row 4,
            // provided the listener stores 4.
            listener.onSelect(position, RatioUtils.primaryIds[position]);
            refreshSelection();
        }
    }
}
