/*
 * Shows a list of image paths as square image cells in a RecyclerView and reports taps back
 * through a listener. setItems sets the list and a full-image flag together and reloads every row.
 * Each holder remembers the path it was last bound to, so a click hands that path to the listener.
 * The flag chooses whether ImageLoader loads the full image or its default version.
 */
package app.photo.editor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.square.SquareImageView;

import app.res.LayoutIds;
import app.res.ResourceIds;

import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ImageViewHolder> {

    private AppCompatActivity activity;
    private List<String> items;
    /**
     * Every holder reads this when it binds, so a change takes effect only on rebinding, which
     * setItems triggers.
     */
    private boolean fullImage;
    private OnImageClickListener listener;

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SquareImageView image;
        /**
         * The path from the current binding, replaced on each rebind as the holder is recycled.
         */
        private String path;

        public ImageViewHolder(@NonNull View itemView) {
            super(itemView);
            image = itemView.findViewById(ResourceIds.image);
            itemView.setOnClickListener(this);
        }

        public void bind(String path) {
            this.path = path;
            if (fullImage) {
                ImageLoader.loadFullImage(activity, path, image);
            } else {
                ImageLoader.loadImage(activity, path, image);
            }
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(path);
        }
    }

    public ImageListAdapter(AppCompatActivity activity, OnImageClickListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        // Zero until setItems supplies a list.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @NonNull
    @Override
    public ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ImageViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemImage, parent, false));
    }

    public void setItems(List<String> items, boolean fullImage) {
        this.items = items;
        this.fullImage = fullImage;
        notifyDataSetChanged();
    }

    public interface OnImageClickListener {
        void onItemClick(String path);
    }
}
