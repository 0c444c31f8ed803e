/*
 * Sticker filter page with two levels: a list of filter groups and, once a group is picked, a list
 * of that group's filters. An intensity seek bar is taken from the activity layout rather than
 * from this page's inflated view. Selections and finished drags call setStickerFilter with the
 * current sticker, the selected filter and selectedIndex. selectedFilter stays null until refresh
 * or a selection sets it. hideOverlay and the item list's back button both return from the item
 * list to the group list.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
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
import photoeditor.adapter.ColorAdapter2;
import photoeditor.adapter.DownloadItemAdapter;
import app.photo.editor.model.filter.base.Filter;
import photoeditor.model.adjust.manager.AdjustManager;

public class StickerFilterPanel extends BasePanel2 implements View.OnClickListener {
    private LinearLayout seekBarContainer;
    private TextView valueText;
    private SeekBar filterSeekBar;
    private RecyclerView filterRecycler;
    private ColorAdapter2 filterAdapter;
    private FrameLayout subPanelContainer;
    private RecyclerView itemRecycler;
    private DownloadItemAdapter itemAdapter;
    /**
     * Supplies the default filter and each group's filters, and both adapters read from it.
     */
    private AdjustManager filterSource;
    private Filter selectedFilter;
    /**
     * Passed with the filter to setStickerFilter and read back from the sticker's filter index in
     * refresh. selectNone sets it to 0 and deselectItem sets it to a position.
     */
    private int selectedIndex;
    /**
     * The group whose filters the item list currently holds. The item adapter reads it through
     * getSelectedPosition.
     */
    private int categoryIndex;
    private StickerView stickerView;
    private CollageActivity activity;

    public StickerFilterPanel(CollageActivity activity, StickerView stickerView) {
        super(activity);
        this.activity = activity;
        this.stickerView = stickerView;
        this.filterSource = new AdjustManager(activity);
        initViews();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.filterPanelLayout, null);
        // Looked up through the activity rather than contentView, so the bar sits outside this
        // page's own view.
        seekBarContainer = activity.findViewById(ResourceIds.filterSeekBarLayout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        filterSeekBar = (SeekBar) seekBarContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stickerView.setStickerFilter(activity, stickerView.getCurrentBitmapSticker(), selectedFilter, selectedIndex);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Only user drags write intensity. A programmatic setProgress from updateSeekBar
                // updates just the label, so showing the bar never changes the filter.
                if (fromUser) {
                    selectedFilter.setIntensity(progress);
                }
            }
        });
        filterRecycler = contentView.findViewById(ResourceIds.filterGroupRecycler);
        int spaceWidth = DimenUtils.dp2px(activity, 2);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(spaceWidth, true, false, spaceWidth, spaceWidth);
        filterRecycler.addItemDecoration(spaceItemDecoration);
        filterRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new ColorAdapter2(activity, filterSource, new ColorAdapter2.ColorSelectListener() {
            @Override
            public int getSelectedIndex() {
                return selectedIndex;
            }

            @Override
            public void selectNone() {
                // Choosing none resets both the index and the filter to their defaults and updates
                // the sticker at once.
                selectedIndex = 0;
                selectedFilter = filterSource.getDefaultFilter();
                stickerView.setStickerFilter(activity, stickerView.getCurrentBitmapSticker(), selectedFilter, selectedIndex);
            }

            @Override
            public void selectColor(int category) {
                categoryIndex = category;
                // The item list is refilled and scrolled to its start before it is revealed, so it
                // does not keep the previous group's scroll position.
                itemAdapter.setItems(filterSource.getFilters(categoryIndex));
                itemRecycler.scrollToPosition(0);
                // Swap the group list for the item list of the chosen group
                AnimUtils.toggleViews(filterRecycler, subPanelContainer);
            }
        });
        filterRecycler.setAdapter(filterAdapter);
        subPanelContainer = contentView.findViewById(ResourceIds.filterItemLayout);
        itemRecycler = contentView.findViewById(ResourceIds.filterItemRecycler);
        EdgeSpaceDecoration edgeSpaceDecoration = new EdgeSpaceDecoration(spaceWidth, true, false, spaceWidth, spaceWidth, DimenUtils.dp2px(activity, 56));
        itemRecycler.addItemDecoration(edgeSpaceDecoration);
        itemRecycler.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        itemAdapter = new DownloadItemAdapter(activity, filterSource, new DownloadItemAdapter.SelectionListener() {
            @Override
            public int getSelectedState() {
                return selectedIndex;
            }

            @Override
            public Filter getSelectedItem() {
                return selectedFilter;
            }

            @Override
            public int getSelectedPosition() {
                return categoryIndex;
            }

            @Override
            public void selectItem(Filter filter) {
                selectedFilter = filter;
                // A newly picked filter starts at intensity 100, which updateSeekBar then shows on
                // the bar. Example: picking a filter shows the bar at 100. Dragging to 40 sets
                // intensity 40, and releasing applies it to the sticker.
                selectedFilter.setIntensity(100);
                updateSeekBar(true);
                stickerView.setStickerFilter(activity, stickerView.getCurrentBitmapSticker(), selectedFilter, selectedIndex);
            }

            @Override
            public void deselectItem(int position) {
                // Stores the position and refreshes the group list, which reads it back through
                // getSelectedIndex.
                selectedIndex = position;
                filterAdapter.refreshSelection();
            }

            @Override
            public void clearSelection() {
                updateSeekBar(true);
            }
        });
        itemRecycler.setAdapter(itemAdapter);
        contentView.findViewById(ResourceIds.filterItemBack).setOnClickListener(this);
    }

    public void updateSeekBar(boolean visible) {
        // selectedFilter is read only when visible is true, so calls with false work even before
        // refresh has run. The bar stays hidden while the default filter is selected.
        if (visible && !selectedFilter.equals(filterSource.getDefaultFilter())) {
            seekBarContainer.setVisibility(View.VISIBLE);
            filterSeekBar.setProgress(selectedFilter.getIntensity());
        } else {
            seekBarContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public boolean hideOverlay() {
        // toggleViews switches between the two lists, so it is called only while the item list is
        // open. Returns true when a back press was used.
        if (subPanelContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(filterRecycler, subPanelContainer);
            updateSeekBar(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
        // A sticker without a filter maps to the default filter, which keeps the seek bar hidden
        // in updateSeekBar.
        selectedFilter = currentSticker.getFilter() == null ? filterSource.getDefaultFilter() : currentSticker.getFilter();
        selectedIndex = currentSticker.getFilterIndex();
        // Both adapters are refreshed after the fields change, so they redraw against the
        // sticker's current selection.
        filterAdapter.refreshSelection();
        itemAdapter.refreshChecked();
    }

    @Override
    public void onClick(View v) {
        hideOverlay();
    }
}
