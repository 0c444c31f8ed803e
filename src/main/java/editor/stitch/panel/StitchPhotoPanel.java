/*
 * Lists the photos being stitched as draggable thumbnails, led by an "add photo" item at position
 * 0. Each call to `show` reloads the list from `StitchView`. An `ItemTouchHelper` reorders photos
 * by swapping them along the adapter's list and then asks `StitchView` to refresh. Tapping the add
 * item opens the photo picker for one photo. Tapping a photo's delete button removes it through
 * `StitchView`, as long as more than one photo remains.
 */
package editor.stitch.panel;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.photoselect.panel.SlidePanel;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.drag.DragCallback;
import com.prisario.photoeditor.view.recycler.drag.DragListener;
import com.prisario.photoeditor.view.recycler.drag.DragViewHolder;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import java.util.Collections;
import java.util.List;

public class StitchPhotoPanel implements SlidePanel {

    private StitchActivity activity;
    private StitchView stitchView;
    private View panelView;
    private RecyclerView photoList;
    private PhotoListAdapter adapter;

    public StitchPhotoPanel(StitchActivity activity, StitchView stitchView) {
        this.activity = activity;
        this.stitchView = stitchView;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.stitchPhotoPanel, null);
        panelView.findViewById(ResourceIds.photoClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StitchPhotoPanel.this.activity.closeCurrentTool();
            }
        });
        photoList = panelView.findViewById(ResourceIds.photoRecycler);
        photoList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new PhotoListAdapter(activity);
        photoList.setAdapter(adapter);
        DragCallback dragCallback = new DragCallback(new DragListener() {

            // Position 0 is the "add photo" item, so list indices are shifted by one.
            @Override
            public boolean onItemMove(int fromPosition, int toPosition) {
                // Moves into or out of the add item are refused, so it always stays first.
                if (fromPosition == 0 || toPosition == 0) return false;
                if (fromPosition < toPosition) {
                    // Adjacent swaps carry the item to its target. For example, moving position 1
                    // to 3 uses list indices 0 to 2: swap(0, 1), then swap(1, 2), which leaves the
                    // first photo at index 2.
                    for (int i = fromPosition - 1; i < toPosition - 1; i++) {
                        Collections.swap(adapter.photos, i, i + 1);
                    }
                } else {
                    for (int i = fromPosition - 1; i > toPosition - 1; i--) {
                        Collections.swap(adapter.photos, i, i - 1);
                    }
                }
                // The stitched view is redrawn after each step of a drag, so the preview follows
                // the new order.
                stitchView.refreshPhotos();

                return true;
            }

            @Override
            public boolean canDrag(int position) {
                // The add item cannot be picked up.
                return position != 0;
            }
        });

        (new ItemTouchHelper(dragCallback)).attachToRecyclerView(photoList);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return panelView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(activity, 152);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    /**
     * Nothing to tear down, because the panel has no views outside `panelView`.
     */
    @Override
    public void hide() {

    }

    @Override
    public void show() {
        // The list is replaced on every show, so photos added or removed elsewhere appear when the
        // panel opens.
        adapter.setPhotos(stitchView.getPhotos());
    }

    private class PhotoListAdapter extends RecyclerView.Adapter<PhotoViewHolder> {

        private List<StitchPhoto> photos;
        private LayoutInflater inflater;

        public PhotoListAdapter(Activity activity) {
            this.inflater = activity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // One more than the number of photos because of the add item. With no list set yet,
            // only the add item shows.
            return 1 + (this.photos == null ? 0 : this.photos.size());
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position) {
            // Position 0 binds `null`, which `bindPhoto` treats as the add item. Other positions
            // shift back by one into `photos`.
            holder.bindPhoto(position == 0 ? null : this.photos.get(position - 1));
        }

        @Override
        public void onBindViewHolder(PhotoViewHolder holder, int position, List<Object> payloads) {
            // A payload only updates the delete button. An empty payload does a full bind through
            // `super`.
            if (payloads.isEmpty())
                super.onBindViewHolder(holder, position, payloads);
            else
                holder.updateRemoveVisibility();
        }

        @Override
        public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PhotoViewHolder(this.inflater.inflate(LayoutIds.stitchPhotoItem, parent, false));
        }

        public void setPhotos(List<StitchPhoto> photos) {
            this.photos = photos;
            this.notifyDataSetChanged();
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DragViewHolder {

        private ImageView thumbnail;
        private ImageView removeButton;
        private StitchPhoto photo;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(ResourceIds.itemThumbnail);
            this.removeButton = itemView.findViewById(ResourceIds.itemDelete);
            this.removeButton.setOnClickListener(this);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onItemSelected() {

            // While dragged, the item grows to 110% about its centre and fades to 0.8 alpha over
            // 200 ms. Fill-after holds that look until `onItemClear` removes it.
            AnimationSet animationSet = new AnimationSet(true);
            ScaleAnimation st = new ScaleAnimation(
                    1.0f, 1.1f, 1.0f, 1.1f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation al = new AlphaAnimation(1.0f, 0.8f);
            animationSet.addAnimation(st);
            animationSet.addAnimation(al);
            animationSet.setDuration(200);
            animationSet.setFillAfter(true);
            itemView.startAnimation(animationSet);

        }

        @Override
        public void onItemClear() {
            itemView.clearAnimation();
        }

        public void bindPhoto(StitchPhoto photo) {
            this.photo = photo;
            if (photo == null) {
                // Holders are reused, so the add item sets all of its own styling with 13 dp
                // padding. `ImageLoader.clear` drops any photo load left from a previous binding
                // before the plus icon is set.
                int mixPadding = DimenUtils.dp2px(activity, 13);
                thumbnail.setPadding(mixPadding, mixPadding, mixPadding, mixPadding);
                thumbnail.setScaleType(ImageView.ScaleType.FIT_XY);
                thumbnail.setBackgroundColor(activity.getResources().getColor(ColorIds.addButtonBackground));
                ImageLoader.clear(activity, thumbnail);
                thumbnail.setImageResource(DrawableIds.iconAdd);
            } else {
                // Resets the add item's padding, background and scale type, in case this holder
                // showed it before.
                thumbnail.setPadding(0, 0, 0, 0);
                thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumbnail.setBackground(null);
                ImageLoader.loadImage(activity, photo.getPhoto().getData(), thumbnail);
            }
            updateRemoveVisibility();
        }

        public void updateRemoveVisibility() {
            // The add item has no delete button. Every photo row shows one.
            removeButton.setVisibility(getAdapterPosition() == 0 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 0) {
                // Adding is blocked once the activity holds 9 selected photos. Otherwise the
                // picker opens in single-pick mode with request code 49.
                if (activity.getSelectedPhotos().size() >= 9) {
                    ToastUtils.show(activity, String.format(activity.getString(StringIds.maxPhotosFormat), 9));
                    return;
                }
                PhotoSelectActivity.start(activity, 49, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE));
            } else if (v.getId() == ResourceIds.itemDelete) {
                // The last photo cannot be removed, so the stitch always keeps at least one.
                if (adapter.photos.size() == 1) {
                    ToastUtils.show(activity, StringIds.keepOnePhoto);
                    return;
                }
                stitchView.removePhoto(photo);
                // A full refresh follows, because every later photo shifts by one position. Taps
                // on a photo row outside its delete button do nothing here.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
