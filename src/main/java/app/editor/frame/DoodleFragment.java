/*
 * Lets the user draw over the current bitmap of a PhotoEditorActivity and hand the result back to
 * it. onViewCreated builds one DrawConfig shared by the DrawView, the seek bar and the preview,
 * then wires three horizontal lists: pens, colors and brush items. The mode label's text decides
 * whether the seek bar edits pen size or opacity. The eraser toggle and savedPen together hold the
 * pen to restore when erasing ends. The DrawHistory singleton reports its undo and redo counts
 * through onStackChanged, which also gates saving. onAttach must run before onViewCreated because
 * every step uses the activity.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.BrushItem;
import com.prisario.photoeditor.view.draw.BrushItemProvider;
import com.prisario.photoeditor.view.draw.DrawConfig;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.draw.DrawView;
import com.prisario.photoeditor.view.draw.PenProvider;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.dialog.download.ActionCallback;
import app.pen.PenParamsPopup;
import photoeditor.adapter.ColorListAdapter;
import photoeditor.adapter.DrawItemAdapter;
import photoeditor.adapter.GradientItemAdapter;

import java.util.List;

/**
 * Acts as the click handler for every button, the seek bar listener and the history listener, so
 * each callback branches on view id or on the current mode label text.
 */
public class DoodleFragment extends BaseFragment implements View.OnClickListener, DrawHistory.DrawHistoryListener, SeekBarListener {
    /**
     * Assigned in onAttach and used unchecked everywhere else, so the host must be attached before
     * any other callback runs.
     */
    private PhotoEditorActivity activity;
    private DrawView drawView;
    private View undoButton;
    private View redoButton;
    private PenParamsPopup titlePopup;
    private ColorListAdapter colorAdapter;
    private TextView valueView;
    private SeekBar strokeSeekBar;
    private DrawItemAdapter brushAdapter;
    private TextView modeLabel;
    /**
     * The pen installed while the eraser toggle is selected; it is created once per view.
     */
    private DefaultDrawPen basePen;
    private DoodlePenPreviewView penPreview;
    private ImageView eraserToggle;
    /**
     * The pen that was active when the eraser was turned on. It stays null until then, but every
     * restore path first checks that the eraser is selected, which only happens after this field
     * is set.
     */
    private DrawPen savedPen;
    private GradientItemAdapter penAdapter;
    private DrawConfig drawConfig;
    /**
     * Becomes true when a save starts or when the user confirms leaving; onBackPressed stops
     * prompting once it is set.
     */
    private boolean saved;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview is only shown while the size mode is being adjusted
        if (this.modeLabel.getText().equals(this.activity.getString(ResourceIds2.penSize))) {
            DoodlePenPreviewView doodlePenPreviewView = this.penPreview;
            DrawConfig drawConfig = this.drawConfig;
            // The preview width follows the pen type: brush pens read the brush width range (30 to
            // 60 dp), all other pens the pen width range (2 to 30 dp).
            doodlePenPreviewView.setPaintStrokeWidth(this.drawView.getPen() instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth());
            this.penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        View view2 = view;
        // Consume all touches so they do not reach views below the fragment
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Index 5 is the starting color and the list is scrolled to it, so this array needs at
        // least six entries.
        final int[] intArray = this.activity.getResources().getIntArray(ArrayIds.doodleColors);
        // The first brush item becomes the default for any brush pen chosen without one, so this
        // list must not be empty.
        final List<BrushItem> brushItems = BrushItemProvider.getInstance(this.activity).getBrushItems();
        // The first pen is the starting pen; the same list instances back the pen adapter, so
        // per-pen state such as a chosen brush item persists while the view lives.
        List<DrawPen> pens = PenProvider.createPens(this.activity);
        this.basePen = new DefaultDrawPen(this.activity);
        view2.findViewById(ResourceIds.closeButton).setOnClickListener(this);
        view2.findViewById(ResourceIds.saveButton).setOnClickListener(this);
        this.undoButton = view2.findViewById(ResourceIds.undoButton);
        this.undoButton.setOnClickListener(this);
        // Undo and redo start dimmed to 0.4 and disabled, matching what onStackChanged sets for
        // a count of 0.
        this.undoButton.setAlpha(0.4f);
        this.undoButton.setEnabled(false);
        this.redoButton = view2.findViewById(ResourceIds.redoButton);
        this.redoButton.setOnClickListener(this);
        this.redoButton.setAlpha(0.4f);
        this.redoButton.setEnabled(false);
        this.drawView = (DrawView) view2.findViewById(ResourceIds.drawView);
        // Zoom is limited to 0.3 to 4.0. The pen size starts at 20 and the opacity at 100, and the
        // starting color is colors[5]. Pen and brush width bounds are converted from dp to pixels
        // here, so the config holds device pixel values.
        this.drawConfig = new DrawConfig().setMaxScale(4.0f).setMinScale(0.3f).setColor(intArray[5]).setPenOpacity(100).setMinPenWidth(DimenUtils.dp2px(this.activity, 2.0f)).setMaxPenWidth(DimenUtils.dp2px(this.activity, 30.0f)).setMinBrushWidth(DimenUtils.dp2px(this.activity, 30.0f)).setMaxBrushWidth(DimenUtils.dp2px(this.activity, 60.0f)).setPenSize(20);
        this.drawView.setDrawConfigure(this.drawConfig);
        this.drawView.setPen(pens.get(0));
        // The drawing starts from whatever bitmap the activity currently holds.
        this.drawView.setOriginalBitmap(this.activity.getCurrentBitmap());
        // Registering here is what keeps the undo and redo buttons in step with the history counts
        // from then on.
        DrawHistory.getInstance().setListener(this);
        this.penPreview = (DoodlePenPreviewView) view2.findViewById(ResourceIds.penPreview);
        this.modeLabel = (TextView) view2.findViewById(ResourceIds.modeLabel);
        this.modeLabel.setOnClickListener(this);
        this.valueView = (TextView) view2.findViewById(ResourceIds.valueText);
        this.strokeSeekBar = (SeekBar) view2.findViewById(ResourceIds.seekBar);
        // The seek bar opens on the config's pen size of 20, consistent with the size mode that
        // onApply toggles away from.
        this.strokeSeekBar.setProgress(this.drawConfig.getPenSize());
        this.strokeSeekBar.setOnSeekBarChangeListener(this);
        this.eraserToggle = (ImageView) view2.findViewById(ResourceIds.eraserButton);
        this.eraserToggle.setOnClickListener(this);
        // Starting unselected matters because the restore branches below install savedPen, which
        // is still null at this point.
        this.eraserToggle.setSelected(false);
        final RecyclerView colorList = (RecyclerView) view2.findViewById(ResourceIds.colorList);
        int colorSpacing = DimenUtils.dp2px(this.activity, 3.0f);
        // Items get 3 dp of spacing.
        colorList.addItemDecoration(new SpaceItemDecoration(colorSpacing, true, false, colorSpacing, colorSpacing));
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(linearLayoutManager);
        this.colorAdapter = new ColorListAdapter(this.activity, intArray, new ColorListAdapter.ColorListListener() {
            @Override
            public int getSelectedColor() {
                return DoodleFragment.this.drawConfig.getColor();
            }

            @Override
            public void onColorSelected(int i) {
                // Picking a color leaves eraser mode and restores the previous pen
                if (DoodleFragment.this.eraserToggle.isSelected()) {
                    DoodleFragment.this.eraserToggle.setSelected(false);
                    DoodleFragment.this.drawView.setPen(DoodleFragment.this.savedPen);
                    // The pen adapter's highlight is refreshed because the active pen just changed
                    // back from the eraser.
                    DoodleFragment.this.penAdapter.refresh();
                }
                DoodleFragment.this.drawConfig.setColor(i);
            }
        });
        colorList.setAdapter(this.colorAdapter);
        // Scrolls so that index 5, the starting color, is the first visible item.
        linearLayoutManager.scrollToPositionWithOffset(5, 0);
        int brushSpacing = DimenUtils.dp2px(this.activity, 4.0f);
        final RecyclerView brushList = (RecyclerView) view2.findViewById(ResourceIds.brushList);
        brushList.addItemDecoration(new SpaceItemDecoration(brushSpacing, true, false, brushSpacing, brushSpacing));
        brushList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        this.brushAdapter = new DrawItemAdapter(this.activity, brushItems, new DrawItemAdapter.DrawItemListener() {
            @Override
            public void onSelect(BrushItem brushItem) {
                // Same exit from eraser mode as the color callback, so picking a brush also ends
                // erasing.
                if (DoodleFragment.this.eraserToggle.isSelected()) {
                    DoodleFragment.this.eraserToggle.setSelected(false);
                    DoodleFragment.this.drawView.setPen(DoodleFragment.this.savedPen);
                    DoodleFragment.this.penAdapter.refresh();
                }
                // A brush item is only applied when the restored or current pen is a BrushPen;
                // otherwise the tap changes nothing on the pen.
                if (DoodleFragment.this.drawView.getPen() instanceof BrushPen) {
                    ((BrushPen) DoodleFragment.this.drawView.getPen()).setBrushItem(brushItem);
                }
            }

            @Override
            public BrushItem getSelected() {
                if (DoodleFragment.this.drawView.getPen() instanceof BrushPen) {
                    return ((BrushPen) DoodleFragment.this.drawView.getPen()).getBrushItem();
                }
                // Returning null tells the adapter no brush is selected while a non-brush pen is
                // active.
                return null;
            }
        });
        brushList.setAdapter(this.brushAdapter);
        int penSpacing = DimenUtils.dp2px(this.activity, 8.0f);
        final RecyclerView recyclerView = (RecyclerView) view2.findViewById(ResourceIds.penList);
        recyclerView.addItemDecoration(new SpaceItemDecoration(penSpacing, true, false, penSpacing, penSpacing));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        this.penAdapter = new GradientItemAdapter(this.activity, pens, new GradientItemAdapter.GradientListener() {
            @Override
            public void onSelect(DrawPen drawPen) {
                // Brush pens choose a brush item, other pens choose a color
                if (drawPen instanceof BrushPen) {
                    colorList.setVisibility(View.GONE);
                    brushList.setVisibility(View.VISIBLE);
                    BrushPen brushPen = (BrushPen) drawPen;
                    // A brush pen keeps its own item across selections; only one with none yet is
                    // given the first brush item.
                    if (brushPen.getBrushItem() == null) {
                        brushPen.setBrushItem(brushItems.get(0));
                    }
                } else {
                    colorList.setVisibility(View.VISIBLE);
                    brushList.setVisibility(View.GONE);
                }
                // Choosing a pen replaces the eraser directly. The toggle is cleared below, but
                // savedPen is not updated, so the old saved pen is simply dropped.
                DoodleFragment.this.drawView.setPen(drawPen);
                if (DoodleFragment.this.eraserToggle.isSelected()) {
                    DoodleFragment.this.eraserToggle.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelected() {
                return DoodleFragment.this.drawView.getPen();
            }
        });
        recyclerView.setAdapter(this.penAdapter);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.modeLabel.getText().equals(this.activity.getString(ResourceIds2.penSize))) {
            this.penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onBackPressed() {
        // While unsaved, a confirm dialog is shown and true is returned. Confirming marks the
        // fragment saved before closing, so a later back press returns false without prompting
        // again.
        if (!this.saved) {
            showConfirm(new ActionCallback() {
                @Override
                public void onAction() {
                    DoodleFragment.this.saved = true;
                    DoodleFragment.this.closeFragment();
                }
            });
        }
        return !this.saved;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentDoodle;
    }

    @Override
    public void onStackChanged(final int undo, final int redo) {
        // History changes may be reported off the main thread, so view updates are posted to the
        // UI thread. For example, undo=2 and redo=0 give a fully opaque, enabled undo button and a
        // redo button dimmed to 0.4 and disabled.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DoodleFragment.this.undoButton.setAlpha(undo > 0 ? 1.0f : 0.4f);
                DoodleFragment.this.undoButton.setEnabled(undo > 0);
                DoodleFragment.this.redoButton.setAlpha(redo <= 0 ? 0.4f : 1.0f);
                DoodleFragment.this.redoButton.setEnabled(redo > 0);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails with ClassCastException if the host is any other activity.
        this.activity = (PhotoEditorActivity) context;
    }

    @Override
    public void onClick(final View view) {
        final int id = view.getId();
        if (id == ResourceIds.closeButton) {
            closeFragment();
        } else if (id == ResourceIds.undoButton) {
            // Undo returns a cache file path, which the DrawView loads as its new content; redo
            // below works the same way.
            this.drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        } else if (id == ResourceIds.redoButton) {
            this.drawView.setCacheFilePath(DrawHistory.getInstance().redo());
        } else if (id == ResourceIds.saveButton) {
            // Nothing to undo means nothing was drawn, so just close
            if (!this.undoButton.isEnabled()) {
                closeFragment();
                return;
            }
            // Set before the export starts, so a back press during the background work does not
            // open the discard prompt.
            this.saved = true;
            this.activity.showLoading(true);
            BackgroundExecutor.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // The export runs on the background executor. The bitmap is then delivered,
                    // the loading indicator hidden and the fragment closed, all on the UI thread
                    // in that order.
                    final Bitmap bitmap = DoodleFragment.this.drawView.exportBitmap();
                    DoodleFragment.this.activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DoodleFragment.this.activity.showLoading(false);
                            DoodleFragment.this.activity.setCurrentBitmap(bitmap);
                            DoodleFragment.this.closeFragment();
                        }
                    });
                }
            });
        } else if (id == ResourceIds.modeLabel) {
            // The popup is built lazily on the first tap and reused afterwards; its apply callback
            // always flips between the two modes.
            if (this.titlePopup == null) {
                this.titlePopup = new PenParamsPopup(this.activity, new PenParamsPopup.PenParamsListener() {
                    @Override
                    public void onApply() {
                        // Switch the seek bar between size and opacity
                        if (DoodleFragment.this.modeLabel.getText().equals(DoodleFragment.this.activity.getString(ResourceIds2.penSize))) {
                            DoodleFragment.this.modeLabel.setText(DoodleFragment.this.activity.getString(ResourceIds2.penOpacity));
                            // Switching modes reloads the seek bar from the config, e.g. 20 for
                            // size and 100 for opacity on a fresh view. This fires
                            // onProgressChanged, which writes the same value back under the new
                            // mode.
                            DoodleFragment.this.strokeSeekBar.setProgress(DoodleFragment.this.drawConfig.getPenOpacity());
                            return;
                        }
                        DoodleFragment.this.modeLabel.setText(DoodleFragment.this.activity.getString(ResourceIds2.penSize));
                        DoodleFragment.this.strokeSeekBar.setProgress(DoodleFragment.this.drawConfig.getPenSize());
                    }
                });
            }
            // The popup is told the current mode string so it can mark it as selected.
            this.titlePopup.updateSelection(this.modeLabel.getText().equals(this.activity.getString(ResourceIds2.penSize)) ? this.activity.getString(ResourceIds2.penSize) : this.activity.getString(ResourceIds2.penOpacity));
            this.titlePopup.showBelow(view);
        } else if (id == ResourceIds.eraserButton) {
            DrawView drawView;
            DrawPen drawPen;
            // Toggle the eraser pen, remembering the pen that was active before
            if (!this.eraserToggle.isSelected()) {
                // The current pen is remembered before the eraser pen is installed, so toggling
                // off restores exactly that pen.
                this.savedPen = this.drawView.getPen();
                this.eraserToggle.setSelected(true);
                drawView = this.drawView;
                drawPen = this.basePen;
            } else {
                this.eraserToggle.setSelected(false);
                drawView = this.drawView;
                drawPen = this.savedPen;
            }
            drawView.setPen(drawPen);
            // The pen list is refreshed in both directions because the active pen changed outside
            // the adapter.
            this.penAdapter.refresh();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The history lives in a singleton, so it is cleared here to keep its stacks from carrying
        // over into a later drawing view.
        DrawHistory.getInstance().clear();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value text shows the raw progress in both modes.
        this.valueView.setText(String.valueOf(progress));
        if (this.modeLabel.getText().equals(this.activity.getString(ResourceIds2.penSize))) {
            // In size mode a progress of, say, 35 is stored as pen size 35 and the preview width
            // is recomputed from the config. In opacity mode the same value is stored as opacity
            // and the preview is left alone.
            this.drawConfig.setPenSize(progress);
            DoodlePenPreviewView doodlePenPreviewView = this.penPreview;
            DrawConfig drawConfig = this.drawConfig;
            doodlePenPreviewView.setPaintStrokeWidth(this.drawView.getPen() instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth());
            return;
        }
        this.drawConfig.setPenOpacity(progress);
    }
}
