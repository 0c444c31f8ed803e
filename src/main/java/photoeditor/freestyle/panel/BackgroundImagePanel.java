/*
 * Shows a horizontal strip of photos and applies a chosen one as the FreeStyleView background. The
 * first tile opens a single-photo picker, and the other tiles are the paths returned by the
 * activity's collectPhotoPaths. Choosing a photo, from the strip or through onImageSelected,
 * starts a blurred bitmap load into the view through FitViewLoadListener at the seek bar's current
 * progress. It then stores the path on the view and shows the seek bar. Releasing the seek bar
 * reloads the stored path at the new blur level. A tile's check mark comes from comparing its path
 * with the view's stored image path, so it changes only when the adapter rebinds that tile.
 */
package photoeditor.freestyle.panel;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import photoeditor.R;
import photoeditor.listener.load.FitViewLoadListener;

import java.util.ArrayList;
import java.util.List;

public class BackgroundImagePanel extends BasePanel2 implements SeekBarListener {

    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel host;
    private ImageAdapter imageAdapter;
    /**
     * Looked up through the activity rather than through the inflated panel layout, so this seek
     * bar belongs to the activity's own view tree.
     */
    private SeekBar seekBar;

    public BackgroundImagePanel(FreestyleActivity photoEditActivity, FreeStyleView freeStyleView, FreestyleTabsPanel panelHost) {
        super(photoEditActivity);
        this.activity = photoEditActivity;
        this.freeStyleView = freeStyleView;
        this.host = panelHost;
        // Built in the constructor so that contentView and the adapter exist before refresh or
        // attach can be called.
        initViews();
    }

    @Override
    public void refresh() {
        // Rebinds every position, including the add tile. The "check" payload reaches
        // onBindViewHolder(holder, position) through RecyclerView's default payload overload, so
        // each tile is fully rebound and its check mark recomputed.
        this.imageAdapter.updateSelection();
    }

