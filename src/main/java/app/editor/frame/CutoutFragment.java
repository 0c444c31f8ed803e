/*
 * Cuts a subject out of the host activity's source bitmap in one of two ways: painting a mask with
 * a brush or eraser on the cutout view (tab 0), or picking free drawing or a preset shape on the
 * shape view (tab 1). onViewCreated gives both views the same source bitmap, and the selected tab
 * decides which view is visible. Saving and the background panel each build the result bitmap from
 * whichever view is visible, on a background thread, then return to the UI thread. Undo and redo
 * go through the CutoutHistory singleton, which reports stack sizes back through onStackChanged
 * and is cleared when the view is destroyed. onAttach must run before onViewCreated, because the
 * view setup reads the activity field.
 */
package app.editor.frame;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.LightingColorFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.cutout.AlphaFrameLayout;
import com.prisario.photoeditor.view.cutout.CutoutHistory;
import com.prisario.photoeditor.view.cutout.CutoutShapeView;
import com.prisario.photoeditor.view.cutout.CutoutView;
import com.prisario.photoeditor.view.cutout.pen.BrushPen;
import com.prisario.photoeditor.view.cutout.pen.ErasePen;
import com.prisario.photoeditor.view.cutout.shape.ShapeEntity;
import com.prisario.photoeditor.view.cutout.shape.ShapeRepository;
import com.prisario.photoeditor.view.cutout.shape.ShapeView;
import com.prisario.photoeditor.view.navigation.NavigationLayout;
import com.prisario.photoeditor.view.navigation.OnNavigationClickListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.config.event.CustomStickerEvent;
import app.dialog.download.ActionCallback;
import photoeditor.ui.drawable.TabIndicatorDrawable;
import photoeditor.ui.background.BackgroundPanel;

import java.io.File;
import java.util.List;

/**
 * The lint check is suppressed because the root view gets a touch listener that never calls
 * performClick.
 */
