/*
 * Shows photo thumbnails in a list with a number badge on each photo, and reports taps and long
 * presses to a PhotoListener. The listener supplies each badge count through countOf. refresh
 * sends a "check" payload that updates only the badges, without reloading the images.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;

import photoeditor.R;

import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {
    /**
     * Null until setPhotos is called; getItemCount treats null as empty.
     */
    private List<Photo> photos;// photo list
    private PhotoListener listener;// photo listener
    private AppCompatActivity activity;

    public PhotoAdapter(AppCompatActivity activity, PhotoListener selectListener) {
        this.activity = activity;
        this.listener = selectListener;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        holder.bind(photos.get(position));
    }

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload updates just the badge; an empty list means a full bind, which also reloads
        // the thumbnail through ImageLoader.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateBadge();
        }
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PhotoViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_photo_item, parent, false));
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView thumbnail;
        private TextView badge;
        private Photo photo;

        public PhotoViewHolder(@NonNull View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.photo_thumbnail);
            badge = itemView.findViewById(R.id.photo_item_badge);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        public void bind(Photo photo) {
            this.photo = photo;
            // The photo is stored before loading, so updateBadge and the click handlers work on
            // the same item that is shown.
            ImageLoader.loadImage(activity, photo.getData(), thumbnail);
            updateBadge();
        }

        public void updateBadge() {
            // A count of 0 hides the badge, and a count of 3 shows "3"; the text is set even when
            // the badge is hidden.
            int count = listener.countOf(photo);
            badge.setText(String.valueOf(count));
            badge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while an item is being
            // removed or laid out, and the value is passed on as is.
            listener.onItemClick(getAdapterPosition(), photo);
        }

        @Override
        public boolean onLongClick(View view) {
            // Passes the whole current list, not just the pressed photo. Returning true consumes
            // the long press, so the click listener does not also fire for it.
            listener.onItemLongClick(getAdapterPosition(), photos);
            return true;
        }
    }

    /**
     * Photo listener interface
     */
    public interface PhotoListener {
        void onItemClick(int position, Photo photo); // item click

        void onItemLongClick(int position, List<Photo> photos); // item long click

        int countOf(Photo photo); // number shown on the photo badge, 0 hides it
    }

    public void setPhotos(List<Photo> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }
}
