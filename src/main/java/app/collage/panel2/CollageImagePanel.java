/*
 * Lets the user choose a photo as a blurred collage background. A horizontal list starts with an
 * add tile that opens PhotoSelectActivity, followed by the paths from activity.getUsedPaths();
 * tapping a path loads a blurred bitmap with the seek bar's progress and hands it to
 * parentView.setImageBg. The seek bar lives in the activity layout, and releasing it reloads the
 * blur for the current path. The path stored on CollageParentView drives the check marks, which
 * are rebound after each change.
 */
package app.collage.panel2;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.listener.load.FitViewLoadListener;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageImagePanel extends BasePanel2 implements SeekBarListener
{
    private CollageActivity activity;
    private CollageParentView parentView;

    private CollagePanel callback;
    /**
     * Looked up in the activity rather than in contentView, so its visibility is shared with the
     * rest of the screen; its progress is passed to every blur load.
     */
    private SeekBar seekBar;
    private ImageAdapter adapter;

    public CollageImagePanel(CollageActivity activity, CollageParentView frameView, CollagePanel callback)
    {
        super(activity);
        this.activity = activity;
        this.parentView = frameView;
        this.callback = callback;

        initViews();
    }

    @Override
    public void attach(ViewGroup container)
    {
        super.attach(container);
    }

    @Override
    public void detach()
    {
        super.detach();
    }

    public void initViews()
    {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collageImagePanel, null);
        RecyclerView list = contentView.findViewById(ResourceIds.imageList);
        list.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        int space = DimenUtils.dp2px(activity, 4);
        list.addItemDecoration(new SpaceItemDecoration(space, true, false));
        list.setAdapter(adapter = new ImageAdapter());

        seekBar = activity.findViewById(ResourceIds.seekBar);
        seekBar.setOnSeekBarChangeListener(this);
        // Fills the list from activity.getUsedPaths() as part of construction.
        adapter.reload();
    }

    public void setSeekBarVisible(boolean show)
    {
        seekBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // Reloads only when the background is a Bitmap and a path is recorded, so releasing the
        // bar over a color or gradient does nothing.
        if (parentView.getBgObject() instanceof Bitmap)
        {
            String path = parentView.getImagePath();
            if (!TextUtils.isEmpty(path))
            {
                // The result reaches parentView.setImageBg through FitViewLoadListener.
                ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), path, new FitViewLoadListener(parentView::setImageBg));
            }
        }
    }

    @Override
    public void onRefresh()
    {
        // Rebinds every item, the add tile included, so check marks follow the current image path.
        adapter.refreshChecked();
    }

    public void onImageSelected(String path)
    {
        // The path is recorded right after the load is started; reload then rebuilds the list and
        // the seek bar is shown so the blur can be adjusted.
        ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), path, new FitViewLoadListener(parentView::setImageBg));
        parentView.setImagePath(path);
        adapter.reload();
        setSeekBarVisible(true);
    }

    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder>
    {
        private List<String> paths = new ArrayList<>();

        @Override
        public int getItemCount()
        {
            // One more than the path count for the add tile at position 0; with no used paths the
            // list holds only that tile.
            return paths != null ? 1 + paths.size() : 1;
        }

        @Override
        public void onBindViewHolder(ImageViewHolder holder, int position)
        {
            // Position 0 is the entry for picking a new photo.
            holder.bind(position > 0 ? paths.get(position - 1) : null);
        }

        @Override
        public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new ImageViewHolder(activity.getLayoutInflater().inflate(LayoutIds.imageItem, parent, false));
        }

        public void reload()
        {
            paths.clear();
            paths.addAll(activity.getUsedPaths());
            notifyDataSetChanged();
        }

        private void refreshChecked()
        {
            // The "check" payload isn't read here, since only the two-argument onBindViewHolder is
            // overridden, so each item is fully rebound through bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        AppCompatImageView thumb;
        AppCompatImageView checkMark;
        private String imagePath;

        ImageViewHolder(View itemView)
        {
            super(itemView);
            thumb = itemView.findViewById(ResourceIds.thumb);
            checkMark = itemView.findViewById(ResourceIds.checkMark);
            itemView.setOnClickListener(this);
        }

        /**
         * Holders are recycled between the add tile and photo tiles, so both branches reset
         * padding, scale type and background: the add tile gets 13dp padding, FIT_XY and a
         * placeholder color, photos get no padding and center crop.
         */
        public void bind(String path)
        {
            imagePath = path;
            if (null == path)
            {
                int padding = DimenUtils.dp2px(activity, 13);
                thumb.setPadding(padding, padding, padding, padding);
                thumb.setScaleType(ImageView.ScaleType.FIT_XY);
                thumb.setBackgroundColor(activity.getResources().getColor(ColorIds.placeholderBackground));
                ImageLoader.clear(activity, thumb);
                thumb.setImageResource(DrawableIds.addImage);
            } else
            {
                thumb.setPadding(0, 0, 0, 0);
                thumb.setScaleType(ImageView.ScaleType.CENTER_CROP);
                thumb.setBackground(null);
                ImageLoader.loadImage(activity, imagePath, thumb);
            }

            updateCheckMark();
        }

        public void updateCheckMark()
        {
            // Visible only for a non-null path equal to parentView.getImagePath(), so the add tile
            // never shows a check.
            checkMark.setVisibility(imagePath == null || !imagePath.equals(parentView.getImagePath()) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onClick(View v)
        {
            if (getAdapterPosition() == 0)
            {
                // Opens the picker for a single photo with request code 51.
                PhotoSelectActivity.start(activity, 51, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
            } else
            {
                // Tapping the photo that is already active only reveals the seek bar and skips
                // reloading.
                if (imagePath.equals(parentView.getImagePath()))
                {
                    setSeekBarVisible(true);
                    return;
                }
                ImageLoader.loadBlurBitmap(activity, seekBar.getProgress(), imagePath, new FitViewLoadListener(parentView::setImageBg));
                // setImagePath must come before refreshChecked because updateCheckMark compares
                // against the stored path; clearFilter runs last once the new image is chosen.
                parentView.setImagePath(imagePath);
                adapter.refreshChecked();
                setSeekBarVisible(true);
                callback.clearFilter();
            }
        }
    }
}