    public void initViews() {
        this.contentView = this.activity.getLayoutInflater().inflate(R.layout.panel_bgimage, null);
        RecyclerView recyclerView = (RecyclerView) this.contentView.findViewById(R.id.panel_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dp2px(this.activity, 4), true, false));
        ImageAdapter imageAdapter = new ImageAdapter();
        this.imageAdapter = imageAdapter;
        recyclerView.setAdapter(imageAdapter);
        this.seekBar = (SeekBar) this.activity.findViewById(R.id.panel_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this);
        // Fills the strip from the activity's photo paths as soon as the panel is built.
        this.imageAdapter.reload();
    }

    public void onProgressChanged(SeekBar seekBar2, int i, boolean z) {
    }

    public void onStartTrackingTouch(SeekBar seekBar2) {
    }

    /**
     * Reloads only when the view's background object is a Bitmap and the view has a non-empty
     * stored path. Otherwise the new progress just stays on the bar and is used by the next
     * selection. For example, releasing at progress 20 reloads the stored path blurred at 20.
     */
    public void onStopTrackingTouch(SeekBar seekBar2) {
        if (this.freeStyleView.getBgObject() instanceof Bitmap) {
            String imagePath = this.freeStyleView.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadBlurBitmap(this.activity, seekBar2.getProgress(), imagePath, new FitViewLoadListener(this.freeStyleView));
            }
        }
    }

    /**
     * Used for a path supplied by a caller rather than by a tile click. Unlike a tile click, it
     * reloads the whole list from collectPhotoPaths instead of only refreshing check marks, and it
     * does not call the host's resetLabel.
     */
    public void onImageSelected(String path) {
        ImageLoader.loadBlurBitmap(this.activity, this.seekBar.getProgress(), path, new FitViewLoadListener(this.freeStyleView));
        // The path is stored after the load starts but before the list reloads, so the rebound
        // tiles compare against the new path.
        this.freeStyleView.setImagePath(path);
        this.imageAdapter.reload();
        setSeekBarVisible(true);
    }

    public void setSeekBarVisible(boolean visible) {
        this.seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    @Override
    public void detach() {
        super.detach();
    }

    /**
     * Owns the list of photo paths. The list changes only through reload, which replaces all of it
     * and notifies a full data change.
     */
    private class ImageAdapter extends RecyclerView.Adapter<ImageViewHolder> {
        private List<String> paths;

        private ImageAdapter() {
            this.paths = new ArrayList();
        }

        public ImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new ImageViewHolder(BackgroundImagePanel.this.activity.getLayoutInflater().inflate(R.layout.item_free_image, viewGroup, false));
        }

        // Position 0 is the "add photo" entry, the rest are the photo paths.
        public void onBindViewHolder(ImageViewHolder imageViewHolder, int i) {
            String str = null;
            if (i > 0) {
                // With paths [a, b, c], position 1 binds a and position 3 binds c. Position 0
                // passes null, which bind treats as the add tile.
                str = this.paths.get(i - 1);
            }
            imageViewHolder.bind(str);
        }

        public int getItemCount() {
            List<String> list = this.paths;
            // paths is assigned in the constructor, so the null branch is not reached here. Three
            // photos give four items because of the extra add tile.
            return list != null ? list.size() + 1 : 1;
        }

        /**
         * Clears before adding so that repeated calls do not duplicate entries from
         * collectPhotoPaths.
         */
        public void reload() {
            this.paths.clear();
            this.paths.addAll(BackgroundImagePanel.this.activity.collectPhotoPaths());
            notifyDataSetChanged();
        }

        private void updateSelection() {
            notifyItemRangeChanged(0, getItemCount(),"check");
        }
    }

    /**
     * Keeps the path of its current binding, so clicks and the check mark work from that bound
     * value.
     */
    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        AppCompatImageView checkView;
        AppCompatImageView imageView;
        private String path;

        ImageViewHolder(View view) {
            super(view);
            this.imageView = (AppCompatImageView) view.findViewById(R.id.common_image);
            this.checkView = (AppCompatImageView) view.findViewById(R.id.common_check_view);
            view.setOnClickListener(this);
        }

        /**
         * Both branches set padding, scale type and background. A recycled holder can switch
         * between the add tile and a photo tile, and values left from the other role would
         * otherwise remain.
         */
        public void bind(String path) {
            this.path = path;
            if (path == null) {
                int a2 = DimenUtils.dp2px(BackgroundImagePanel.this.activity, 13);
                this.imageView.setPadding(a2, a2, a2, a2);
                this.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                this.imageView.setBackgroundColor(BackgroundImagePanel.this.activity.getResources().getColor(R.color.add_item_bg));
                ImageLoader.clear(BackgroundImagePanel.this.activity, this.imageView);
                this.imageView.setImageResource(R.drawable.ic_add_photo);
            } else {
                this.imageView.setPadding(0, 0, 0, 0);
                this.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.imageView.setBackground(null);
                ImageLoader.loadImage(BackgroundImagePanel.this.activity, this.path, this.imageView);
            }
            updateCheckMark();
        }

        public void updateCheckMark() {
            // Visible only for a non-null path equal to the view's stored image path, so the add
            // tile (null path) never shows a check.
            this.checkView.setVisibility(this.path == null || !this.path.equals(BackgroundImagePanel.this.freeStyleView.getImagePath()) ? View.GONE : View.VISIBLE);
        }

        public void onClick(View view) {
            // Position 0 opens the picker with a maximum of one photo, in pick-one mode, with
            // request code 51.
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.start(BackgroundImagePanel.this.activity, 51, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
            } else if (!this.path.equals(BackgroundImagePanel.this.freeStyleView.getImagePath())) {
                ImageLoader.loadBlurBitmap(BackgroundImagePanel.this.activity, BackgroundImagePanel.this.seekBar.getProgress(), this.path, new FitViewLoadListener(BackgroundImagePanel.this.freeStyleView));
                BackgroundImagePanel.this.freeStyleView.setImagePath(this.path);
                BackgroundImagePanel.this.imageAdapter.updateSelection();
                BackgroundImagePanel.this.setSeekBarVisible(true);
                BackgroundImagePanel.this.host.resetLabel();
            } else {
                BackgroundImagePanel.this.setSeekBarVisible(true);
            }
        }
    }
}
