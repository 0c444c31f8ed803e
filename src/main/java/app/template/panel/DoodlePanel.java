/*
 * Runs the drawing panel: it sets up a shared DrawConfig and a DrawBlankView, then connects three
 * horizontal lists (colors, brush items, pens), an eraser toggle, a size/opacity seek bar and
 * undo/redo buttons to them. Lists and the toggle change the draw view's current pen or the
 * config. The DrawHistory singleton reports stack sizes back through onStackChanged to enable undo
 * and redo. The eraser toggle keeps the pen it replaced in savedPen, and the color and brush-item
 * lists restore that pen before applying a choice. The mode label's text decides whether seek bar
 * progress goes to pen size or pen opacity.
 */
package app.template.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.view.DoodlePenPreviewView;
import com.prisario.photoeditor.view.draw.BrushItem;
import com.prisario.photoeditor.view.draw.BrushItemProvider;
import com.prisario.photoeditor.view.draw.DrawBlankView;
import com.prisario.photoeditor.view.draw.DrawConfig;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.draw.DrawHistory.DrawHistoryListener;
import com.prisario.photoeditor.view.draw.PenProvider;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.ColorListAdapter;
import photoeditor.adapter.DrawItemAdapter;
import photoeditor.adapter.GradientItemAdapter;
import app.photoselect.panel.SlidePanel;
import app.pen.PenParamsPopup;

import java.util.List;

public class DoodlePanel implements SlidePanel, View.OnClickListener, DrawHistoryListener, SeekBarListener {
    private TemplateActivity activity;
    private View rootView;
    private View panelView;
    private View undoButton;
    private View redoButton;
    private DrawBlankView drawView;
    private DoodlePenPreviewView penPreview;
    private TextView modeLabel;
    private PenParamsPopup optionsPopup;
    private TextView sizeValue;
    private SeekBar sizeBar;
    private ImageView eraserToggle;
    private ColorListAdapter sizeAdapter;
    private DrawItemAdapter stampAdapter;
    private GradientItemAdapter penAdapter;
    /**
     * Pen that was active when the eraser was switched on; it stays unset until the first toggle.
     */
    private DrawPen savedPen;
    /**
     * Pen installed while the eraser toggle is selected.
     */
    private DefaultDrawPen plainPen;
    private DrawConfig drawConfig;

