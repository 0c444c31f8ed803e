/*
 * Shows the photos currently chosen in a SelectedPhotoList as a strip of thumbnails, each with a
 * delete button. The adapter keeps the list's own ArrayList rather than a copy, so later
 * additions, replacements and removals made through SelectedPhotoList show up on the next count or
 * bind. A delete click goes back through SelectedPhotoList.removeAt, which changes that shared
 * list and fires its count listener. Drag feedback is a lift animation that onItemSelected starts
 * and onItemClear removes.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.drag.DragViewHolder;

import java.util.List;

public class PhotoSelectAdapter extends RecyclerView.Adapter<PhotoSelectAdapter.PhotoViewHolder> {
    private PhotoSelectActivity activity;
    private SelectedPhotoList photoList;
    private List<Photo> photos;

    public PhotoSelectAdapter(PhotoSelectActivity activity, SelectedPhotoList photoList) {
        this.activity = activity;
        this.photoList = photoList;
        // getPhotos returns the list's own field, and setPhotos refills that same instance, so
        // this reference stays in step with the list for the adapter's lifetime.
        this.photos = photoList.getPhotos();
    }

    @Override
    public int getItemCount() {
        // A null list yields an empty strip rather than an exception.
        return photos != null ? photos.size() : 0;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder photoViewHolder, int i) {
        photoViewHolder.bindPhoto(i);
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new PhotoViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_photo_select, viewGroup, false));
    }


    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder {
        private ImageView thumbView;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.photo_image);

            // Only the delete button listens for clicks; tapping the thumbnail itself does nothing
            // here.
            itemView.findViewById(ResourceIds.photo_delete).setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {
            // Grows the row to 110% around its centre and fades it to 80% opacity over 200 ms;
            // setFillAfter keeps that raised look until onItemClear drops the animation.
            AnimationSet set = new AnimationSet(true);
            ScaleAnimation scale = new ScaleAnimation(1.0f, 1.1f, 1.0f, 1.1f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.8f);
            set.addAnimation(scale);
            set.addAnimation(alpha);
            set.setDuration(200L);
            set.setFillAfter(true);
            itemView.startAnimation(set);
        }

        @Override
        public void onItemClear() {
            itemView.clearAnimation();
        }

        public void bindPhoto(int position) {
            ImageLoader.loadImage(activity, photos.get(position).getData(), thumbView);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // Reads the holder's current adapter position so that a row which has shifted after
            // earlier removals deletes the matching photo.
            photoList.removeAt(index);
        }

    }

}