@SuppressLint("ClickableViewAccessibility")
public class CutoutFragment extends BaseFragment
        implements View.OnClickListener, OnNavigationClickListener, CutoutHistory.HistoryListener, SeekBarListener,
        CutoutShapeView.OnCutoutShapeChangeListener {
    /**
     * Assigned by a cast in onAttach. It supplies the source bitmap, the loading indicator and the
     * screen's result; attaching to any other activity type throws ClassCastException.
     */
    private PhotoEditorActivity activity;
    /**
     * Stays null until the background button has been tapped and a result bitmap built; each tap
     * replaces it with a new panel. onBackPressed and onActivityResult both check it for null.
     */
    private BackgroundPanel cutoutProcessor;

    private NavigationLayout navigationLayout;

    private ImageView undoButton;
    private ImageView redoButton;
    private ImageView saveButton;
    /**
     * The bobbing hint next to the save button; tapping it or saving hides it.
     */
    private LinearLayout hintLayout;
    /**
     * Stays null until the hint is actually shown, so hiding it has to check for null.
     */
    private ValueAnimator hintAnimator;
    /**
     * Set once leaving is confirmed, so the next back press passes on.
     */
    private boolean exitConfirmed;

    /*--------------------------------------------------------------*/
    // 抠图
    /*--------------------------------------------------------------*/
    private AlphaFrameLayout alphaLayout;
    /**
     * Toggles the alpha layout's background; its selected state mirrors isBackgroundSwitched after
     * each tap.
     */
    private ImageView inverseButton;
    /**
     * Mask-painting view, visible only on tab 0; its configure object holds zoom, pen size and
     * hardness.
     */
    private CutoutView cutoutView;
    /**
     * 是否启用“保存按钮”选项，undo/redo/cutout/shape都对应有各自的状态
     */
    private boolean cutoutTabEnabled = true;

    /*--------------------------------------------------------------*/
    // 抠图形状
    /*--------------------------------------------------------------*/
    private CutoutShapeView shapeView;
    /**
     * Shows the current pen size, and only while the size seek bar is being dragged.
     */
    private DoodlePenPreviewView penPreview;
    /**
     * Both labels show seek bar progress plus one.
     */
    private TextView strokeValue, hardnessValue;

    /**
     * After a tap, only the tapped tool button carries the selected background.
     */
    private TextView brushButton, eraserButton;
    private LinearLayout toolsLayout;

    /**
     * Horizontal list of shape choices, visible only on tab 1.
     */
    private RecyclerView shapeList;
    private ShapeAdapter shapeAdapter;

    /**
     * 是否启用“保存按钮”选项，undo/redo/cutout/shape都对应有各自的状态
     */
    private boolean shapeTabEnabled = true;

    /**
     * Order matters here. The shape view must be assigned before the ShapeAdapter is built,
     * because the adapter's constructor writes to it.
     */
    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle savedInstanceState) {
        // Consume all touches on the fragment's root view
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch that reaches the root, so touches don't pass
                // through to views beneath the fragment.
                return true;
            }
        });
        view.findViewById(ResourceIds.cutoutClose).setOnClickListener(this);
        view.findViewById(ResourceIds.cutoutBackground).setOnClickListener(this);
        undoButton = (ImageView) view.findViewById(ResourceIds.cutoutUndo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled and dimmed to 0.4 alpha, the same look onStackChanged gives
        // an empty stack, until the history reports entries.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = (ImageView) view.findViewById(ResourceIds.cutoutRedo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        saveButton = (ImageView) view.findViewById(ResourceIds.cutoutSave);
        hintLayout = (LinearLayout) view.findViewById(ResourceIds.cutoutSaveHint);
        saveButton.setOnClickListener(this);
        hintLayout.setOnClickListener(this);

        alphaLayout = (AlphaFrameLayout) view.findViewById(ResourceIds.cutoutAlphaLayout);
        inverseButton = (ImageView) view.findViewById(ResourceIds.cutoutInverse);
        inverseButton.setOnClickListener(this);
        cutoutView = (CutoutView) view.findViewById(ResourceIds.cutoutView);
        // Zoom is limited to 0.3x–4x; pen size spans 5–60 dp and hardness 0–10 dp, both converted
        // to pixels. Each starts at progress 50.
        cutoutView.getConfigure()
                .setMaxScale(4f)
                .setMinScale(0.3f)
                .setMinPenSize(DimenUtils.dp2px(activity, 5f))
                .setMaxPenSize(DimenUtils.dp2px(activity, 60f))
                .setPenSizeProgress(50)
                .setMinHardness(DimenUtils.dp2px(activity, 0f))
                .setMaxHardness(DimenUtils.dp2px(activity, 10f))
                .setHardnessProgress(50);
        // Both views get the same source bitmap, so switching tabs works on the same image.
        cutoutView.setOriginalBitmap(activity.getSourceBitmap());
        // Registers for stack-size callbacks; onStackChanged posts its work to the UI thread, so
        // it works whichever thread calls it.
        CutoutHistory.getInstance().setListener(this);

        penPreview = (DoodlePenPreviewView) view.findViewById(ResourceIds.cutoutPenPreview);
        shapeView = (CutoutShapeView) view.findViewById(ResourceIds.cutoutShapeView);
        shapeView.setOnCutoutShapeChangeListener(this);
        shapeView.setOriginalBitmap(activity.getSourceBitmap());

        brushButton = (TextView) view.findViewById(ResourceIds.cutoutBrush);
        brushButton.setOnClickListener(this);
        eraserButton = (TextView) view.findViewById(ResourceIds.cutoutEraser);
        eraserButton.setOnClickListener(this);
        toolsLayout = (LinearLayout) view.findViewById(ResourceIds.cutoutToolsLayout);
        shapeList = (RecyclerView) view.findViewById(ResourceIds.cutoutShapeList);

        // 10 dp spacing is used for the shape list's item decoration.
        int space = DimenUtils.dp2px(activity, 10f);
        shapeList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        shapeList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        shapeList.setLayoutManager(layoutManager);
        shapeAdapter = new ShapeAdapter(activity);
        shapeList.setAdapter(shapeAdapter);

        SeekBar strokeSeekBar = (SeekBar) view.findViewById(ResourceIds.cutoutSizeSeekBar);
        SeekBar hardnessSeekBar = (SeekBar) view.findViewById(ResourceIds.cutoutHardnessSeekBar);
        strokeSeekBar.setOnSeekBarChangeListener(this);
        hardnessSeekBar.setOnSeekBarChangeListener(this);
        hardnessValue = (TextView) view.findViewById(ResourceIds.cutoutHardnessText);
        strokeValue = (TextView) view.findViewById(ResourceIds.cutoutSizeText);

        navigationLayout = (NavigationLayout) view.findViewById(ResourceIds.cutoutNavigation);
        navigationLayout.setOnNavigationClickListener(this);

        // Shows the hint on this opening only while the config flag is still set.
        showHint(true);
    }

    /**
     * Both branches clear the persisted flag, so the hint appears on at most one opening of the
     * screen. With false it is also hidden and its animation cancelled.
     */
    private void showHint(boolean show) {
        if (show) {
            if (!AppConfig.getInstance().isShowCutoutSaveHint())
                return;
            hintLayout.setVisibility(View.VISIBLE);
            hintLayout.setBackground(new TabIndicatorDrawable(activity));
            // The hint moves 0 to 10 px down and back, 500 ms each way. It repeats 10000 times,
            // which is roughly 5000 seconds in total.
            hintAnimator = ValueAnimator.ofInt(0, 10);
            hintAnimator.setRepeatCount(10000);
            hintAnimator.setRepeatMode(ValueAnimator.REVERSE);
            hintAnimator.setDuration(500);
            hintAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (Integer) animation.getAnimatedValue();
                    hintLayout.setTranslationY(value);
                }
            });
            hintAnimator.start();
            AppConfig.getInstance().setShowCutoutSaveHint(false);
        } else {
            AppConfig.getInstance().setShowCutoutSaveHint(false);
            hintLayout.setVisibility(View.GONE);
            // Null when the flag was already cleared before this screen opened, because the
            // animator was then never created.
            if (hintAnimator != null) {
                hintAnimator.cancel();
                hintAnimator.removeAllListeners();
            }
        }
    }

    /**
     * Called after a tap on a shape item. It re-arms the shape tab's save flag and enables the
     * button.
     */
    @Override
    public void enableSave() {
        shapeTabEnabled = true;
        saveButton.setEnabled(true);
    }

    /**
     * Only the size seek bar shows the preview; the hardness seek bar leaves it alone.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == ResourceIds.cutoutSizeSeekBar) {
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.getId() == ResourceIds.cutoutSizeSeekBar) {
            penPreview.setVisibility(View.GONE);
        }
    }

    /**
     * Trace: if the background panel is showing, it is hidden and the press is consumed. Otherwise
     * the first press opens the confirm dialog and returns true. After confirming, closeFragment
     * runs, and a later press returns false so it passes on.
     */
    @Override
    public boolean onBackPressed() {
        if (cutoutProcessor != null && cutoutProcessor.isShowing()) {
            cutoutProcessor.hide();
            return true;
        }
        if (!exitConfirmed) {
            showConfirm(new ActionCallback() {
                @Override
                public void onAction() {
                    exitConfirmed = true;
                    closeFragment();
                }
            });
        }
        return !exitConfirmed;
    }

    /**
     * Example: undo=2, redo=0 enables the undo button at full alpha and disables redo at 0.4. Any
     * stack change also re-arms the cutout tab's flag and enables the save button.
     */
    @Override
    public void onStackChanged(int undo, int redo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoButton.setEnabled(undo > 0);
                undoButton.setAlpha(undo > 0 ? 1f : 0.4f);
                redoButton.setEnabled(redo > 0);
                redoButton.setAlpha(redo > 0 ? 1f : 0.4f);
                cutoutTabEnabled = true;
                saveButton.setEnabled(true);
            }
        });
    }

    /**
     * Disables saving for the current tab only, until that tab is edited again; the other tab
     * keeps its own flag. The bitmap is built and written as a PNG off the UI thread, then a
     * CustomStickerEvent is posted and the file becomes the screen's result ("CROP_PATH"), so the
     * last cut saved goes back to the caller when the screen closes.
     */
    private void saveCutout() {
        // Index 0 is the cutout tab; any other index counts as the shape tab.
        if (navigationLayout.getSelectedIndex() == 0) {
            cutoutTabEnabled = false;
        } else {
            shapeTabEnabled = false;
        }
        saveButton.setEnabled(false);
        // Saving also clears the hint's config flag, so the hint won't return on later openings.
        showHint(false);
        activity.showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                // Tab 0 makes the cutout view VISIBLE and tab 1 makes it GONE, so the visibility
                // check picks the result of the current tab.
                Bitmap cutoutBitmap = cutoutView.getVisibility() == View.VISIBLE ?
                        cutoutView.getResultBitmap() : shapeView.getResultBitmap();
                // 保存到文件
                String savePath = createSavePath();
                // Runs on the background executor; the file name is the save time in milliseconds,
                // with no extension.
                BitmapFiles.save(cutoutBitmap, savePath);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Back on the UI thread for the toast, the event and setResult; each later
                        // save overwrites the result intent.
                        activity.showLoading(false);
                        ToastUtils.show(activity, activity.getString(StringIds.saveSuccess));
                        EventBus.getDefault().post(CustomStickerEvent.create());
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("CROP_PATH", savePath));
                    }
                });
            }
        });
    }

    /**
     * Only request code 49 with RESULT_OK and non-null data is handled. The picked photo's path
     * goes to the background panel, and only if a panel exists.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 49 && Activity.RESULT_OK == resultCode && data != null) {
            Photo photo = (Photo) data.getParcelableExtra("key_selected_photo");
            if (photo != null && cutoutProcessor != null) {
                cutoutProcessor.setImagePath(photo.getData());
            }
        }
    }

    /**
     * The directory is created on demand so the save in saveCutout can write the file. The result
     * is a path inside the CustomSticker cache directory.
     */
    protected String createSavePath() {
        String fileName = String.valueOf(System.currentTimeMillis());
        File tmpFile = new File(CacheDirs.getDirPath("CustomSticker"), fileName);
        File parentFile = tmpFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        return tmpFile.getPath();
    }

    /**
     * Reselecting the current tab does nothing. Index 0 and 1 swap the visible views, and any
     * other index is only recorded as selected. The save button then reflects the chosen tab's own
     * flag.
     */
    @Override
    public void onNavigationItemSelected(int index) {
        if (navigationLayout.getSelectedIndex() == index) {
            return;
        }
        navigationLayout.setSelectedIndex(index);
        if (index == 0) {
            undoButton.setVisibility(View.VISIBLE);
            redoButton.setVisibility(View.VISIBLE);
            toolsLayout.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the hidden list's space in the layout while the
            // tools show.
            shapeList.setVisibility(View.INVISIBLE);
            cutoutView.setVisibility(View.VISIBLE);
            inverseButton.setVisibility(View.VISIBLE);
            // The alpha layout's background is shown on the cutout tab and hidden on the shape
            // tab.
            alphaLayout.setHideBackground(false);
            shapeView.setVisibility(View.GONE);
            saveButton.setEnabled(cutoutTabEnabled);
        } else if (index == 1) {
            // Undo and redo act on the cutout history only, so they are hidden on the shape tab.
            undoButton.setVisibility(View.INVISIBLE);
            redoButton.setVisibility(View.INVISIBLE);
            toolsLayout.setVisibility(View.INVISIBLE);
            shapeList.setVisibility(View.VISIBLE);
            cutoutView.setVisibility(View.GONE);
            inverseButton.setVisibility(View.GONE);
            alphaLayout.setHideBackground(true);
            shapeView.setVisibility(View.VISIBLE);
            saveButton.setEnabled(shapeTabEnabled);
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = (PhotoEditorActivity) context;
    }

    /**
     * Dispatches taps by view id; ids not listed below are ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.cutoutClose) {
            closeFragment();
        } else if (id == ResourceIds.cutoutBackground) {
            activity.showLoading(true);
            // The result bitmap is built off the UI thread. The panel is then created and shown on
            // the UI thread.
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    final Bitmap cutoutBitmap = cutoutView.getVisibility() == View.VISIBLE ?
                            cutoutView.getResultBitmap() : shapeView.getResultBitmap();
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showLoading(false);
                            cutoutProcessor = new BackgroundPanel(activity, CutoutFragment.this);
                            cutoutProcessor.show(cutoutBitmap);
                        }
                    });
                }
            });
        } else if (id == ResourceIds.cutoutUndo) {
            // The history returns the cache file path of the state to show, and the cutout view
            // reloads from it. Redo below works the same way.
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().undo());
        } else if (id == ResourceIds.cutoutRedo) {
            cutoutView.setCacheFilePath(CutoutHistory.getInstance().redo());
        } else if (id == ResourceIds.cutoutSave) {
            saveCutout();
        } else if (id == ResourceIds.cutoutSaveHint) {
            showHint(false);
        } else if (id == ResourceIds.cutoutInverse) {
            // The inverse button's selected state is read back from the layout after the switch,
            // so the two stay in step.
            alphaLayout.switchBackground();
            inverseButton.setSelected(alphaLayout.isBackgroundSwitched());
        } else if (id == ResourceIds.cutoutBrush) {
            // Each tap installs a new pen instance.
            cutoutView.setPen(new BrushPen(activity));
            brushButton.setBackgroundResource(DrawableIds.toolSelectedBackground);
            eraserButton.setBackground(null);
        } else if (id == ResourceIds.cutoutEraser) {
            cutoutView.setPen(new ErasePen(activity));
            brushButton.setBackground(null);
            eraserButton.setBackgroundResource(DrawableIds.toolSelectedBackground);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The history is a singleton, so it is cleared here so the next opening starts with an
        // empty stack.
        CutoutHistory.getInstance().clear();
    }

    /**
     * Progress is shifted by one, so 0 shows and sets 1 and 49 shows and sets 50. Only changes
     * made by the user reach the configure object; programmatic ones only update the label. Any
     * seek bar other than the size one is treated as hardness.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == ResourceIds.cutoutSizeSeekBar) {
            strokeValue.setText(String.valueOf(progress + 1));
            if (fromUser) {
                cutoutView.getConfigure().setPenSizeProgress(progress + 1);
                // The preview's stroke follows the pen size the configure object derives, in
                // pixels.
                penPreview.setPaintStrokeWidth(cutoutView.getConfigure().getPenSize());
            }
        } else {
            hardnessValue.setText(String.valueOf(progress + 1));
            if (fromUser) {
                cutoutView.getConfigure().setHardnessProgress(progress + 1);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentCutout;
    }

    /**
     * Position 0 is the free-draw item and positions 1..n map to shapes[position-1]. The
     * constructor selects the first shape in action 2, so the shape tab starts with a shape
     * applied; it needs at least one shape.
     */
    private class ShapeAdapter extends RecyclerView.Adapter<ShapeViewHolder> {

        private List<ShapeEntity> shapes = ShapeRepository.getShapes();
        private LayoutInflater inflater;

        public ShapeAdapter(Activity context) {
            // 2: apply the selected shape
            shapeView.setAction(2);
            shapeView.setShapeEntity(shapes.get(0));
            inflater = context.getLayoutInflater();
        }

        private void refreshChecked() {
            // The "check" payload makes each bound item refresh only its selection look instead of
            // fully rebinding.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra slot for the free-draw item; 8 shapes give 9 items.
            return shapes.size() + 1;
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position) {
            holder.bind(position == 0 ? null : shapes.get(position - 1), position);
        }

        @Override
        public void onBindViewHolder(ShapeViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; any payload only updates the selection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public ShapeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ShapeViewHolder(inflater.inflate(LayoutIds.itemCutoutShape, parent, false));
        }
    }


    /**
     * Its shapeView field shadows the fragment's field of the same name, so the fragment's view is
     * reached through CutoutFragment.this.shapeView.
     */
    private class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ShapeEntity shape;
        private ShapeView shapeView;
        private ImageView imageView;

        public ShapeViewHolder(View itemView) {
            super(itemView);

            shapeView = (ShapeView) itemView.findViewById(ResourceIds.shapeItemShape);
            imageView = (ImageView) itemView.findViewById(ResourceIds.shapeItemImage);
            itemView.setOnClickListener(this);
        }

        /**
         * A null shape marks the free-draw item, which shows the draw icon in place of a shape
         * preview.
         */
        public void bind(ShapeEntity shape, int position) {
            this.shape = shape;
            if (shape == null) {
                shapeView.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
                imageView.setImageResource(DrawableIds.shapeDrawIcon);
            } else {
                shapeView.setVisibility(View.VISIBLE);
                imageView.setVisibility(View.GONE);
                shapeView.setShapeEntity(shape);
            }
            updateSelection(position);
        }

        public void updateSelection(final int position) {
            // Action 1: free drawing, action 2: apply the selected shape
            if (position == 0) {
                // While free drawing is active, the icon is tinted by multiplying its colours by
                // the selected colour; null removes the tint.
                imageView.setColorFilter(CutoutFragment.this.shapeView.getAction() == 1 ?
                        new LightingColorFilter(ContextCompat.getColor(activity, ColorIds.selectedColor), 1) : null);
            } else {
                // A shape item is selected only in action 2, and only when its entity is the same
                // instance the shape view holds.
                shapeView.setSelect(CutoutFragment.this.shapeView.getAction() == 2
                        && shape == CutoutFragment.this.shapeView.getShapeEntity());
            }
        }

        @Override
        public void onClick(View v) {
            // Can be NO_POSITION (-1), which falls through to the refresh. Tapping free draw while
            // already in action 1 changes nothing, while tapping a shape always re-applies it.
            // Every tap refreshes all items.
            int position = getAdapterPosition();
            if (position == 0 && CutoutFragment.this.shapeView.getAction() != 1) {
                CutoutFragment.this.shapeView.setAction(1);
                enableSave();
            } else if (position > 0) {
                CutoutFragment.this.shapeView.setAction(2);
                CutoutFragment.this.shapeView.setShapeEntity(shape);
                enableSave();
            }
            shapeAdapter.refreshChecked();
        }
    }
}
