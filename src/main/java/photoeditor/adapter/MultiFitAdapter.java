/*
 * Fills a grid of square MultiFitView items, one per MultiFitPhoto, all sharing one
 * MultiFitListener. A full bind sets the photo bitmap and then the background. The background is
 * either a blurred copy of the photo loaded through ImageLoader, or none when the listener asks
 * for a color background. Each refresh method sends a named payload to all items, and the payload
 * overload maps each name to one holder method, so a settings change redraws the items without
 * rebinding them.
 */
package photoeditor.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.MultiFitPhoto;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import java.util.List;

public class MultiFitAdapter extends RecyclerView.Adapter<MultiFitAdapter.MultiFitViewHolder> {
    private List<MultiFitPhoto> photos; // MultiFit photo list
    private MultiFitListener configure; // MultiFit listener
    /**
     * Used as both the width and the height of every item view, passed as is to LayoutParams.
     */
    private int itemSize; // MultiFit item size
    private MultiFitActivity activity;

    public MultiFitAdapter(MultiFitActivity activity, MultiFitListener configure, int itemSize) {
        this.activity = activity;
        this.configure = configure;
        this.itemSize = itemSize;
    }

    @Override
    public int getItemCount() {
        return photos == null ? 0 : photos.size();
    }

    public void refreshBackground() {
        notifyItemRangeChanged(0, getItemCount(), "background");
    }

    public void refreshBitmap() {
        notifyItemRangeChanged(0, getItemCount(), "bitmap");
    }

    public void refreshBorder() {
        notifyItemRangeChanged(0, getItemCount(), "border");
    }

    public void refreshFrame() {
        notifyItemRangeChanged(0, getItemCount(), "frame");
    }

    public void refreshScale() {
        notifyItemRangeChanged(0, getItemCount(), "scale");
    }

    public void refreshShadow() {
        notifyItemRangeChanged(0, getItemCount(), "shadow");
    }

    @Override
    public void onBindViewHolder(@NonNull MultiFitViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull MultiFitViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            // Only the first name that matches, in this order, is handled per bind. RecyclerView
            // can merge payloads from several calls, so "border" and "bitmap" arriving together
            // run only applyBitmap. Every branch ends in refresh, so the view still redraws.
            if (payloads.contains("bitmap")) {
                holder.applyBitmap();
            } else if (payloads.contains("background")) {
                holder.applyBackground();
            } else if (payloads.contains("scale")) {
                holder.applyScale();
            } else if (payloads.contains("border")) {
                holder.applyBorder();
            } else if (payloads.contains("shadow")) {
                holder.applyShadow();
            } else if (payloads.contains("frame")) {
                holder.applyFrame();
            }
        }
    }

    @NonNull
    @Override
    public MultiFitViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        MultiFitView itemView = new MultiFitView(parent.getContext());
        // Each view is built in code at itemSize by itemSize and is given the shared listener
        // once, at creation.
        itemView.setLayoutParams(new ViewGroup.LayoutParams(itemSize, itemSize));
        itemView.setMultiFitConfigure(configure);
        return new MultiFitViewHolder(itemView);
    }

    public void setPhotos(List<MultiFitPhoto> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    class MultiFitViewHolder extends RecyclerView.ViewHolder {
        private MultiFitPhoto photo; // MultiFit photo item
        private CustomTarget<Bitmap> blurTarget; // latest background load

        public MultiFitViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void bind(int position) {
            // The bitmap is set first, then the background; for blur, the background starts an
            // asynchronous load that can finish after bind returns.
            photo = photos.get(position);
            applyBitmap();
            applyBackground();
        }

        public void applyBackground() {
            if (!configure.isColorBackground()) {
                // The blurred background loads asynchronously and is applied to this holder's view
                // when ready, unless a newer load has replaced it. onLoadCleared does nothing, so
                // the last bitmap stays set.
                ImageLoader.loadBlurBitmap(activity, configure.getBlurLevel(), photo.getRealPath(),
                        blurTarget = new CustomTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                // A holder is reused across positions, so without this check the
                                // blur of an earlier photo could land on the view after a later
                                // bind.
                                if (blurTarget != this) {
                                    return;
                                }
                                ((MultiFitView) itemView).setBgBitmap(resource);
                                ((MultiFitView) itemView).refresh();
                            }

                            @Override
                            public void onLoadCleared(@Nullable Drawable placeholder) {
                            }
                        });
            } else {
                // Clearing the target also makes any blur load still in flight fail the check in
                // onResourceReady, so it cannot overwrite the color background.
                blurTarget = null;
                ((MultiFitView) itemView).setBgBitmap(null);
                ((MultiFitView) itemView).refresh();
            }
        }

        public void applyBitmap() {
            ((MultiFitView) itemView).setImageBitmap(photo.getBitmap());
            ((MultiFitView) itemView).refresh();
        }

        /**
         * The holder passes no border, frame, scale or shadow value itself; each of these four
         * methods only asks the view to redraw.
         */
        public void applyBorder() {
            ((MultiFitView) itemView).refresh();
        }

        public void applyFrame() {
            ((MultiFitView) itemView).refresh();
        }

        public void applyScale() {
            ((MultiFitView) itemView).refresh();
        }

        public void applyShadow() {
            ((MultiFitView) itemView).refresh();
        }

    }
}
