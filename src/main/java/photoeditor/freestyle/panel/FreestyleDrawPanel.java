/*
 * Drives the freestyle drawing controls. It builds the bottom panel with a seek bar and horizontal
 * lists of colors, brush textures and pens, and feeds each choice into a shared DrawConfig and
 * into the DrawBlankView that paints. Undo and redo go through the DrawHistory singleton, which
 * reports its stack counts back through onStackChanged to enable or dim the buttons. The seek bar
 * has two modes, held only as the text of the mode label, so the size and opacity handlers compare
 * that text against the pen_size string. Closing discards the strokes and confirming applies them;
 * both clear the history and then ask the activity to hide the panel.
 */
package photoeditor.freestyle.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pen.PenParamsPopup;
import app.photoselect.panel.SlidePanel;
import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.prisario.photoeditor.activity.FreestyleActivity;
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

import java.util.List;

import photoeditor.adapter.ColorListAdapter;
import photoeditor.adapter.DrawItemAdapter;
import photoeditor.adapter.GradientItemAdapter;

public class FreestyleDrawPanel implements SlidePanel, View.OnClickListener, DrawHistoryListener, SeekBarListener {
    private FreestyleActivity activity;
    private View rootView;
    private View panelView;
    private TextView modeText;
    private TextView valueText;
    private SeekBar stroke;
    private ImageView penToggle;
    private View undoButton;
    private View redoButton;
    private DrawBlankView drawView;
    private DoodlePenPreviewView previewView;
    private DefaultDrawPen defaultPen;
    /**
     * Pen that was active before the pen toggle switched to defaultPen. It is restored when the
     * toggle is cleared by a tap, a color pick or a brush pick, and it stays null until the toggle
     * has been switched on once.
     */
    private DrawPen savedPen;
    private DrawConfig drawConfig;
    private ColorListAdapter colorAdapter;
    private DrawItemAdapter brushAdapter;
    private GradientItemAdapter penAdapter;
    /**
     * Created lazily on the first tap of the mode label and reused afterwards.
     */
    private PenParamsPopup optionPopup;

