/*
 * Shows the multi-fit background list: a fixed "add photo" entry, a fixed "blur" entry, then the
 * activity's background image paths. Tapping an entry changes the background on the multi-fit view
 * and refreshes the preview. Blurred image backgrounds are built asynchronously at the shared seek
 * bar's level and applied only when the bitmap is ready. Releasing the seek bar re-applies the
 * blur to the current background. Check marks are always recomputed from the view's state, never
 * stored per item.
 */
package app.photoeditor.multifit.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photoeditor.R;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class BgPanel extends BasePanel2 implements SeekBarListener
{

    private MultiFitActivity activity;
    private MultiFitListener editView;
    private BgAdapter adapter;
    /**
     * Taken from the activity's layout, not this panel's content view; its progress is the blur
     * level for every blur request made here.
     */
    private SeekBar seekBar;
    private MultiFitTabs callback;

    /**
     * One background entry; path stays null for the two fixed entries and is set only by bindItem.
     */
    class BgHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatImageView bgImage;
        AppCompatImageView checkIcon;
        private String path;

        BgHolder(View itemView)
        {
            super(itemView);
            bgImage = itemView.findViewById(R.id.resource_image);
            checkIcon = itemView.findViewById(R.id.resource_check);
            itemView.setOnClickListener(this);
        }

        /**
         * Index 0 and 1 show fixed icons on a padded, tinted tile, and higher indexes load the
         * photo at path. Every branch sets padding, scale type and background, because a recycled
         * holder may last have shown the other kind of entry.
         */
        public void bindItem(int index, String path)
        {
            this.path = path;
            if (index == 0)
            {
                int padding = DimenUtils.dp2px(activity, 13);
                bgImage.setPadding(padding, padding, padding, padding);
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                bgImage.setBackgroundColor(activity.getResources().getColor(R.color.bg_item_background));
                ImageLoader.clear(activity, bgImage);
                bgImage.setImageResource(R.drawable.ic_bg_add_photo);
            }
            else if (index == 1)
            {
                int padding = DimenUtils.dp2px(activity, 13);
                bgImage.setPadding(padding, padding, padding, padding);
                bgImage.setScaleType(ImageView.ScaleType.FIT_XY);
                bgImage.setBackgroundColor(activity.getResources().getColor(R.color.bg_item_background));
                ImageLoader.clear(activity, bgImage);
                bgImage.setImageResource(R.drawable.ic_bg_blur);
            }
            else
            {
                bgImage.setPadding(0, 0, 0, 0);
                bgImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
                bgImage.setBackground(null);
                ImageLoader.loadImage(activity, this.path, bgImage);
            }
            // The check mark is recomputed on each bind, which is also how notifyCheckChanged
            // refreshes it.
            updateCheckIcon(index);
        }

        /**
         * The add entry never shows a check. The blur entry is checked whenever the background is
         * not an image. A photo entry is checked when its path equals the current background path.
         */
        public void updateCheckIcon(int index)
        {
            if (index == 0)
            {
                checkIcon.setVisibility(View.GONE);
            }
            else if (index == 1)
            {
                checkIcon.setVisibility(editView.isImageBg() ? View.GONE : View.VISIBLE);
            }
            else
            {
                checkIcon.setVisibility(path.equals(editView.getBgImagePath()) ? View.VISIBLE : View.GONE);
            }
        }

        @Override
        public void onClick(View v)
        {
            // Position decides the action: 0 opens a single-photo picker with request code 51, 1
            // switches to blur mode, and any other position is a photo.
            int position = getAdapterPosition();
            if (position == 0)
            {
                PhotoSelectActivity.start(activity, 51, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE));
            }
            else if (position == 1)
            {
                // Blur mode takes the current slider progress as its level, so the slider and the
                // preview agree at once.
                editView.setBlurMode();
                editView.setBlurLevel(seekBar.getProgress());
                activity.refreshPreview();
                adapter.notifyCheckChanged();
                setSeekBarVisible(true);
                callback.clearSelection();
            }
            else
            {
                // Tapping the photo already in use only reveals the slider; nothing is reloaded.
                if (path.equals(editView.getBgImagePath()))
                {
                    setSeekBarVisible(true);
                    return;
                }

                // Nothing changes until onResourceReady runs; then the bitmap, path, check marks and seek bar
                // are updated together. Because onLoadCleared does nothing, the previous background stays in
                // place.
                ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), path, new com.bumptech.glide.request.target.CustomTarget<Bitmap>()
                {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation)
                    {
                        editView.setImageBg(resource);
                        editView.setBgImagePath(path);
                        activity.refreshPreview();
                        adapter.notifyCheckChanged();
                        setSeekBarVisible(true);
                        callback.clearSelection();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder)
                    {
                    }
                });
            }
        }
    }

    private class BgAdapter extends RecyclerView.Adapter<BgHolder>
    {
        /**
         * Photo paths shown from position 2 onward.
         */
        private List<String> groupNames = new ArrayList<>();

        BgAdapter()
        {
        }

        /**
         * Rebinds every item with a "check" payload. Only the two-argument onBindViewHolder is
         * overridden, so RecyclerView's default routes the payload bind there and the whole item,
         * check mark included, is bound again.
         */
        private void notifyCheckChanged()
        {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        // the first two items are the "add photo" and "blur" entries
        @Override
        public int getItemCount()
        {
            // With three paths this returns 5. groupNames is created non-null, so with no paths
            // the count is 2.
            return groupNames != null ? groupNames.size() + 2 : 2;
        }

        @Override
        public void onBindViewHolder(BgHolder holder, int position)
        {
            // Positions past the fixed entries shift by two, so position 4 reads
            // groupNames.get(2); positions 0 and 1 pass a null path.
            holder.bindItem(position, position > 1 ? groupNames.get(position - 2) : null);
        }

        @Override
        public BgHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new BgHolder(activity.getLayoutInflater().inflate(R.layout.resource_item, parent, false));
        }

        /**
         * Replaces the list with the activity's current paths and rebinds everything, which also
         * redraws the check marks.
         */
        public void reloadItems()
        {
            groupNames.clear();
            groupNames.addAll(activity.getBgImagePaths());
            notifyDataSetChanged();
        }
    }

    /**
     * Fields are set before initViews because building the list and seek bar uses activity.
     */
    public BgPanel(MultiFitActivity activity, MultiFitListener editView, MultiFitTabs callback)
    {
        super(activity);
        this.activity = activity;
        this.editView = editView;
        this.callback = callback;
        initViews();
    }

    @Override
    public void attach(ViewGroup viewGroup)
    {
        super.attach(viewGroup);
    }

    @Override
    public void detach()
    {
        super.detach();
    }

    @Override
    public void onRefresh()
    {
        adapter.notifyCheckChanged();
    }

    public void initViews()
    {
        this.contentView = activity.getLayoutInflater().inflate(R.layout.panel_bg_b, null);
        RecyclerView bgRecyclerView = this.contentView.findViewById(R.id.edit_bg_color);
        bgRecyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        int space = DimenUtils.dp2px(activity, 4);
        bgRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        // adapter must be assigned here, before reloadItems runs below.
        bgRecyclerView.setAdapter(adapter = new BgAdapter());

        seekBar = activity.findViewById(R.id.seek_bar);
        // This panel becomes the slider's listener; of its callbacks, only the end of a drag acts.
        seekBar.setOnSeekBarChangeListener(this);
        adapter.reloadItems();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    /**
     * Blur is applied only when the drag ends, because onProgressChanged does nothing. An image
     * background is blurred again from the file at its path, not from the current bitmap. Any
     * other background gets the new level directly. If the background is not a Bitmap or the path
     * is empty, nothing happens.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        if (editView.isImageBg())
        {
            if (editView.getBg() instanceof Bitmap)
            {
                final String path = editView.getBgImagePath();
                if (!TextUtils.isEmpty(path))
                    ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), path, new com.bumptech.glide.request.target.CustomTarget<Bitmap>()
                    {
                        @Override
                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation)
                        {
                            editView.setImageBg(resource);
                            activity.refreshPreview();
                        }

                        @Override
                        public void onLoadCleared(Drawable placeholder)
                        {
                        }
                    });
            }
        }
        else
        {
            // Blur mode: the new level is applied directly without reading any file.
            editView.setBlurLevel(seekBar.getProgress());
            activity.refreshPreview();
        }
    }

    /**
     * Loads the file blurred at the current slider level. Only when the bitmap is ready does it
     * become the background and path; reloadItems then re-reads the activity's paths, so the list
     * and its check marks match. A cleared load leaves the old background.
     */
    public void setImageBgFromPath(String path)
    {
        ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), path, new com.bumptech.glide.request.target.CustomTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> glideAnimation)
            {
                editView.setImageBg(resource);
                editView.setBgImagePath(path);
                activity.refreshPreview();
                adapter.reloadItems();
                setSeekBarVisible(true);
            }

            @Override
            public void onLoadCleared(Drawable placeholder)
            {
            }
        });
    }

    public void setSeekBarVisible(boolean show)
    {
        // GONE rather than INVISIBLE, so the slider also gives up its layout space.
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

}
