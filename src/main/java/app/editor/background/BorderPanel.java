/*
 * Lets the user set the photo border color from a color picker on the FitView, a palette taken
 * from the editor or a preset array from resources, or clear the border. The picker and palette
 * sources are flags on the shared FitView, and each selection path clears the other. Preset choice
 * is an index held here. Every selection path writes the color and flags, redraws the two buttons
 * and asks both ColorAdapters to refresh, so each recomputes its highlight through its getSelected
 * callback. The border width SeekBar sits in the editor's layout rather than this panel's, and is
 * shown only for a color border with a nonzero color.
 */
package app.editor.background;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.ColorIds;
import app.res.ResourceIds;
import app.res.LayoutIds;
import photoeditor.adapter.ColorAdapter;
import app.editor.frame.CanvasFragment;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import androidx.core.graphics.ColorUtils;

public class BorderPanel extends BasePanel2 implements View.OnClickListener, SeekBarListener {
    private FrameLayout noBorderFrame;
    private FrameLayout pickerFrame;
    private ImageView noBorderIcon;
    private ImageView pickerIcon;
    private RecyclerView paletteList;
    private RecyclerView presetList;
    private LinearLayout seekBarContainer;
    private SeekBar widthSeekBar;
    private int[] paletteColors;
    private int[] presetColors;
    private ColorAdapter paletteAdapter;
    private ColorAdapter presetAdapter;
    /**
     * Index into paletteColors. It counts as a selection only while FitView's palette flag is set,
     * because the palette adapter's getSelected masks it otherwise.
     */
    private int selectedPaletteIndex;
    /**
     * Index into presetColors, with -1 meaning no preset. Palette and picker selections leave it
     * unchanged; the preset adapter hides it while either flag is set, and only resetBorder and
     * initViews set it to -1.
     */
    private int selectedPresetIndex;
    private PhotoEditorActivity activity;
    private CanvasFragment editor;
    private FitView fitView;
    private BorderTabs tabs;

    public BorderPanel(PhotoEditorActivity activity, CanvasFragment editor, FitView fitView, BorderTabs tabs) {
        super(activity);
        this.activity = activity;
        this.editor = editor;
        this.fitView = fitView;
        this.tabs = tabs;
        initViews();
    }

