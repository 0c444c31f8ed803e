package photoeditor.adapter;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;

import photoeditor.R;

import java.util.List;

public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoGridViewHolder> {
    private List<Photo> photos;// photo list
    private PhotoGridListener listener;// photo listener
    private AppCompatActivity activity;
    /**
     * In mode 0 selected photos show the action icon. Every other mode hides it.
     */
    private int mode = 0; // current mode of photo grid, 0 by default

    public PhotoGridAdapter(AppCompatActivity activity, PhotoGridListener selectListener) {
        this.activity = activity;
        this.listener = selectListener;
    }

    @Override
    public int getItemCount() {
        // the first item is an extra entry without photo
        return photos != null ? 1 + photos.size() : 1;
    }

    public int getMode() {
        return mode;
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoGridViewHolder holder, int position) {
        // Row p shows photos[p - 1]. Row 0 binds null and is drawn as the fixed first item.
        holder.bind(position == 0 ? null : photos.get(position - 1));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoGridViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateBadge();
        }
    }

    @NonNull
    @Override
    public PhotoGridViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoGridViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_photo_item, parent, false));
    }

    class PhotoGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail; // photo thumbnail
        private TextView badge; // number badge of photo
        private ImageView action; // action icon on photo
        private Photo photo; // current photo item

        public PhotoGridViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.photo_thumbnail); // bind thumbnail
            badge = itemView.findViewById(R.id.photo_item_badge); // bind order badge
            action = itemView.findViewById(R.id.photo_grid_item_action); // bind action icon
            // The action icon and the row share this listener. onClick tells them apart by view
            // id.
            action.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        public void bind(Photo photo) {
            this.photo = photo;
            if (photo == null) { // first item of photo list
                thumbnail.setBackground(new ColorDrawable(ContextCompat.getColor(activity, R.color.c_444444)));// background for the first item
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Clears the thumbnail through ImageLoader before setting the fixed icon on a
                // possibly recycled view.
                ImageLoader.clear(activity, thumbnail);// clean thumbnail image
                thumbnail.setImageResource(R.drawable.ic_first_item);
            } else {
                // Background and scale type are reset because this holder may have shown the first
                // item before.
                thumbnail.setBackground(null);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);// scale image to fill thumbnail
                ImageLoader.loadImage(activity, photo.getData(), thumbnail);
            }
            updateBadge();
        }

        /**
         * Update badge and action icon according to the current mode
         */
        public void updateBadge() {
            if (photo == null) {
                // remove badge and action icon for the first item
                badge.setVisibility(View.GONE);
                action.setVisibility(View.GONE);
                return;
            }
            // The three branches differ only in the action icon, which is visible just in mode 0
            // when the count is non-zero.
            if (mode == 0) {
                int count = listener.countOf(photo);// get order of photo in selected list
                badge.setText(String.valueOf(count));
                badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);// view badge when photo is selected
                action.setVisibility(count == 0 ? View.GONE : View.VISIBLE);// view action icon when photo is selected
            } else if (mode == 2) {
                int count = listener.countOf(photo);
                badge.setText(String.valueOf(count));
                badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                action.setVisibility(View.GONE);
            } else {// other modes, no action icon on photo
                int count = listener.countOf(photo);
                badge.setText(String.valueOf(count));
                badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                action.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.photo_grid_item_action) // action icon clicked
            {
                // The position is the grid position, one more than the photo's index in photos.
                listener.onAddClick(getAdapterPosition(), photo);
            } else {
                // For the first row, photo is null.
                listener.onPhotoClick(getAdapterPosition(), photo);
            }
        }
    }

    /**
     * Photo listener interface
     */
    public interface PhotoGridListener {
        void onPhotoClick(int position, Photo photo);// photo click

        void onAddClick(int position, Photo photo); // add click

        int countOf(Photo photo); // number shown on the photo badge, 0 hides it
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Set mode of photo grid
     *
     * @param mode mode of photo grid
     */
    public void setMode(int mode) {
        // The payload refresh applies the new mode to badges and action icons without reloading
        // thumbnails.
        this.mode = mode;
        refresh();
    }
}
