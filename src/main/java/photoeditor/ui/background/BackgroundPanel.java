/*
 * Builds a background-editing panel inside the editor fragment's panel container, on top of a
 * CutoutEditView that holds the cut-out subject. Backgrounds come from three sources, all written
 * into cutoutView: a server-image list whose positions 0 and 1 are a clear entry and a gallery
 * entry, a color list with an on-image picker, and a gallery picture loaded on a worker thread.
 * After each change, refreshBackground re-syncs both adapters, the checkerboard layer and the
 * toggle icon from cutoutView's current background object. The category strip and the image list
 * follow each other through ItemOffsetUtils, with a shift of two for the fixed leading entries.
 * show makes the container visible and hands over the source bitmap, and confirm passes the
 * rendered result to the activity and closes the fragment.
 */
package photoeditor.ui.background;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.ServerImage;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ItemOffsetUtils;
import com.prisario.photoeditor.view.ColorPickerView;
import com.prisario.photoeditor.view.UnderLineTextView;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;
import com.prisario.photoeditor.view.cutout.edit.CutoutEditListener;
import com.prisario.photoeditor.view.cutout.edit.CutoutEditView;
import com.prisario.photoeditor.view.cutout.edit.CutoutState;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import photoeditor.adapter.ColorPickerAdapter;
import photoeditor.adapter.ServerImageAdapter;
import app.editor.frame.CutoutFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class BackgroundPanel implements View.OnClickListener, SeekBarListener, ColorPickerView.OnColorPickerChangeListener {
    private PhotoEditorActivity activity;
    private CutoutFragment editor;

    private FrameLayout container;
    private CutoutEditView cutoutView;
    private ColorPickerView colorPicker;
    private AlphaFrameLayout alphaLayout;

    private ImageView toggleIcon;
    private SeekBar opacitySeekBar;
    private TextView opacityText;

    private UnderLineTextView underlineTab;
    private RecyclerView categoryList;
    private CenterLayoutManager categoryLayoutManager;
    private BackgroundAdapter categoryAdapter;

    private RecyclerView imageList;
    private LinearLayoutManager imageLayoutManager;
    private ServerImageAdapter imageAdapter;

    private RecyclerView colorList;
    private ColorPickerAdapter colorAdapter;

    /**
     * Gallery picture path set through setImagePath. Tapping entry 1 compares it with
     * cutoutView.getImagePath() to choose between reloading this picture and opening the picker
     * again.
     */
    private String imagePath;

    public BackgroundPanel(PhotoEditorActivity activity, CutoutFragment editor) {
        this.activity = activity;
        this.editor = editor;
        container = editor.getContentView().findViewById(ResourceIds.panelContainer);
        // The root is inflated without a parent, so layout params declared on its root element are
        // not applied. It is then attached to container by hand.
        View parent = activity.getLayoutInflater().inflate(LayoutIds.backgroundPanel, null);
        container.addView(parent);
        parent.setOnTouchListener(new View.OnTouchListener() {  // 屏蔽容器下层的触控
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the panel root, including
                // touches on empty areas.
                return true;
            }
        });

        parent.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        parent.findViewById(ResourceIds.btnConfirm).setOnClickListener(this);

        cutoutView = parent.findViewById(ResourceIds.cutoutEditView);
        cutoutView.setListener(new CutoutEditListener() {
            @Override
            public void onStateChanged(CutoutState state) {  // 跟随cutoutView携带的数据变换opacitySeekBar
                // This programmatic update arrives with fromUser false, so onProgressChanged does
                // not write it back to cutoutView.
                opacitySeekBar.setProgress(state.opacity);
            }
        });

        colorPicker = parent.findViewById(ResourceIds.colorPickerView);
        colorPicker.setOnColorPickerChangeListener(this);

        alphaLayout = parent.findViewById(ResourceIds.alphaFrameLayout);
        toggleIcon = parent.findViewById(ResourceIds.backgroundToggle);
        toggleIcon.setOnClickListener(this);
        opacitySeekBar = parent.findViewById(ResourceIds.opacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(this);
        opacityText = parent.findViewById(ResourceIds.opacityText);
        underlineTab = parent.findViewById(ResourceIds.colorTab);
        underlineTab.setOnClickListener(this);
        categoryList = parent.findViewById(ResourceIds.categoryList);
        categoryLayoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new BackgroundAdapter();
        categoryList.setAdapter(categoryAdapter);

        int space = DimenUtils.dp2px(activity, 12);
        imageList = parent.findViewById(ResourceIds.imageList);
        imageList.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        imageLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        imageList.setLayoutManager(imageLayoutManager);
        imageAdapter = new ServerImageAdapter(activity, new ServerImageAdapter.ServerImageListener() {
            @Override
            public boolean isOriginalSelected() {
                // The gallery entry shows as selected whenever cutoutView holds a picture
                // background.
                return cutoutView.hasImageBackground();
            }

            @Override
            public void onItemClick(int index, ServerImage item) {
                if (index == 0) {  // 第一项清除背景
                    cutoutView.setBgColor(0, false);  // 0 表示无背景
                    refreshBackground();
                    // Clearing also selects category 0 and scrolls the strip to it, so the strip
                    // never keeps pointing at the removed image's group.
                    categoryAdapter.selectedIndex = 0;
                    categoryAdapter.refreshSelection();
                    categoryLayoutManager.smoothScrollToPosition(categoryList, new RecyclerView.State(), categoryAdapter.selectedIndex);
                } else if (index == 1) {
                    // Entry 1 reuses a known picture only when one exists and differs from what
                    // cutoutView shows. With no path yet, or the same picture already shown, it
                    // opens the gallery in single-pick mode with a maximum count of 1.
                    if (imagePath != null && !imagePath.equals(cutoutView.getImagePath())) {
                        loadImageBackground();
                    } else {
                        PhotoSelectActivity.start(editor, 49, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE).setListener(new PhotoSelectListener()));
                    }
                } else {
                    // Entries from position 2 on are server images, decoded from a file inside the
                    // item's unzip folder.
                    Bitmap bg = BitmapFactory.decodeFile(item.getUnzipPath().concat("/picture"));  // 解压后的背景图
                    cutoutView.setBgServerImage(bg, item);
                    refreshBackground();
                    // Group -1 maps to category 0 and group g maps to category g + 1. For example,
                    // group 2 selects the fourth label, index 3.
                    if (item.getGroupIndex() == -1) {
                        categoryAdapter.selectedIndex = 0;
                    } else {
                        categoryAdapter.selectedIndex = item.getGroupIndex() + 1;
                    }
                    categoryAdapter.refreshSelection();
                    categoryLayoutManager.smoothScrollToPosition(categoryList, new RecyclerView.State(), categoryAdapter.selectedIndex);
                }
            }

            @Override
            public String getPreviewPath() {
                return imagePath;
            }

            @Override
            public ServerImage getSelectedImage() {
                return cutoutView.getServerImage();
            }

            @Override
            public boolean isNoneSelected() {
                // "None" means the background object is either null or the Integer 0. Any other
                // color, picture or server image counts as a background.
                Object background = cutoutView.getBgObject();
                if (background instanceof Integer) {
                    return (int) background == 0;
                } else {
                    return background == null;
                }
            }
        });
        imageList.setAdapter(imageAdapter);
        imageList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // 前两项为清除背景和相册选图,不属于任何分组
                int firstVisibleItem = imageLayoutManager.findFirstVisibleItemPosition();
                // The first visible position p is shifted by 2 past the fixed entries, and the
                // group found is shifted up by 1 to match the category list. For example, p = 5
                // looks up item 3, and if that item is in group 1, category 2 is selected. When p
                // is 0 or 1 the lookup receives -2 or -1.
                int index = ItemOffsetUtils.getInstance(activity).getGroupIndex(firstVisibleItem - 2) + 1;
                // The strip is only renotified when the category actually changes, so steady
                // scrolling does not rebind it on every scroll event.
                if (categoryAdapter.selectedIndex != index) {
                    categoryAdapter.selectedIndex = index;
                    categoryAdapter.refreshSelection();
                    categoryLayoutManager.smoothScrollToPosition(categoryList, new RecyclerView.State(), categoryAdapter.selectedIndex);
                }
            }
        });
        colorList = parent.findViewById(ResourceIds.colorList);
        // The color list reuses the same local variable for a smaller 4dp spacing.
        space = DimenUtils.dp2px(activity, 4);
        colorList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        colorList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorPickerAdapter(activity, new ColorPickerAdapter.ColorPickerListener() {
            @Override
            public int getColor() {
                // Only Integer backgrounds report a color; picture and server-image backgrounds
                // report 0, the same value as no background.
                Object background = cutoutView.getBgObject();
                if (background instanceof Integer) {
                    return (int) background;
                }
                return 0;
            }

            @Override
            public void onColorSelected(int index, int color) {
                // Index 0 is the picker entry and opens the on-image picker. Any other entry
                // closes it and applies its color with the flag false, while picker colors in
                // onValueChanged use true.
                if (index == 0) {
                    showColorPicker();
                } else {
                    hideColorPicker();
                    cutoutView.setBgColor(color, false);
                    refreshBackground();
                }
            }

            @Override
            public boolean isCustomColor() {
                return cutoutView.hasColorBackground();
            }
        });

        colorList.setAdapter(colorAdapter);
    }

    /**
     * Recomputes all selection state from cutoutView rather than from the caller, so every path
     * that changes the background must call this afterwards. A background exists when the object
     * is a non-zero Integer or any other non-null value. Both null and Integer 0 keep the
     * checkerboard and show the toggle icon.
     */
    private void refreshBackground() {
        imageAdapter.refresh();
        colorAdapter.refresh();
        Object background = cutoutView.getBgObject();
        boolean hideBackground;
        if (background instanceof Integer) {
            hideBackground = (int) background != 0;
        } else {
            hideBackground = background != null;
        }
        alphaLayout.setHideBackground(hideBackground);  // 有背景时隐藏透明底
        toggleIcon.setVisibility(hideBackground ? View.GONE : View.VISIBLE);
    }

    /**
     * Loads imagePath through Glide on the shared background executor and blocks there on
     * submit().get(), with the request size overridden to 720 by 720. If loading throws, the trace
     * is printed and bitmap stays null, and it is passed on as is.
     */
    private void loadImageBackground() {
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    bitmap = (Bitmap) ((RequestBuilder) Glide.with(activity).asBitmap().load(imagePath).override(720, 720)).submit().get();
                } catch (ExecutionException | InterruptedException e) {
                    e.printStackTrace();
                }
                final Bitmap finalBitmap = bitmap;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The result is stored on the UI thread together with the path it came
                        // from. The category strip then resets to 0, as it does for the clear
                        // entry.
                        cutoutView.setBgImage(finalBitmap, imagePath);
                        refreshBackground();
                        categoryAdapter.selectedIndex = 0;
                        categoryAdapter.refreshSelection();
                        categoryLayoutManager.smoothScrollToPosition(categoryList, new RecyclerView.State(), categoryAdapter.selectedIndex);
                    }
                });
            }
        });
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * A picked color of 0 is dropped because 0 means no background in cutoutView. Other colors are
     * applied with the flag true.
     */
    @Override
    public void onValueChanged(int color) {
        if (color != 0) {
            cutoutView.setBgColor(color, true);
            refreshBackground();
        }
    }

    @Override
    public void onClick(View v) {
        // Every click closes the color picker first, including cancel and confirm.
        hideColorPicker();
        int id = v.getId();
        if (id == ResourceIds.btnCancel) {  // 取消
            hide();
        } else if (id == ResourceIds.btnConfirm) {  // 确认
            activity.showLoading(true);
            // The result bitmap is composed synchronously on the UI thread. Because runOnUiThread
            // runs its action at once when already on the UI thread, loading is hidden, the bitmap
            // handed over and the fragment closed before onClick returns.
            Bitmap bitmap = cutoutView.createResultBitmap();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.showLoading(false);
                    activity.setCurrentBitmap(bitmap);
                    editor.closeFragment();
                }
            });
        } else if (id == ResourceIds.backgroundToggle) {
            alphaLayout.switchBackground();  // 交替切换背景和原图
            // The icon's selected state mirrors whether alphaLayout is currently switched.
            toggleIcon.setSelected(alphaLayout.isBackgroundSwitched());
        } else if (id == ResourceIds.colorTab) {
            // Entering color mode only acts on the first tap. It swaps the image list for the
            // color list and sets selectedIndex to -1, which no position matches, so no category
            // label is highlighted.
            if (!underlineTab.isSelected()) {
                underlineTab.setSelected(true);
                imageList.setVisibility(View.GONE);
                colorList.setVisibility(View.VISIBLE);

                categoryAdapter.selectedIndex = -1;
                categoryAdapter.refreshSelection();
            }
        }
    }

    /**
     * Besides hiding, this removes the inflated panel from container.
     */
    public void hide() {
        container.setVisibility(View.GONE);
        container.removeAllViews();
    }

    /**
     * Reports only the container's visibility.
     */
    public boolean isShowing() {
        return container.getVisibility() == View.VISIBLE;
    }

    public void showColorPicker() {
        colorPicker.setVisibility(View.VISIBLE);
        // The picker samples from cutoutView's current preview bitmap, re-read on every open.
        colorPicker.setCurrentBitmap(cutoutView.getPreviewBitmap());
        colorPicker.startPick();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        hideColorPicker();
        // Every progress change, from the user or from onStateChanged, closes the picker and
        // updates the label. Only user drags are written back to cutoutView.
        opacityText.setText(String.valueOf(progress));
        if (fromUser) {
            cutoutView.setOpacity(progress);
        }
    }

    /**
     * Storing the path and loading it at once makes the picked picture the new background.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        loadImageBackground();
    }

    public void show(Bitmap bitmap) {
        container.setVisibility(View.VISIBLE);
        // Posting runs setSourceBitmap on a later pass of the UI queue instead of inside this
        // call, after the visibility change.
        cutoutView.post(new Runnable() {
            @Override
            public void run() {
                cutoutView.setSourceBitmap(bitmap);
            }
        });
    }

    @Override
    public void onColorPickerClosed() {
        hideColorPicker();
    }

    public void hideColorPicker() {
        colorPicker.setVisibility(View.GONE);
    }

    /**
     * Category strip with five fixed labels. selectedIndex is shared state written by the panel,
     * the image scroll listener and the view holders, and -1 selects nothing.
     */
    private class BackgroundAdapter extends RecyclerView.Adapter<BackgroundViewHolder> {

        private int selectedIndex;

        private List<String> labels;

        public BackgroundAdapter() {
            labels = new ArrayList<>();
            labels.add(activity.getString(StringIds.categoryDefault));
            labels.add(activity.getString(StringIds.categoryFirst));
            labels.add(activity.getString(StringIds.categorySecond));
            labels.add(activity.getString(StringIds.categoryThird));
            labels.add(activity.getString(StringIds.categoryFourth));
        }

        @Override
        public BackgroundViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BackgroundViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.backgroundCategoryItem, parent, false));
        }


        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, int position) {
            holder.bindLabel(position);
        }

        @Override
        public void onBindViewHolder(BackgroundViewHolder holder, int position, List<Object> payloads) {
            // A payload bind only refreshes the highlight. A full bind goes through super, which
            // calls the two-argument overload to set the label too.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelected(position);
            }
        }

        private void refreshSelection() {
            // Marks every item changed with a "check" payload so only the highlight is rebound,
            // not the text.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return labels == null ? 0 : labels.size();
        }

    }

    private class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView label;

        public BackgroundViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(ResourceIds.categoryName);
            itemView.setOnClickListener(this);
        }

        private void bindLabel(int position) {
            label.setText(categoryAdapter.labels.get(position));
            updateSelected(position);
        }

        public void updateSelected(int position) {
            label.setSelected(categoryAdapter.selectedIndex == position);  // 决定item是否选中
        }

        @Override
        public void onClick(View v) {
            hideColorPicker();
            // The holder's current adapter position is compared with the selection, so tapping the
            // selected category does nothing.
            int position = getAdapterPosition();
            if (categoryAdapter.selectedIndex != position) {
                categoryAdapter.selectedIndex = position;
                categoryAdapter.refreshSelection();
                categoryLayoutManager.smoothScrollToPosition(categoryList, new RecyclerView.State(), position);

                // Picking a category leaves color mode: the tab is deselected and the image list
                // is shown again.
                underlineTab.setSelected(false);
                imageList.setVisibility(View.VISIBLE);
                colorList.setVisibility(View.GONE);


                int imageIndex;
                // Category 0 maps to group -1 and category c to group c - 1. The group's start is
                // shifted by 2 past the fixed entries and aligned to the left edge. For example,
                // category 3, whose group 2 starts at item 10, scrolls to position 12.
                if (position == 0) {
                    imageIndex = ItemOffsetUtils.getInstance(activity).getGroupStart(-1);
                } else {
                    imageIndex = ItemOffsetUtils.getInstance(activity).getGroupStart(position - 1);
                }
                imageLayoutManager.scrollToPositionWithOffset(imageIndex + 2, 0);
            }
        }
    }

}
