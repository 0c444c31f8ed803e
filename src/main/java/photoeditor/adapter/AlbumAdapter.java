/*
 * Shows a list of albums in a RecyclerView, one row per Album, and reports row taps to an
 * AlbumCallback supplied by the host. The list is null until setAlbums is called, so the adapter
 * reports zero rows until then, and each setAlbums call replaces the whole list and rebinds every
 * row. Each row picks its cover, title and count by the album's bucket id. Rebinds that carry a
 * payload only refresh selection and leave the row's content as it is.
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

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;

import java.util.List;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.utils.ImageLoader;

public class AlbumAdapter extends RecyclerView.Adapter<AlbumAdapter.AlbumViewHolder> {

    private AppCompatActivity activity;
    private AlbumCallback callback;
    /**
     * Null until setAlbums runs; getItemCount treats null as an empty list, so no bind happens
     * before data arrives.
     */
    private List<Album> albums;

    public AlbumAdapter(AppCompatActivity activity, AlbumCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @NonNull
    @Override
    public AlbumViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AlbumViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemAlbum, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position) {
        holder.bind(albums.get(position));
    }

    /**
     * An empty payload list means a full rebind: super passes it to the two-argument overload,
     * which calls bind. Any payload only calls updateSelection.
     */
    @Override
    public void onBindViewHolder(@NonNull AlbumViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection();
        }
    }

    @Override
    public int getItemCount() {
        return albums == null ? 0 : albums.size();
    }

    /**
     * The list is kept by reference and every row is redrawn; later edits to the same list appear
     * only after another notify call.
     */
    public void setAlbums(List<Album> albums) {
        this.albums = albums;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host. bind calls getAllPhotosCount and getCurrentPhoto only for the
     * all-photos row, and onClick passes the tapped position and album.
     */
    public interface AlbumCallback {
        void onAlbumClick(int position, Album album);

        int getAllPhotosCount();

        Photo getCurrentPhoto();
    }

    class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView cover;
        private TextView title;
        private TextView count;
        private View container;

        /**
         * The album last bound here, so onClick reports the album this row shows without reading
         * the list again.
         */
        private Album album;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            this.cover = itemView.findViewById(ResourceIds.albumCover);
            this.title = itemView.findViewById(ResourceIds.albumTitle);
            this.count = itemView.findViewById(ResourceIds.albumCount);
            this.container = itemView.findViewById(ResourceIds.albumContainer);
            itemView.setOnClickListener(this);
        }

        public void bind(Album album) {
            this.album = album;
            // special buckets: -100 shows the callback's photo and count, -101 shows no count
            if (album.getBucketId() == MediaManager.ALL_PHOTOS_BUCKET_ID) {
                // With a count of zero the cover is a placeholder drawable. Otherwise
                // getCurrentPhoto supplies the cover, so it must return a photo whenever the count
                // is above zero.
                if (callback.getAllPhotosCount() == 0) {
                    ImageLoader.loadImage(activity, DrawableIds.albumPlaceholder, cover);
                } else {
                    Photo currentPhoto = callback.getCurrentPhoto();
                    ImageLoader.loadImage(activity, currentPhoto.getData(), cover);
                }
                title.setText(album.getBucketDisplayName());
                // The count is the callback's count of all photos, not album.getCount(). For
                // example, a count of 3 displays "3".
                count.setText(String.valueOf(callback.getAllPhotosCount()));
            } else if (album.getBucketId() == MediaManager.EXTRA_BUCKET_ID) {
                ImageLoader.loadImage(activity, DrawableIds.albumExtra, cover);
                title.setText(album.getBucketDisplayName());
                count.setText("");
            } else {
                // Ordinary buckets load their cover from the bucket path and show their own count,
                // e.g. an album with getCount() of 12 displays "12".
                ImageLoader.loadImage(activity, album.getBucketPath(), cover);
                title.setText(album.getBucketDisplayName());
                count.setText(String.valueOf(album.getCount()));
            }
            updateSelection();
        }

        public void updateSelection() {
        }

        @Override
        public void onClick(View v) {
            // The position is read when the tap happens, so it reflects any moves since bind.
            callback.onAlbumClick(getAdapterPosition(), album);
        }
    }
}