    public DoodlePanel(TemplateActivity activity) {
        this.activity = activity;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.draw_panel, null);
        int[] colorArray = activity.getResources().getIntArray(ArrayIds.colors);
        List brushList = BrushItemProvider.getInstance(activity).getBrushItems();
        List<DrawPen> penList = PenProvider.createPens(activity);
        plainPen = new DefaultDrawPen(activity);
        panelView = this.activity.findViewById(ResourceIds.panel_draw);
        // consume touches so they do not reach the views below the panel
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
        // Undo and redo start dimmed to 0.4 alpha and disabled, the same look onStackChanged gives
        // an empty stack.
        undoButton.setAlpha(0.4f);
        undoButton.setEnabled(false);
        redoButton = panelView.findViewById(ResourceIds.iv_redo);
        redoButton.setOnClickListener(this);
        redoButton.setAlpha(0.4f);
        redoButton.setEnabled(false);
        this.drawView = (DrawBlankView) this.activity.findViewById(ResourceIds.draw_blank_view);
        // Zoom range 0.3 to 4.0, initial color colorArray[5], opacity 100, pen widths 2 to 30 dp,
        // brush widths 30 to 60 dp, pen size 20; the colors array therefore needs at least six
        // entries.
        this.drawConfig = new DrawConfig().setMaxScale(4.0f).setMinScale(0.3f).setColor(colorArray[5]).setPenOpacity(100).setMinPenWidth(DimenUtils.dp2px(activity, 2.0f)).setMaxPenWidth(DimenUtils.dp2px(activity, 30.0f)).setMinBrushWidth(DimenUtils.dp2px(activity, 30.0f)).setMaxBrushWidth(DimenUtils.dp2px(activity, 60.0f)).setPenSize(20);
        this.drawView.setDrawConfigure(this.drawConfig);
        // The first provided pen is the starting pen, so penList must not be empty.
        this.drawView.setPen(penList.get(0));
        // Changes to the history stacks come back through onStackChanged, which updates the undo
        // and redo buttons.
        DrawHistory.getInstance().setListener(this);
        this.penPreview = (DoodlePenPreviewView) this.activity.findViewById(ResourceIds.preview_doodle_pen);
        modeLabel = (TextView) this.rootView.findViewById(ResourceIds.tv_mode);
        modeLabel.setOnClickListener(this);
        this.sizeValue = (TextView) this.rootView.findViewById(ResourceIds.tv_value);
        this.sizeBar = (SeekBar) this.rootView.findViewById(ResourceIds.seek_bar_size);
        // The seek bar starts at the configured pen size (20), matching the "size" meaning it has
        // in brush mode.
        this.sizeBar.setProgress(this.drawConfig.getPenSize());
        this.sizeBar.setOnSeekBarChangeListener(this);
        this.eraserToggle = (ImageView) this.rootView.findViewById(ResourceIds.iv_pen_toggle);
        this.eraserToggle.setOnClickListener(this);
        // The eraser starts off, so savedPen is only written once the toggle is first switched on.
        this.eraserToggle.setSelected(false);
        RecyclerView sizeList = (RecyclerView) this.rootView.findViewById(ResourceIds.size_recycler);
        int margin = DimenUtils.dp2px(activity, 3.0f);
        sizeList.addItemDecoration(new SpaceItemDecoration(margin, true, false, margin, margin));
        // Orientation 0 is horizontal, not reversed; the same applies to the other two lists.
        LinearLayoutManager sizeLayoutManager = new LinearLayoutManager(activity, 0, false);
        sizeList.setLayoutManager(sizeLayoutManager);
        sizeAdapter = new ColorListAdapter(activity, colorArray, new ColorListAdapter.ColorListListener() {
            @Override
            public int getSelectedColor() {
                return DoodlePanel.this.drawConfig.getColor();
            }

            @Override
            public void onColorSelected(int color) {
                // Picking a color while erasing first leaves eraser mode: the pen saved when the
                // eraser was turned on is restored and the pen list is refreshed to mark it.
                if (DoodlePanel.this.eraserToggle.isSelected()) {
                    DoodlePanel.this.eraserToggle.setSelected(false);
                    DoodlePanel.this.drawView.setPen(DoodlePanel.this.savedPen);
                    DoodlePanel.this.penAdapter.refresh();
                }
                DoodlePanel.this.drawConfig.setColor(color);
            }
        });
        sizeList.setAdapter(sizeAdapter);
        // Scrolls so index 5, the initial color taken from colorArray[5], sits at the start of the
        // list.
        sizeLayoutManager.scrollToPositionWithOffset(5, 0);
        margin = DimenUtils.dp2px(activity, 4.0f);
        RecyclerView stampList = (RecyclerView) this.rootView.findViewById(ResourceIds.color_recycler);
        stampList.addItemDecoration(new SpaceItemDecoration(margin, true, false, margin, margin));
        stampList.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        stampAdapter = new DrawItemAdapter(activity, brushList, new DrawItemAdapter.DrawItemListener() {
            @Override
            public void onSelect(BrushItem drawItem) {
                if (DoodlePanel.this.eraserToggle.isSelected()) {
                    DoodlePanel.this.eraserToggle.setSelected(false);
                    DoodlePanel.this.drawView.setPen(DoodlePanel.this.savedPen);
                    DoodlePanel.this.penAdapter.refresh();
                }
                DrawPen drawPen = DoodlePanel.this.drawView.getPen();
                // A brush item only applies to a BrushPen; with any other pen the selection has no
                // effect.
                if (drawPen instanceof BrushPen) {
                    ((BrushPen) drawPen).setBrushItem(drawItem);
                }
            }

            @Override
            public BrushItem getSelected() {
                DrawPen drawPen = DoodlePanel.this.drawView.getPen();
                // Non-brush pens report no selection, so no brush item is marked.
                return drawPen instanceof BrushPen ? ((BrushPen) drawPen).getBrushItem() : null;
            }
        });
        stampList.setAdapter(stampAdapter);
        margin = DimenUtils.dp2px(activity, 8.0f);
        RecyclerView penListView = (RecyclerView) this.rootView.findViewById(ResourceIds.type_recycler);
        penListView.addItemDecoration(new SpaceItemDecoration(margin, true, false, margin, margin));
        penListView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        penAdapter = new GradientItemAdapter(activity, penList, new GradientItemAdapter.GradientListener() {
            @Override
            public void onSelect(DrawPen drawPen) {
                // Brush pens show the brush-item list and hide the color list; any other pen does
                // the reverse. A brush pen with no item gets brushList's first entry, so brushList
                // must not be empty.
                if (drawPen instanceof BrushPen) {
                    sizeList.setVisibility(View.GONE);
                    stampList.setVisibility(View.VISIBLE);
                    BrushPen brushPen = (BrushPen) drawPen;
                    if (brushPen.getBrushItem() == null) {
                        brushPen.setBrushItem((BrushItem) brushList.get(0));
                    }
                } else {
                    sizeList.setVisibility(View.VISIBLE);
                    stampList.setVisibility(View.GONE);
                }
                DoodlePanel.this.drawView.setPen(drawPen);
                // Choosing a pen ends eraser mode without touching savedPen; the next eraser
                // toggle overwrites savedPen anyway.
                if (DoodlePanel.this.eraserToggle.isSelected()) {
                    DoodlePanel.this.eraserToggle.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelected() {
                return DoodlePanel.this.drawView.getPen();
            }
        });
        penListView.setAdapter(penAdapter);
    }

    @Override
    public boolean isFullScreen() {
        // Every call drops the undo/redo history and the draw view's cache path, then reports
        // false.
        DrawHistory.getInstance().clear();
        drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public int getHeight() {
        // Fixed 160 dp panel height converted to pixels.
        return DimenUtils.dp2px(activity, 160.0f);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void show() {
        panelView.setVisibility(View.VISIBLE);
        // Drawing is enabled only while the panel is visible and disabled again in hide.
        drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        panelView.setVisibility(View.GONE);
        drawView.setDrawEnable(false);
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
    public void onClick(View v) {
        int id = v.getId();
        // Close and done fall through to closePanel at the end; undo, redo, mode, the eraser
        // toggle and unknown ids return early and leave the panel open.
        if (id == ResourceIds.iv_close) {
            DrawHistory.getInstance().clear();
            // Close discards all strokes: history is cleared and the cache path is reset to null.
            drawView.setCacheFilePath(null);
        } else if (id == ResourceIds.iv_undo) {
            // The value returned by the history's undo or redo becomes the draw view's cache file
            // path.
            drawView.setCacheFilePath(DrawHistory.getInstance().undo());
            return;
        } else if (id == ResourceIds.iv_redo) {
            drawView.setCacheFilePath(DrawHistory.getInstance().redo());
            return;
        } else if (id == ResourceIds.iv_done) {
            DrawHistory.getInstance().clear();
            // Done clears the history first and then has the draw view apply its drawing.
            drawView.applyDrawing();
        } else if (id == ResourceIds.tv_mode) {
            // The popup is built once on first use and reused afterwards.
            if (optionsPopup == null) {
                optionsPopup = new PenParamsPopup(activity, new PenParamsPopup.PenParamsListener() {
                    @Override
                    public void onApply() {
                        // Applying flips the label: from brush the seek bar switches to opacity,
                        // from pen it switches back to size. For example, with opacity 100 and
                        // size 20, going brush to pen shows 100 and going back shows 20.
                        if (modeLabel.getText().equals(activity.getString(StringIds.brush))) {
                            modeLabel.setText(activity.getString(StringIds.pen));
                            sizeBar.setProgress(drawConfig.getPenOpacity());
                            return;
                        }
                        modeLabel.setText(activity.getString(StringIds.brush));
                        sizeBar.setProgress(drawConfig.getPenSize());
                    }
                });
            }
            // the popup marks the mode currently shown by the label
            if (modeLabel.getText().equals(activity.getString(StringIds.brush))) {
                optionsPopup.updateSelection(activity.getString(StringIds.brush));
            } else {
                optionsPopup.updateSelection(activity.getString(StringIds.pen));
            }
            optionsPopup.showBelow(v);
            return;
        } else if (id == ResourceIds.iv_pen_toggle) {
            // toggles between the eraser pen and the pen used before it
            DrawPen drawPen;
            if (!eraserToggle.isSelected()) {
                // Remember the pen in use so switching the eraser off can restore it.
                savedPen = drawView.getPen();
                eraserToggle.setSelected(true);
                drawPen = plainPen;
            } else {
                eraserToggle.setSelected(false);
                drawPen = savedPen;
            }
            drawView.setPen(drawPen);
            // Refresh the pen list so it marks the pen that is now active.
            penAdapter.refresh();
            return;
        } else {
            return;
        }
        activity.closePanel();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The numeric label always follows the bar, whatever the mode.
        sizeValue.setText(String.valueOf(progress));
        // In brush mode progress is the pen size: a progress of 20 calls setPenSize(20), and the
        // preview gets brush width or pen width depending on the current pen type. In any other
        // mode the same progress sets opacity instead.
        if (modeLabel.getText().equals(activity.getString(StringIds.brush))) {
            drawConfig.setPenSize(progress);
            penPreview.setPaintStrokeWidth(drawView.getPen() instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth());
            return;
        }
        drawConfig.setPenOpacity(progress);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The stroke preview appears only while size is being adjusted; opacity changes show none.
        if (modeLabel.getText().equals(activity.getString(StringIds.brush))) {
            penPreview.setPaintStrokeWidth(drawView.getPen() instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth());
            penPreview.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (modeLabel.getText().equals(activity.getString(StringIds.brush))) {
            penPreview.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int undoCount, final int redoCount) {
        // The button updates are posted to the UI thread, so they are safe on whatever thread the
        // history reports from.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A button is full opacity and enabled only when its stack has at least one entry;
                // otherwise it is dimmed to 0.4 and disabled.
                undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
                undoButton.setEnabled(undoCount > 0);
                redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
                redoButton.setEnabled(redoCount > 0);
            }
        });
    }
}
