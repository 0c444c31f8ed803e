/*
 * Builds the collage drawing panel and wires its controls to one shared DrawConfig and to the pen
 * set on the DrawBlankView. The controls are a seek bar, a color strip, a brush-item strip and a
 * pen-type strip. Picking a pen type decides which of the color or brush-item strips is visible. A
 * toggle button swaps in a default pen and remembers the one it replaced. The mode text decides
 * whether the seek bar edits pen size or pen opacity. Undo and redo buttons follow the singleton
 * DrawHistory through onStackChanged, and the close and done buttons clear that history before
 * asking the activity to clear the editor.
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.ColorListAdapter;
import photoeditor.adapter.DrawItemAdapter;
import photoeditor.adapter.GradientItemAdapter;
import app.photoselect.panel.SlidePanel;
import app.pen.PenParamsPopup;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.BrushItem;
import com.prisario.photoeditor.view.draw.BrushItemProvider;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawConfig;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.draw.PenProvider;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import java.util.List;

public class CollageDrawPanel implements SlidePanel, View.OnClickListener, DrawHistory.DrawHistoryListener, SeekBarListener {

    private CollageActivity activity;
    private View contentView;
    private DrawBlankView drawBlankView;
    private View panelView;
    private View undoButton;
    private View redoButton;
    /**
     * Shared drawing settings. Both the seek bar callbacks and the color strip write into this
     * object, and the DrawBlankView reads from it.
     */
    private DrawConfig penConfig;
    private DoodlePenPreviewView penPreview;
    private TextView modeText;
    private TextView valueText;
    private SeekBar sizeSeekBar;
    private ImageView penToggle;
    /**
     * Adapter for the strip holding the colors array; its selection writes penConfig's color.
     */
    private ColorListAdapter sizeAdapter;
    /**
     * Adapter for the strip holding brush items; it only has an effect while the current pen is a
     * BrushPen.
     */
    private DrawItemAdapter colorAdapter;
    private GradientItemAdapter typeAdapter;
    private PenParamsPopup optionPopup;
    private DefaultDrawPen defaultPen;
    /**
     * Set only when the toggle is switched on. It is restored when the toggle is switched off, or
     * when a color or brush item is picked while the toggle is on.
     */
    private DrawPen previousPen;

    /**
     * Expects the activity layout to already contain the draw panel, its buttons and the pen
     * preview view, since they are looked up by id here.
     */
    public CollageDrawPanel(CollageActivity activity, DrawBlankView drawBlankView) {
        this.activity = activity;
        this.drawBlankView = drawBlankView;
        contentView = activity.getLayoutInflater().inflate(LayoutIds.draw_panel, null);

        int[] colors = activity.getResources().getIntArray(ArrayIds.colors);
        List<BrushItem> brushItems = BrushItemProvider.getInstance(activity).getBrushItems();
        List<DrawPen> penList = PenProvider.createPens(activity);
        defaultPen = new DefaultDrawPen(activity);
        panelView = activity.findViewById(ResourceIds.panel_draw);
        // Consumes every touch on the panel so touches do not fall through to views underneath it.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.iv_close).setOnClickListener(this);
        panelView.findViewById(ResourceIds.iv_done).setOnClickListener(this);
        undoButton = panelView.findViewById(ResourceIds.iv_undo);
        undoButton.setOnClickListener(this);
        // Undo and redo start disabled at 0.4 alpha, the same disabled look onStackChanged uses,
        // until the history reports entries.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = panelView.findViewById(ResourceIds.iv_redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);

        // Pen width runs from 2 to 30 dp and brush width from 30 to 60 dp. The starting color is
        // colors[5], so the colors array needs at least six entries. Opacity starts at 100 and
        // size at 20.
        penConfig = new DrawConfig()
                .setMaxScale(4).setMinScale(0.3f)
                .setColor(colors[5]).setPenOpacity(100)
                .setMinPenWidth(DimenUtils.dp2px(activity, 2)).setMaxPenWidth(DimenUtils.dp2px(activity, 30)).setMinBrushWidth(DimenUtils.dp2px(activity, 30)).setMaxBrushWidth(DimenUtils.dp2px(activity, 60))
                .setPenSize(20);

        drawBlankView.setDrawConfigure(penConfig);
        drawBlankView.setPen(penList.get(0));
        // Registers this panel with the singleton history so onStackChanged drives the undo and
        // redo buttons.
        DrawHistory.getInstance().setListener(this);

        penPreview = activity.findViewById(ResourceIds.preview_doodle_pen);
        modeText = (TextView) contentView.findViewById(ResourceIds.tv_mode);
        modeText.setOnClickListener(this);
        valueText = (TextView) contentView.findViewById(ResourceIds.tv_value);

        sizeSeekBar = (SeekBar) contentView.findViewById(ResourceIds.seek_bar_size);
        // The seek bar starts at the pen size of 20, matching the size mode.
        sizeSeekBar.setProgress(penConfig.getPenSize());
        sizeSeekBar.setOnSeekBarChangeListener(this);

        penToggle = (ImageView) contentView.findViewById(ResourceIds.iv_pen_toggle);
        penToggle.setOnClickListener(this);
        penToggle.setSelected(false);

        RecyclerView sizeRecycler = contentView.findViewById(ResourceIds.size_recycler);
        int axis = DimenUtils.dp2px(activity, 3);
        sizeRecycler.addItemDecoration(new SpaceItemDecoration(axis, true, false, axis, axis));
        LinearLayoutManager manager = new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false);
        sizeRecycler.setLayoutManager(manager);
        sizeAdapter = new ColorListAdapter(this.activity, colors, new ColorListAdapter.ColorListListener() {
            @Override
            public void onColorSelected(int color) {
                // While the default pen is toggled on, picking a color first switches back to the
                // remembered pen and refreshes the type strip so its highlight matches.
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                    drawBlankView.setPen(previousPen);
                    typeAdapter.refresh();
                }
                penConfig.setColor(color);
            }

            @Override
            public int getSelectedColor() {
                return penConfig.getColor();
            }
        });
        sizeRecycler.setAdapter(sizeAdapter);
        // Scrolls to index 5, the position of the starting color colors[5].
        manager.scrollToPositionWithOffset(5, 0);

        axis = DimenUtils.dp2px(activity, 4);
        RecyclerView colorRecycler = contentView.findViewById(ResourceIds.color_recycler);
        colorRecycler.addItemDecoration(new SpaceItemDecoration(axis, true, false, axis, axis));
        colorRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new DrawItemAdapter(this.activity, brushItems, new DrawItemAdapter.DrawItemListener() {
            @Override
            public void onSelect(BrushItem brushItem) {
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                    drawBlankView.setPen(previousPen);
                    typeAdapter.refresh();
                }
                // A brush item is applied only when the current pen is a BrushPen; otherwise the
                // pick is ignored.
                if (drawBlankView.getPen() instanceof BrushPen) {
                    ((BrushPen) drawBlankView.getPen()).setBrushItem(brushItem);
                }
            }

            @Override
            public BrushItem getSelected() {
                // Returns null when the current pen is not a BrushPen.
                return drawBlankView.getPen() instanceof BrushPen ? ((BrushPen) drawBlankView.getPen()).getBrushItem() : null;
            }
        });
        colorRecycler.setAdapter(colorAdapter);

        axis = DimenUtils.dp2px(activity, 8);
        RecyclerView typeRecycler = contentView.findViewById(ResourceIds.type_recycler);
        typeRecycler.addItemDecoration(new SpaceItemDecoration(axis, true, false, axis, axis));
        typeRecycler.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        typeAdapter = new GradientItemAdapter(activity, penList, new GradientItemAdapter.GradientListener() {
            @Override
            public void onSelect(DrawPen pen) {
                // A BrushPen shows the brush-item strip and hides the color strip; any other pen
                // does the reverse.
                if (pen instanceof BrushPen) {
                    sizeRecycler.setVisibility(View.GONE);
                    colorRecycler.setVisibility(View.VISIBLE);
                    BrushPen brushPen = (BrushPen) pen;
                    // The first time a BrushPen is chosen without an item, it gets
                    // brushItems.get(0), so the brush list must not be empty.
                    if (brushPen.getBrushItem() == null) {
                        brushPen.setBrushItem(brushItems.get(0));
                    }
                } else {
                    sizeRecycler.setVisibility(View.VISIBLE);
                    colorRecycler.setVisibility(View.GONE);
                }
                drawBlankView.setPen(pen);
                // Only clears the toggle, without restoring previousPen, because the newly chosen
                // pen has already replaced it.
                if (penToggle.isSelected()) {
                    penToggle.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelected() {
                return drawBlankView.getPen();
            }
        });
        typeRecycler.setAdapter(typeAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview appears only in the size mode. Its stroke width is the brush width for a
        // BrushPen and the pen width otherwise.
        if (modeText.getText().equals(activity.getString(StringIds.brush))) {
            penPreview.setPaintStrokeWidth(drawBlankView.getPen() instanceof BrushPen ? penConfig.getBrushWidth() : penConfig.getPenWidth());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeText.getText().equals(activity.getString(StringIds.brush))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int canUndo, final int canRedo) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                undoButton.setAlpha(canUndo > 0 ? 1.0f : 0.4f);
                undoButton.setEnabled(canUndo > 0);
                redoButton.setAlpha(canRedo > 0 ? 1.0f : 0.4f);
                redoButton.setEnabled(canRedo > 0);
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        // Discards the drawing history and the cached drawing path before returning false.
        DrawHistory.getInstance().clear();
        drawBlankView.setCacheFilePath(null);
        return false;
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public int getHeight() {
        // Fixed panel height of 160 dp.
        return DimenUtils.dp2px(activity, 160);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {
        panelView.setVisibility(View.GONE);
        // Drawing on the canvas view is disabled while the panel is hidden and re-enabled in show.
        drawBlankView.setDrawEnable(false);
    }

    @Override
    public void onClick(View v) {
        // Only close and done reach activity.clearEditor() at the end. Undo, redo, mode, toggle
        // and any unknown id return early.
        int id = v.getId();
        if (id == ResourceIds.iv_close) {
            DrawHistory.getInstance().clear();
            drawBlankView.setCacheFilePath(null);
        } else if (id == ResourceIds.iv_undo) {
            // Undo and redo hand the view the cache file path returned by the history step.
            drawBlankView.setCacheFilePath(DrawHistory.getInstance().undo());
            return;
        } else if (id == ResourceIds.iv_redo) {
            drawBlankView.setCacheFilePath(DrawHistory.getInstance().redo());
            return;
        } else if (id == ResourceIds.iv_done) {
            DrawHistory.getInstance().clear();
            drawBlankView.applyDrawing();
        } else if (id == ResourceIds.tv_mode) {
            // The popup is created once on first use and reused after that.
            if (optionPopup == null) {
                optionPopup = new PenParamsPopup(activity, new PenParamsPopup.PenParamsListener() {
                    @Override
                    public void onApply() {
                        // Flips the mode label. Going from the size mode to the opacity mode loads
                        // opacity into the seek bar, and going back loads pen size.
                        if (modeText.getText().equals(activity.getString(StringIds.brush))) {
                            modeText.setText(activity.getString(StringIds.pen));
                            sizeSeekBar.setProgress(penConfig.getPenOpacity());
                        } else {
                            modeText.setText(activity.getString(StringIds.brush));
                            sizeSeekBar.setProgress(penConfig.getPenSize());
                        }
                    }
                });
            }
            // Tells the popup which mode is currently active.
            optionPopup.updateSelection(modeText.getText().equals(activity.getString(StringIds.brush)) ? activity.getString(StringIds.brush) : activity.getString(StringIds.pen));
            optionPopup.showBelow(v);
            return;
        } else if (id == ResourceIds.iv_pen_toggle) {
            // Switching the toggle on saves the current pen before replacing it with defaultPen;
            // switching it off restores the saved pen.
            if (!penToggle.isSelected()) {
                previousPen = drawBlankView.getPen();
                penToggle.setSelected(true);
                drawBlankView.setPen(defaultPen);
            } else {
                penToggle.setSelected(false);
                drawBlankView.setPen(previousPen);
            }
            // Refreshes the type strip so its highlight follows the pen now on the view.
            typeAdapter.refresh();
            return;
        } else {
            return;
        }
        activity.clearEditor();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean isChanged) {
        // The value text shows the raw progress in both modes.
        valueText.setText(String.valueOf(progress));
        // In the size mode the progress becomes the pen size and the preview width is recomputed.
        // In the other mode it becomes the opacity, for example 60 sets the opacity to 60.
        if (modeText.getText().equals(activity.getString(StringIds.brush))) {
            penConfig.setPenSize(progress);
            penPreview.setPaintStrokeWidth(drawBlankView.getPen() instanceof BrushPen ? penConfig.getBrushWidth() : penConfig.getPenWidth());
        } else {
            penConfig.setPenOpacity(progress);
        }
    }

    @Override
    public void show() {
        panelView.setVisibility(View.VISIBLE);
        drawBlankView.setDrawEnable(true);
    }
}
