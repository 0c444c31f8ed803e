/*
 * Shows thumbnails for a list of image paths and marks the row whose index the listener reports as
 * selected. The path list is fixed at construction and has no setter. A tap reports the position
 * and path to the listener, then redraws every row's check through a "check" payload, so the
 * listener must already hold the new selection.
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

import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.utils.ImageLoader;

public class PhotoPathAdapter extends RecyclerView.Adapter<PhotoPathAdapter.PathViewHolder> {

    private AppCompatActivity activity;
    /**
     * Kept by reference; getItemCount reads its size on each call, so the list must be non-null.
     */
    private List<String> paths;
    private OnPathSelectListener listener;

    public PhotoPathAdapter(AppCompatActivity activity, List<String> paths, OnPathSelectListener listener) {
        this.activity = activity;
        this.paths = paths;
        this.listener = listener;
    }

    @Override
    public PathViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PathViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemPhotoPath, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull PathViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind, which reloads the thumbnail. Any payload only
        // toggles the check.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(position);
        }
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface OnPathSelectListener {
        int getSelected();

        void onSelect(int position, String path);
    }

    class PathViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumb;
        private ImageView check;

        public PathViewHolder(View itemView) {
            super(itemView);
            this.thumb = itemView.findViewById(ResourceIds.pathThumb);
            this.check = itemView.findViewById(ResourceIds.pathCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The path string is passed to ImageLoader as the image source.
            ImageLoader.loadImage(activity, paths.get(position), thumb);
            updateCheck(position);
        }

        public void updateCheck(int position) {
            // Compared against the listener on each call, so a recycled row clears a stale check.
            check.setVisibility(listener.getSelected() == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The listener is notified before the refresh so that getSelected returns this
            // position when the rows redraw. For example, tapping row 2 calls onSelect(2,
            // paths.get(2)), then rows 0 to size-1 update their checks.
            listener.onSelect(position, paths.get(position));
            refreshSelection();
        }
    }
}