    public FreestyleDrawPanel(final FreestyleActivity activity, DrawBlankView drawView) {
        this.activity = activity;
        this.drawView = drawView;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_draw, null);
        int[] colors = this.activity.getResources().getIntArray(ArrayIds.draw_colors);
        final List<BrushItem> brushes = BrushItemProvider.getInstance(this.activity).getBrushItems();
        final List<DrawPen> pens = PenProvider.createPens(this.activity);
        this.defaultPen = new DefaultDrawPen(this.activity);
        // The close, confirm, undo and redo buttons live in the activity's own control bar, not in
        // the inflated panel view, so rootView is what show and hide toggle.
        this.rootView = this.activity.findViewById(ResourceIds.draw_control_layout);
        // Consume touches so they do not reach the views underneath the control bar
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.rootView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        this.undoButton = this.rootView.findViewById(ResourceIds.btn_undo);
        this.undoButton.setOnClickListener(this);
        // Undo and redo start dimmed and disabled, the same 0.4 state onStackChanged uses
        // for a zero count, until the history reports entries.
        this.undoButton.setAlpha(0.4f);
        this.undoButton.setEnabled(false);
        this.redoButton = this.rootView.findViewById(ResourceIds.btn_redo);
        this.redoButton.setOnClickListener(this);
        this.redoButton.setAlpha(0.4f);
        this.redoButton.setEnabled(false);
        // Color index 5 is the starting color, matched by the scroll to position 5 below. Widths
        // are converted from dp, and pen size 20 is also the seek bar's starting progress, so the
        // two agree before the user moves it.
        this.drawConfig = new DrawConfig().setMaxScale(4.0f).setMinScale(0.3f).setColor(colors[5]).setPenOpacity(100).setMinPenWidth(DimenUtils.dp2px(this.activity, 2.0f)).setMaxPenWidth(DimenUtils.dp2px(this.activity, 30.0f)).setMinBrushWidth(DimenUtils.dp2px(this.activity, 30.0f)).setMaxBrushWidth(DimenUtils.dp2px(this.activity, 60.0f)).setPenSize(20);
        drawView.setDrawConfigure(this.drawConfig);
        // The first pen from PenProvider is the starting pen. The pen list's getSelected reads the
        // pen back from the view, so the adapter highlights it without extra state.
        drawView.setPen(pens.get(0));
        // Registers this panel on the DrawHistory singleton so that onStackChanged keeps the undo
        // and redo buttons in step.
        DrawHistory.getInstance().setListener(this);
        this.previewView = (DoodlePenPreviewView) this.activity.findViewById(ResourceIds.pen_preview_view);
        this.modeText = (TextView) this.panelView.findViewById(ResourceIds.tv_mode);
        this.modeText.setOnClickListener(this);
        this.valueText = (TextView) this.panelView.findViewById(ResourceIds.tv_value);
        this.stroke = (SeekBar) this.panelView.findViewById(ResourceIds.seekbar_stroke);
        this.stroke.setProgress(this.drawConfig.getPenSize());
        this.stroke.setOnSeekBarChangeListener(this);
        this.penToggle = (ImageView) this.panelView.findViewById(ResourceIds.btn_pen_toggle);
        this.penToggle.setOnClickListener(this);
        // Off means the pen chosen from the pen list is in use; on means defaultPen is in use and
        // savedPen holds the previous pen.
        this.penToggle.setSelected(false);
        final RecyclerView colorList = (RecyclerView) this.panelView.findViewById(ResourceIds.color_recycler);
        int space = DimenUtils.dp2px(this.activity, 3.0f);
        colorList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, 0, false);
        colorList.setLayoutManager(layoutManager);
        this.colorAdapter = new ColorListAdapter(this.activity, colors, new ColorListAdapter.ColorListListener() {
            @Override
            public int getSelectedColor() {
                return FreestyleDrawPanel.this.drawConfig.getColor();
            }

            @Override
            public void onColorSelected(int color) {
                // Picking a color while defaultPen is active first switches back to the saved pen
                // and refreshes the pen list so its highlight follows.
                if (FreestyleDrawPanel.this.penToggle.isSelected()) {
                    FreestyleDrawPanel.this.penToggle.setSelected(false);
                    drawView.setPen(FreestyleDrawPanel.this.savedPen);
                    FreestyleDrawPanel.this.penAdapter.refresh();
                }
                FreestyleDrawPanel.this.drawConfig.setColor(color);
            }
        });
        colorList.setAdapter(this.colorAdapter);
        // Keeps the starting color, colors[5], in view.
        layoutManager.scrollToPositionWithOffset(5, 0);
        final RecyclerView brushList = (RecyclerView) this.panelView.findViewById(ResourceIds.brush_recycler);
        space = DimenUtils.dp2px(this.activity, 4.0f);
        brushList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        brushList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.brushAdapter = new DrawItemAdapter(this.activity, brushes, new DrawItemAdapter.DrawItemListener() {
            @Override
            public void onSelect(BrushItem item) {
                if (FreestyleDrawPanel.this.penToggle.isSelected()) {
                    FreestyleDrawPanel.this.penToggle.setSelected(false);
                    drawView.setPen(FreestyleDrawPanel.this.savedPen);
                    FreestyleDrawPanel.this.penAdapter.refresh();
                }
                // A brush item only affects a BrushPen; with any other pen the pick is ignored,
                // and getSelected returns null so no brush shows as selected.
                if (drawView.getPen() instanceof BrushPen) {
                    ((BrushPen) drawView.getPen()).setBrushItem(item);
                }
            }

            @Override
            public BrushItem getSelected() {
                return drawView.getPen() instanceof BrushPen ? ((BrushPen) drawView.getPen()).getBrushItem() : null;
            }
        });
        brushList.setAdapter(this.brushAdapter);
        space = DimenUtils.dp2px(this.activity, 8.0f);
        RecyclerView recyclerView = (RecyclerView) this.panelView.findViewById(ResourceIds.pen_recycler);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.penAdapter = new GradientItemAdapter(this.activity, pens, new GradientItemAdapter.GradientListener() {
            @Override
            public void onSelect(DrawPen item) {
                // A brush pen shows the brush list in place of the color list, and one without an
                // item gets the first brush so it always has one. Example: choosing a fresh
                // BrushPen hides the colors, shows the brushes and sets brushes.get(0).
                if (item instanceof BrushPen) {
                    colorList.setVisibility(View.GONE);
                    brushList.setVisibility(View.VISIBLE);
                    BrushPen pen = (BrushPen) item;
                    if (pen.getBrushItem() == null) {
                        pen.setBrushItem(brushes.get(0));
                    }
                } else {
                    colorList.setVisibility(View.VISIBLE);
                    brushList.setVisibility(View.GONE);
                }
                drawView.setPen(item);
                // Choosing from the pen list replaces defaultPen directly, so the toggle is only
                // cleared here and savedPen is not restored.
                if (FreestyleDrawPanel.this.penToggle.isSelected()) {
                    FreestyleDrawPanel.this.penToggle.setSelected(false);
                }
            }

            @Override
            public DrawPen getSelected() {
                return drawView.getPen();
            }
        });
        recyclerView.setAdapter(this.penAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The preview appears only in size mode. Its stroke width is the brush width for a
        // BrushPen and the pen width otherwise.
        if (this.modeText.getText().equals(this.activity.getString(ResourceIds2.pen_size))) {
            this.previewView.setPaintStrokeWidth(this.drawView.getPen() instanceof BrushPen ? this.drawConfig.getBrushWidth() : this.drawConfig.getPenWidth());
            this.previewView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (this.modeText.getText().equals(this.activity.getString(ResourceIds2.pen_size))) {
            this.previewView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStackChanged(final int undoCount, final int redoCount) {
        // Posted to the UI thread so the button changes happen there whichever thread the history
        // reports from. A count of zero dims the button to 0.4 alpha and disables it, and any
        // positive count restores full alpha. Example: undoCount 0 with redoCount 1 dims undo and
        // enables redo.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FreestyleDrawPanel.this.undoButton.setAlpha(undoCount > 0 ? 1.0f : 0.4f);
                FreestyleDrawPanel.this.undoButton.setEnabled(undoCount > 0);
                FreestyleDrawPanel.this.redoButton.setAlpha(redoCount > 0 ? 1.0f : 0.4f);
                FreestyleDrawPanel.this.redoButton.setEnabled(redoCount > 0);
            }
        });
    }

    @Override
    public boolean isFullScreen() {
        // Drops all history entries and the cached drawing path, then returns false.
        DrawHistory.getInstance().clear();
        this.drawView.setCacheFilePath(null);
        return false;
    }

    @Override
    public View getView() {
        return this.panelView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(this.activity, 160.0f);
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
    public void show() {
        this.rootView.setVisibility(View.VISIBLE);
        // Drawing is enabled only while the control bar is visible.
        this.drawView.setDrawEnable(true);
    }

    @Override
    public void hide() {
        this.rootView.setVisibility(View.GONE);
        this.drawView.setDrawEnable(false);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close and confirm fall through to the shared exit code at the end; each other id returns
        // inside this block.
        if (id != ResourceIds.btn_close) {
            if (id == ResourceIds.btn_undo) {
                // undo returns the cache file path to show, and the view loads it; redo below
                // works the same way.
                this.drawView.setCacheFilePath(DrawHistory.getInstance().undo());
                return;
            } else if (id == ResourceIds.btn_redo) {
                this.drawView.setCacheFilePath(DrawHistory.getInstance().redo());
                return;
            } else if (id != ResourceIds.btn_confirm) {
                if (id != ResourceIds.tv_mode) {
                    if (id == ResourceIds.btn_pen_toggle) {
                        // Toggle between the special pen and the pen that was active before
                        if (this.penToggle.isSelected()) {
                            this.penToggle.setSelected(false);
                            this.drawView.setPen(this.savedPen);
                        } else {
                            // Remembers the current pen before switching to defaultPen, so a
                            // second tap, a color pick or a brush pick can return to it.
                            this.savedPen = this.drawView.getPen();
                            this.penToggle.setSelected(true);
                            this.drawView.setPen(this.defaultPen);
                        }
                        // Refreshing lets the pen list redraw its selection, which it reads from
                        // drawView.getPen().
                        this.penAdapter.refresh();
                        return;
                    }
                    return;
                } else if (this.optionPopup == null) {
                    // onApply flips between size and opacity mode and loads the seek bar with the
                    // stored value for the new mode, either pen size or pen opacity from
                    // drawConfig.
                    this.optionPopup = new PenParamsPopup(this.activity, new PenParamsPopup.PenParamsListener() {
                        @Override
                        public void onApply() {
                            if (FreestyleDrawPanel.this.modeText.getText().equals(FreestyleDrawPanel.this.activity.getString(ResourceIds2.pen_size))) {
                                FreestyleDrawPanel.this.modeText.setText(FreestyleDrawPanel.this.activity.getString(ResourceIds2.pen_alpha));
                                FreestyleDrawPanel.this.stroke.setProgress(FreestyleDrawPanel.this.drawConfig.getPenOpacity());
                                return;
                            }
                            FreestyleDrawPanel.this.modeText.setText(FreestyleDrawPanel.this.activity.getString(ResourceIds2.pen_size));
                            FreestyleDrawPanel.this.stroke.setProgress(FreestyleDrawPanel.this.drawConfig.getPenSize());
                        }
                    });
                }
                // The popup is told which mode is current before it is shown under the label.
                if (this.modeText.getText().equals(this.activity.getString(ResourceIds2.pen_size))) {
                    this.optionPopup.updateSelection(this.activity.getString(ResourceIds2.pen_size));
                } else {
                    this.optionPopup.updateSelection(this.activity.getString(ResourceIds2.pen_alpha));
                }
                this.optionPopup.showBelow(v);
                return;
            }
        }
        // History is cleared on both exits. Close then drops the cached drawing by passing null,
        // while confirm asks the view to apply it, and only after that is the panel hidden.
        DrawHistory.getInstance().clear();
        if (id == ResourceIds.btn_close) {
            this.drawView.setCacheFilePath(null);
        } else {
            this.drawView.applyDrawing();
        }
        this.activity.hideOperation();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The value label shows the raw progress in both modes. In size mode the progress becomes
        // the pen size and the preview width is refreshed; with any other label text it becomes
        // the pen opacity.
        this.valueText.setText(String.valueOf(progress));
        if (this.modeText.getText().equals(this.activity.getString(ResourceIds2.pen_size))) {
            this.drawConfig.setPenSize(progress);
            this.previewView.setPaintStrokeWidth(this.drawView.getPen() instanceof BrushPen ? this.drawConfig.getBrushWidth() : this.drawConfig.getPenWidth());
            return;
        }
        this.drawConfig.setPenOpacity(progress);
    }
}
