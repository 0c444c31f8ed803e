/*
 * Shows a horizontal list of image adjustments for the first sticker and one shared slider that
 * edits whichever adjustment is selected. Each list entry is a Filter held by one AdjustFilter.
 * Slider moves write the progress into the selected Filter and refresh its row and value label,
 * while the whole AdjustFilter is applied to the first sticker only when dragging stops or the
 * reset button is pressed. onRefresh rebinds the list to the sticker's saved AdjustFilter, or to a
 * new default one, and syncs the slider to the selected entry.
 */
package app.editor.panel;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import photoeditor.R;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ToolMenuAdapter;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.util.AdjustValues;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

/**
 * 调整面板
 */
public class FilterAdjustPanel extends BasePanel2 implements SeekBarListener {
    private PhotoEditorActivity activity;
    private StickerView stickerView;
    private View rootView;
    private RecyclerView filterList;
    private SeekBar filterSeekBar;
    private ToolMenuAdapter filterAdapter;
    private LinearLayout adjustLayout;
    private TextView valueText;
    /**
     * Index into items of the adjustment the slider edits; it starts at 0 and is kept across
     * onRefresh, so it must stay below the list size.
     */
    private int selectedIndex;
    private List<Filter> items;
    private AdjustFilter adjustmentList;

    public FilterAdjustPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
        this.stickerView = stickerView;

        // initViews must run first, because onRefresh uses filterAdapter, valueText and
        // filterSeekBar.
        initViews();
        onRefresh();
    }

    private void initViews() {
        // contentView is the base panel's field; the adjustment list lives in this inflated view,
        // while the slider row is found under rootView.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.layout_sticker_filter, null);
        adjustLayout = rootView.findViewById(R.id.adjust_layout);
        // The slider row relies on child order: 0 is the reset button, 1 the slider, 2 the value
        // label. Reset moves the slider to the selected adjustment's default and reapplies the
        // whole list to the first sticker.
        adjustLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter filter = items.get(selectedIndex);
                filterSeekBar.setProgress(AdjustValues.getDefaultProgress(filter));
                stickerView.setStickerAdjust(activity, (BitmapSticker) stickerView.getStickers().get(0), adjustmentList);
            }
        });
        valueText = (TextView) adjustLayout.getChildAt(2);
        filterSeekBar = (SeekBar) adjustLayout.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);

        filterList = contentView.findViewById(ResourceIds.filter_recycler);
        filterList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        filterAdapter = new ToolMenuAdapter(activity, new ToolMenuAdapter.OnToolClickListener() {
            @Override
            public void onToolClick(int i2, Filter filter) {
                // Selecting an entry switches the slider's mode before its value. Double-origin
                // entries get a two-sided slider, hue and colour temperature also get a gradient
                // track with type 1, and every other entry takes the plain track, type 0, through
                // the early return.
                selectedIndex = i2;
                int val = AdjustValues.getProgress(filter);
                boolean doubleOri = AdjustValues.isDoubleOri(filter);
                filterSeekBar.setDoubleOri(doubleOri);
                filterSeekBar.setProgress(val);
                if (filter instanceof HueAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
                } else if (filter instanceof ColorTemperatureAdjustItem) {
                    filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
                } else {
                    filterSeekBar.setType(0);
                    return;
                }
                filterSeekBar.setType(1);
            }

            @Override
            public int getSelected() {
                return selectedIndex;
            }
        });
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // During a drag only the Filter values and labels change; the sticker image is re-rendered
        // once, here, when the finger lifts.
        stickerView.setStickerAdjust(activity, (BitmapSticker) stickerView.getStickers().get(0), adjustmentList);
    }

    @Override
    public void onRefresh() {
        BitmapSticker bitmapSticker = (BitmapSticker) stickerView.getStickers().get(0);
        // With no adjustments yet, a fresh default list is built. Otherwise the sticker's own
        // AdjustFilter is reused so its saved values show.
        if (bitmapSticker.getAdjustFilter() == null) {
            items = RatioUtils.createEffectItems(activity);
            adjustmentList = new AdjustFilter(items);
        } else {
            adjustmentList = (AdjustFilter) bitmapSticker.getAdjustFilter();
            items = adjustmentList.getFilters();
        }
        filterAdapter.setItems(items);
        // Uses the kept selectedIndex, so after a refresh the slider and label show the same entry
        // as before.
        Filter filter = items.get(selectedIndex);
        int progress = AdjustValues.getProgress(filter);
        boolean isColor = AdjustValues.isDoubleOri(filter);

        valueText.setText(AdjustValues.formatProgress(progress, isColor));
        filterSeekBar.setDoubleOri(isColor);
        filterSeekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Locks on the panel instance so the Filter write, row refresh and label text happen
        // together with respect to any other code synchronizing on this panel.
        synchronized (this) {
            Filter filter1 = items.get(selectedIndex);
            AdjustValues.setProgress(filter1, progress);
            filterAdapter.notifyItemChanged(selectedIndex);
            boolean isColor = AdjustValues.isDoubleOri(filter1);
            valueText.setText(AdjustValues.formatProgress(progress, isColor));
        }
    }

    public void setPanelVisible(boolean shown) {
        adjustLayout.setVisibility(shown ? View.VISIBLE : View.GONE);
    }



}
