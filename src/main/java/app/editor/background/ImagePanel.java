/*
 * Shows a horizontal list of photos that can be set as the FitView background, headed by an entry
 * that opens the photo picker. The list comes from the CanvasFragment's image paths. The seek bar,
 * found in the fragment's layout, supplies the value passed to ImageLoader.loadBlurBitmap. Picking
 * a photo, or releasing the seek bar while a bitmap background is shown, loads that path through
 * loadBlurBitmap into the FitView using a FitViewLoadListener. The FitView's stored image path
 * decides which entry shows a check mark.
 */
package app.editor.background;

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
import app.editor.frame.CanvasFragment;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import photoeditor.listener.load.FitViewLoadListener;

import java.util.ArrayList;
import java.util.List;

public class ImagePanel extends BasePanel2 implements SeekBarListener {
    private ImageAdapter imageAdapter;
    private SeekBar opacitySeekBar;
    private PhotoEditorActivity activity;
    private CanvasFragment editor;
    private FitView fitView;
    private BackgroundPanelHost callback;

    public ImagePanel(PhotoEditorActivity photoEditorActivity, CanvasFragment canvasFragment, FitView fitView, BackgroundPanelHost backgroundPanelHost) {
        super(photoEditorActivity);
        this.activity = photoEditorActivity;
        this.editor = canvasFragment;
        this.fitView = fitView;
        this.callback = backgroundPanelHost;
        initViews();
    }

    @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only a bitmap background with a non-empty stored path is reloaded; for any other
        // background, releasing the bar does nothing. The load runs once on release, not on each
        // progress step.
        if (this.fitView.getBgObject() instanceof Bitmap) {
            String imagePath = this.fitView.getImagePath();
            if (!TextUtils.isEmpty(imagePath)) {
                ImageLoader.loadBlurBitmap(this.activity, seekBar.getProgress(), imagePath, new FitViewLoadListener(this.fitView));
            }
        }
    }

    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
    }

    public void detach() {
        super.detach();
    }

    /**
     * Rebinds every row so the check marks match the FitView's current image path.
     */
    public void refresh() {
        this.imageAdapter.refreshChecks();
    }

    public void initViews() {
        this.contentView = this.activity.getLayoutInflater().inflate(LayoutIds.panel_background_image, (ViewGroup) null);
        RecyclerView recyclerView = (RecyclerView) this.contentView.findViewById(ResourceIds.background_image_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dp2px(this.activity, 4.0f), true, false));
        ImageAdapter adapter = new ImageAdapter();
        this.imageAdapter = adapter;
        recyclerView.setAdapter(adapter);
        // The seek bar is looked up in the fragment's content view, not in this panel's
        // contentView, and this panel becomes its listener.
        this.opacitySeekBar = (SeekBar) this.editor.getContentView().findViewById(ResourceIds.background_seekbar);
        this.opacitySeekBar.setOnSeekBarChangeListener(this);
        this.imageAdapter.reloadImages();
    }

    public void applyImage(String imagePath) {
        // The current seek bar progress goes with the new path, so a new photo loads with the
        // value already chosen.
        ImageLoader.loadBlurBitmap(this.activity, this.opacitySeekBar.getProgress(), imagePath, new FitViewLoadListener(this.fitView));
        // The path is stored before reloadImages, so the rebuilt rows can mark it as checked.
        this.fitView.setImagePath(imagePath);
        this.imageAdapter.reloadImages();
        setSeekBarVisible(true);
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    public void setSeekBarVisible(boolean visible) {
        this.opacitySeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    private class ImageAdapter extends RecyclerView.Adapter<ImagePanel.ImageHolder> {
        private List<String> imagePaths = new ArrayList();

        ImageAdapter() {
        }

        public int getItemCount() {
            List<String> paths = this.imagePaths;
            if (paths != null) {
                // One extra slot is kept for the add entry at position 0: three paths give four
                // items, and position 2 shows path index 1.
                return 1 + paths.size();
            }
            return 1;
        }

        public void onBindViewHolder(ImagePanel.ImageHolder imageHolder, int i) {
            // Position 0 binds a null path, which bind turns into the add tile.
            imageHolder.bind(i > 0 ? this.imagePaths.get(i - 1) : null);
        }

        public ImagePanel.ImageHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new ImagePanel.ImageHolder(ImagePanel.this.activity.getLayoutInflater().inflate(LayoutIds.item_background_image, viewGroup, false));
        }

        public void reloadImages() {
            this.imagePaths.clear();
            this.imagePaths.addAll(ImagePanel.this.editor.getImagePaths());
            notifyDataSetChanged();
        }

        private void refreshChecks() {
            // The payload overload of onBindViewHolder is not overridden, so the default passes
            // these calls to the full bind, which ends in updateCheck.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class ImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private String imagePath;
        AppCompatImageView image;
        AppCompatImageView checkMark;

        ImageHolder(View view) {
            super(view);
            AppCompatImageView appCompatImageView = (AppCompatImageView) view.findViewById(ResourceIds.background_image);
            this.image = appCompatImageView;
            this.checkMark = (AppCompatImageView) view.findViewById(ResourceIds.background_image_check);
            view.setOnClickListener(this);
        }

        // A null path is the first entry, which opens the photo picker
        public void bind(String path) {
            this.imagePath = path;
            if (path == null) {
                // 13 dp of padding on every side shrinks the add icon inside its coloured tile.
                int padding = DimenUtils.dp2px(ImagePanel.this.activity, 13.0F);
                this.image.setPadding(padding, padding, padding, padding);
                this.image.setScaleType(ImageView.ScaleType.FIT_XY);
                image.setBackgroundColor(ImagePanel.this.activity.getResources().getColor(ColorIds.color_add_background));
                // Any pending image load on this reused view is cleared first, so a photo cannot
                // land on the add tile.
                ImageLoader.clear(ImagePanel.this.activity, this.image);
                this.image.setImageResource(DrawableIds.ic_add_image);
            } else {
                this.image.setPadding(0, 0, 0, 0);
                this.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.image.setBackground(null);
                ImageLoader.loadImage(ImagePanel.this.activity, this.imagePath, this.image);
            }
            updateCheck();
        }

        public void updateCheck() {
            // The mark shows only when this row's path equals the FitView's stored path; the add
            // entry, with its null path, is never checked.
            this.checkMark.setVisibility((this.imagePath == null || !this.imagePath.equals(ImagePanel.this.fitView.getImagePath())) ? View.GONE : View.VISIBLE);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            // Position 0 is the add entry; it opens the single-photo picker and does not change
            // the background here.
            if (getAdapterPosition() == 0) {
                PhotoSelectActivity.start(ImagePanel.this.editor, 51, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
            } else if (this.imagePath.equals(ImagePanel.this.fitView.getImagePath())) {
                ImagePanel.this.setSeekBarVisible(true);
            } else {
                ImageLoader.loadBlurBitmap(ImagePanel.this.activity, ImagePanel.this.opacitySeekBar.getProgress(), this.imagePath, new FitViewLoadListener(ImagePanel.this.fitView));
                ImagePanel.this.fitView.setImagePath(this.imagePath);
                // refreshChecks runs after the new path is stored, so the old row loses its mark
                // and the new row gains it; the host's panel selection is then cleared.
                ImagePanel.this.imageAdapter.refreshChecks();
                ImagePanel.this.setSeekBarVisible(true);
                ImagePanel.this.callback.clearPanelSelection();
            }
        }
    }
}
