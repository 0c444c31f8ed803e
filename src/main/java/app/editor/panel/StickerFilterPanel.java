/*
 * Lets the user choose a filter for the first sticker in a StickerView and set its intensity. Two
 * lists form a drill-down. filterList (ColorAdapter2) shows the groups from an AdjustManager;
 * picking a group loads its filters into filterTypeList (DownloadItemAdapter) and swaps the two
 * views with AnimUtils.toggleViews. Back, or the back button, swaps them again. currentFilter,
 * filterIndex and filterTypeIndex are the selection state that both adapters read through their
 * listeners. Applied changes go to stickerView.setStickerFilter on sticker 0 together with
 * filterIndex, and onRefresh reloads that state from the sticker.
 */
package app.editor.panel;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DimenUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.model.adjust.manager.AdjustManager;
import app.photo.editor.model.filter.base.Filter;
import photoeditor.adapter.ColorAdapter2;
import photoeditor.adapter.DownloadItemAdapter;

public class StickerFilterPanel extends BasePanel2 implements View.OnClickListener {
    private PhotoEditorActivity activity;
    private View rootView;
    private AdjustManager filterManager;
    private StickerView stickerView;
    private Filter currentFilter;
    /**
     * Index stored on the sticker with its filter and reported as the selection to both adapters;
     * selectNone sets it to 0.
     */
    private int filterIndex;
    /**
     * Group whose filters are listed in filterTypeList, set when a group is picked.
     */
    private int filterTypeIndex;
    private RecyclerView filterList;
    private ColorAdapter2 filterAdapter;
    private FrameLayout filterContainer;
    private RecyclerView filterTypeList;
    private DownloadItemAdapter filterTypeAdapter;
    private LinearLayout adjustLayout;
    private TextView valueText;
    private SeekBar seekBar;

    public StickerFilterPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.rootView = rootView;
        this.stickerView = stickerView;
        filterManager = new AdjustManager(activity);
        initViews();
        // onRefresh() must run after initViews(), because it calls refreshSelection and
        // refreshChecked on the adapters created there.
        onRefresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.filterPanelLayout, null);
        // 调整
        adjustLayout = rootView.findViewById(ResourceIds.filterSeekBarLayout);
        // Index 0 of the adjust layout must be the SeekBar and index 1 the value label, or these
        // casts fail.
        valueText = (TextView) adjustLayout.getChildAt(1);
        seekBar = (SeekBar) adjustLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Intensity changes on every step, but the sticker is only re-rendered when the
                // drag stops.
                currentFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.setStickerFilter(activity, (BitmapSticker) stickerView.getStickers().get(0), currentFilter, filterIndex);
            }
        });

        // 滤镜
        filterList = contentView.findViewById(ResourceIds.filterGroupRecycler);
        final int spacing = DimenUtils.dp2px(activity, 2.0F);
        filterList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        filterList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterAdapter = new ColorAdapter2(activity, filterManager, new ColorAdapter2.ColorSelectListener() {
            @Override
            public void selectColor(int pos) {
                // Picking a group applies nothing: it loads that group's filters, scrolls the item
                // list back to its start and swaps the group list out for it.
                filterTypeIndex = pos;
                filterTypeAdapter.setItems(filterManager.getFilters(filterTypeIndex));
                filterTypeList.scrollToPosition(0);
                AnimUtils.toggleViews(filterList, filterContainer);
            }

            @Override
            public void selectNone() {
                // Choosing no filter resets both the index and currentFilter to the manager
                // default and applies that at once.
                filterIndex = 0;
                currentFilter = filterManager.getDefaultFilter();
                stickerView.setStickerFilter(activity, (BitmapSticker) stickerView.getStickers().get(0), currentFilter, filterIndex);
            }

            @Override
            public int getSelectedIndex() {
                return filterIndex;
            }
        });
        filterList.setAdapter(filterAdapter);

        filterContainer = contentView.findViewById(ResourceIds.filterItemLayout);
        filterTypeList = contentView.findViewById(ResourceIds.filterItemRecycler);
        filterTypeList.addItemDecoration(new EdgeSpaceDecoration(spacing, true, false, spacing, spacing, DimenUtils.dp2px(activity, 56.0F)));
        filterTypeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        filterTypeAdapter = new DownloadItemAdapter(activity, filterManager, new DownloadItemAdapter.SelectionListener() {
            @Override
            public void selectItem(Filter filter) {
                currentFilter = filter;
                // Every newly picked filter starts at full intensity 100, whatever it held before,
                // and the bar and label are synced to it before it is applied.
                currentFilter.setIntensity(100);
                // Runs after currentFilter is assigned, so the visibility check compares the new
                // filter with the default.
                setAdjustVisible(true);
                seekBar.setProgress(currentFilter.getIntensity());
                valueText.setText(String.valueOf(currentFilter.getIntensity()));
                stickerView.setStickerFilter(activity, (BitmapSticker) stickerView.getStickers().get(0), currentFilter, filterIndex);
            }

            @Override
            public void deselectItem(int pos) {
                // Only records the position and redraws the group list's selection; nothing is
                // applied to the sticker here.
                filterIndex = pos;
                filterAdapter.refreshSelection();
            }

            @Override
            public void clearSelection() {
                setAdjustVisible(true);
            }

            @Override
            public int getSelectedState() {
                return filterIndex;
            }

            @Override
            public Filter getSelectedItem() {
                return currentFilter;
            }

            @Override
            public int getSelectedPosition() {
                return filterTypeIndex;
            }
        });
        filterTypeList.setAdapter(filterTypeAdapter);

        contentView.findViewById(ResourceIds.filterItemBack).setOnClickListener(this);
    }

    public void setAdjustVisible(boolean show) {
        // The bar shows only for a non-default filter: a filter equal to getDefaultFilter keeps it
        // hidden even when show is true. currentFilter must not be null here.
        adjustLayout.setVisibility(show && !currentFilter.equals(filterManager.getDefaultFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Back first closes the item list and returns true to consume the event; with only the
        // group list open it returns false so the caller handles back.
        if (filterContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(this.filterList, this.filterContainer);
            // Returning to the groups hides the intensity bar.
            setAdjustVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        BitmapSticker sticker = (BitmapSticker) stickerView.getStickers().get(0);
        // A sticker without a filter maps to the manager default, which also keeps
        // setAdjustVisible's equals call off a null receiver.
        this.currentFilter = sticker.getFilter() == null ? filterManager.getDefaultFilter() : sticker.getFilter();
        filterIndex = sticker.getFilterIndex();
        filterAdapter.refreshSelection();
        filterTypeAdapter.refreshChecked();
        // After a refresh the bar starts hidden, whatever filter the sticker carries.
        setAdjustVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The back button in the item list reuses onBackPressed, so it only acts while that list
        // is visible.
        onBackPressed();
    }
}