    /**
     * Repaints the clear-border button: a fixed fill with 5dp corners, plus a 2dp outline in the
     * selected color with 4dp corners while it counts as active. The other branch sets the
     * foreground to null because the frame keeps the last foreground it was given.
     */
    private void updateNoBorderButton() {
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DimenUtils.dp2px(this.activity, 5.0f));
        gd.setColor(-12895429);
        this.noBorderFrame.setBackground(gd);
        // Highlighted only while no picker, palette or preset color is chosen
        if (!this.fitView.isPickerBorderColor() && !this.fitView.isPaletteBorderColor() && this.selectedPresetIndex == -1) {
            GradientDrawable gdBorder = new GradientDrawable();
            gdBorder.setCornerRadius(DimenUtils.dp2px(this.activity, 4.0f));
            gdBorder.setStroke(DimenUtils.dp2px(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorIds.selected));
            this.noBorderFrame.setForeground(gdBorder);
            return;
        }
        this.noBorderFrame.setForeground(null);
    }

    /**
     * Mirrors the picker button to the current source. When the color came from the picker, the
     * button is filled with that color, outlined and its icon tinted for contrast. Otherwise it
     * gets the plain fill and the tint is removed.
     */
    private void updatePickerButton() {
        int iconColor;
        GradientDrawable gd = new GradientDrawable();
        gd.setCornerRadius(DimenUtils.dp2px(this.activity, 5.0f));
        gd.setColor(-12895429);
        GradientDrawable gdBorder = new GradientDrawable();
        gdBorder.setCornerRadius(DimenUtils.dp2px(this.activity, 4.0f));
        gdBorder.setStroke(DimenUtils.dp2px(this.activity, 2.0f), ContextCompat.getColor(this.activity, ColorIds.selected));
        if (this.fitView.isPickerBorderColor()) {
            this.pickerFrame.setForeground(gdBorder);
            int borderColor = this.fitView.getBorderColor();
            gd.setColor(borderColor);
            this.pickerFrame.setBackground(gd);
            // Dark icon on light colors, light icon on dark ones
            if (ColorUtils.calculateLuminance(borderColor) >= 0.5d) {
                iconColor = -16777216;
            } else {
                iconColor = -1;
            }
            // A multiplier of 1 scales the icon's red and green to zero and its blue by 1/255, so
            // the added iconColor effectively replaces the icon's own color.
            this.pickerIcon.setColorFilter(new LightingColorFilter(1, iconColor));
            return;
        }
        this.pickerFrame.setForeground(null);
        gd.setColor(-12895429);
        this.pickerFrame.setBackground(gd);
        this.pickerIcon.setColorFilter(null);
    }

    /**
     * Clears the border: color 0, both source flags off, preset index -1 and picking mode off.
     * Color 0 also makes setSeekBarVisible hide the width bar whatever its argument, and leaves
     * the clear-border button as the highlighted one.
     */
    private void resetBorder() {
        this.fitView.setBorderColor(0);
        this.selectedPresetIndex = -1;
        this.fitView.setPickerBorderColor(false);
        this.fitView.setPaletteBorderColor(false);
        this.fitView.setColorPickerEnabled(false);
        setSeekBarVisible(false);
        updateNoBorderButton();
        updatePickerButton();
        this.presetAdapter.refreshSelection();
        this.paletteAdapter.refreshSelection();
    }

    /**
     * Applies a color as coming from the picker; BorderTabs.selectBorderColor forwards to it.
     * Unlike the palette and preset paths, it neither resets selectedPresetIndex nor turns picking
     * mode off. The preset adapter still reports no selection because the picker flag is now set.
     */
    public void selectBorderColor(int color) {
        this.fitView.setBorderColor(color);
        this.fitView.setPickerBorderColor(true);
        this.fitView.setPaletteBorderColor(false);
        setSeekBarVisible(true);
        updateNoBorderButton();
        updatePickerButton();
        this.presetAdapter.refreshSelection();
        this.paletteAdapter.refreshSelection();
    }

    /**
     * The argument can only allow showing. The container becomes VISIBLE (0) just when the
     * argument is true, FitView's border type is 1 and the color is nonzero; in every other case
     * it is GONE (8). For example, BorderTabs.showIn passes true, but with color 0 the bar stays
     * hidden.
     */
    public void setSeekBarVisible(boolean visible) {
        LinearLayout linearLayout;
        int visibility;
        if (visible && this.fitView.getBorderType() == 1 && this.fitView.getBorderColor() != 0) {
            linearLayout = this.seekBarContainer;
            visibility = 0;
        } else {
            linearLayout = this.seekBarContainer;
            visibility = 8;
        }
        linearLayout.setVisibility(visibility);
    }

    @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Passes the drag state to the width bar itself, whichever SeekBar reported it.
        this.widthSeekBar.setTrackingTouch(true);
    }

    @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.widthSeekBar.setTrackingTouch(false);
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void detach() {
        super.detach();
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void onRefresh() {
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The clear button resets everything. The picker button only turns on FitView's picking
        // mode and changes no color or flag here.
        int id = v.getId();
        if (id == ResourceIds.border_none) {
            resetBorder();
            updateNoBorderButton();
        } else if (id == ResourceIds.border_picker) {
            this.fitView.setColorPickerEnabled(true);
        }
    }

    @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are written to FitView. The setProgress call in initViews reports
        // fromUser false, so it does not echo the stored width back.
        if (fromUser) {
            this.fitView.setBorderWidthProgress(progress);
        }
    }

    /**
     * Runs once from the constructor. The width bar is looked up in the editor's content view, not
     * this panel's. Both adapter callbacks refresh both adapters, which works because selections
     * arrive from user taps after both adapters exist. The last two calls paint the buttons from
     * FitView's state at construction.
     */
    public void initViews() {
        View view = this.activity.getLayoutInflater().inflate(LayoutIds.layout_border_color, null);
        this.contentView = view;
        this.noBorderFrame = (FrameLayout) view.findViewById(ResourceIds.border_none);
        this.pickerFrame = (FrameLayout) this.contentView.findViewById(ResourceIds.border_picker);
        this.noBorderFrame.setOnClickListener(this);
        this.pickerFrame.setOnClickListener(this);
        this.noBorderIcon = (ImageView) this.contentView.findViewById(ResourceIds.border_none_icon);
        this.pickerIcon = (ImageView) this.contentView.findViewById(ResourceIds.border_picker_icon);
        this.paletteList = (RecyclerView) this.contentView.findViewById(ResourceIds.palette_list);
        this.presetList = (RecyclerView) this.contentView.findViewById(ResourceIds.color_list);
        this.seekBarContainer = (LinearLayout) this.editor.getContentView().findViewById(ResourceIds.border_width_layout);
        this.widthSeekBar = (SeekBar) this.editor.getContentView().findViewById(ResourceIds.border_width_seekbar);
        this.widthSeekBar.setOnSeekBarChangeListener(this);
        this.widthSeekBar.setProgress(this.fitView.getBorderWidthProgress());
        // The editor's getSelectedIds supplies the palette as color ints; refreshColors reads it
        // again later.
        this.paletteColors = this.editor.getSelectedIds();
        this.paletteList.setNestedScrollingEnabled(false);
        this.paletteList.setFocusableInTouchMode(false);
        this.paletteList.setHasFixedSize(true);
        // Orientation 0 is horizontal.
        this.paletteList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.paletteAdapter = new ColorAdapter(this.activity, this.paletteColors, new ColorAdapter.OnColorSelectListener() {
            @Override // photoeditor.adapter.ColorAdapter.OnColorSelectListener
            public int getSelected() {
                return BorderPanel.this.fitView.isPaletteBorderColor() ? BorderPanel.this.selectedPaletteIndex : -1;
            }

            @Override // photoeditor.adapter.ColorAdapter.OnColorSelectListener
            public void onSelect(int index, int color) {
                // A palette choice sets only the palette flag, records its index and ends picking
                // mode. selectedPresetIndex keeps its old value, but the preset adapter hides it
                // while the palette flag is set.
                BorderPanel.this.fitView.setBorderColor(color);
                BorderPanel.this.selectedPaletteIndex = index;
                BorderPanel.this.fitView.setPickerBorderColor(false);
                BorderPanel.this.fitView.setPaletteBorderColor(true);
                BorderPanel.this.fitView.setColorPickerEnabled(false);
                BorderPanel.this.setSeekBarVisible(true);
                BorderPanel.this.updateNoBorderButton();
                BorderPanel.this.updatePickerButton();
                BorderPanel.this.paletteAdapter.refreshSelection();
                BorderPanel.this.presetAdapter.refreshSelection();
            }
        });
        this.paletteList.setAdapter(this.paletteAdapter);
        this.presetColors = this.activity.getResources().getIntArray(ArrayIds.border_colors);
        // When FitView already has a border color, the preset index keeps Java's default 0. Preset
        // 0 is then reported selected unless a source flag is set.
        if (this.fitView.getBorderColor() == 0) {
            this.selectedPresetIndex = -1;
        }
        int colorPadding = DimenUtils.dp2px(this.activity, 8.0f);
        this.presetList.setNestedScrollingEnabled(false);
        this.presetList.setFocusableInTouchMode(false);
        this.presetList.setHasFixedSize(true);
        this.presetList.addItemDecoration(new SpaceItemDecoration(0, true, false, colorPadding, colorPadding * 2));
        this.presetList.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.presetAdapter = new ColorAdapter(this.activity, this.presetColors, new ColorAdapter.OnColorSelectListener() {
            @Override // photoeditor.adapter.ColorAdapter.OnColorSelectListener
            public int getSelected() {
                return (BorderPanel.this.fitView.isPickerBorderColor() || BorderPanel.this.fitView.isPaletteBorderColor()) ? -1 : BorderPanel.this.selectedPresetIndex;
            }

            @Override // photoeditor.adapter.ColorAdapter.OnColorSelectListener
            public void onSelect(int index, int color) {
                // Takes the color from presetColors by index rather than from the callback's color
                // argument. Clearing both flags makes the preset index the one the preset adapter
                // reports.
                BorderPanel.this.fitView.setBorderColor(BorderPanel.this.presetColors[index]);
                BorderPanel.this.selectedPresetIndex = index;
                BorderPanel.this.fitView.setPickerBorderColor(false);
                BorderPanel.this.fitView.setPaletteBorderColor(false);
                BorderPanel.this.fitView.setColorPickerEnabled(false);
                BorderPanel.this.setSeekBarVisible(true);
                BorderPanel.this.updateNoBorderButton();
                BorderPanel.this.updatePickerButton();
                BorderPanel.this.paletteAdapter.refreshSelection();
                BorderPanel.this.presetAdapter.refreshSelection();
            }
        });
        this.presetList.setAdapter(this.presetAdapter);
        updateNoBorderButton();
        updatePickerButton();
    }

    public void refreshColors() {
        // Replaces the palette with the editor's current selection. selectedPaletteIndex is not
        // adjusted, so the highlight stays on the same position even if the color there changed.
        this.paletteColors = this.editor.getSelectedIds();
        this.paletteAdapter.setColors(this.paletteColors);
    }
}
