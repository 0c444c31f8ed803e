/*
 * Runs the adjust panel for the selected bitmap sticker: a horizontal list of adjust items plus a
 * seek bar with a value label. Picking an item, or finishing a drag, calls setStickerAdjust with
 * the current sticker and the selected filter. Progress changes during a drag only update the
 * filter and the label. setPanelShown(true) reloads the selection from the current sticker, and
 * setSeekBarVisible keeps the bar hidden for items that are not AdjustableFilter.
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DimenUtils;

import app.res.ResourceIds;
import photoeditor.adapter.TemplateAdapter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

public class StickerAdjustPanel implements View.OnClickListener {
    private StickerView stickerView;
    private ViewGroup panelContainer;
    private LinearLayout seekBarContainer;
    private TextView valueText;
    private SeekBar filterSeekBar;
    private RecyclerView filterRecycler;
    private TemplateAdapter filterAdapter;
    private List<Filter> filterList;
    /**
     * Starts as item 0. It is replaced by list picks, or by the sticker's adjust filter when the
     * panel is shown.
     */
    private Filter selectedFilter;
    private CollageActivity activity;

    public StickerAdjustPanel(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        this.filterList = RatioUtils.createAdjustItems(activity);
        this.selectedFilter = filterList.get(0);
        panelContainer = activity.findViewById(ResourceIds.stickerAdjustLayout);
        // Consume touches so they do not reach the views below the panel
        panelContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelContainer.findViewById(ResourceIds.stickerAdjustClose).setOnClickListener(this);
        seekBarContainer = activity.findViewById(ResourceIds.adjustSeekBarLayout);
        // Assumes the container holds the seek bar at child 0 and the label at child 1. Reordering
        // the layout breaks these casts.
        valueText = (TextView) seekBarContainer.getChildAt(1);
        filterSeekBar = (SeekBar) seekBarContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Applying only when the drag ends re-renders the sticker once per gesture instead
                // of on every progress step.
                stickerView.setStickerAdjust(activity, stickerView.getCurrentBitmapSticker(), selectedFilter);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Non-adjustable items ignore progress changes and leave the label as it was.
                if (selectedFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) selectedFilter).setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });
        int itemWidth = DimenUtils.dp2px(activity, 2);
        filterRecycler = activity.findViewById(ResourceIds.adjustRecycler);
        SpaceItemDecoration spaceItemDecoration = new SpaceItemDecoration(itemWidth, true, false, itemWidth, itemWidth);
        filterRecycler.addItemDecoration(spaceItemDecoration);
        filterRecycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        filterAdapter = new TemplateAdapter(activity, filterList, new TemplateAdapter.TemplateListener() {
            @Override
            public void onItemSelected(int pos, Filter filter) {
                selectedFilter = filter;
                // Position 0 is the item without an adjustable value
                if (pos != 0) {
                    // Every other position is cast to AdjustableFilter, so the list must hold only
                    // adjustable items after index 0. Picking an item again resets it to its
                    // default progress and discards the earlier value.
                    int value = ((AdjustableFilter) selectedFilter).getDefaultProgress();
                    ((AdjustableFilter) selectedFilter).setProgress(value);
                    filterSeekBar.setProgress(((AdjustableFilter) selectedFilter).getDefaultProgress());
                    valueText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getDefaultProgress()));
                }
                // Also runs for position 0, so picking the first item updates the sticker too.
                stickerView.setStickerAdjust(activity, stickerView.getCurrentBitmapSticker(), selectedFilter);
                // For position 0 the bar stays invisible, because setSeekBarVisible also checks
                // the filter type.
                setSeekBarVisible(true);
            }

            @Override
            public Filter getSelectedItem() {
                return selectedFilter;
            }
        });
        filterRecycler.setAdapter(filterAdapter);
    }

    public boolean isPanelShown() {
        return panelContainer != null && panelContainer.isShown();
    }

    public void setPanelShown(boolean shown) {
        if (shown) {
            panelContainer.setVisibility(View.VISIBLE);
            // A current bitmap sticker is required here, since getAdjustFilter is called on it
            // without a null check.
            BitmapSticker currentSticker = stickerView.getCurrentBitmapSticker();
            // A sticker without an adjust filter maps to item 0, so the panel reopens with the
            // first item selected.
            selectedFilter = currentSticker.getAdjustFilter() == null ? filterList.get(0) : currentSticker.getAdjustFilter();
            // Called after selectedFilter changes, so the list redraws its highlight for the new
            // selection.
            filterAdapter.refreshSelection();
            // The label and bar take the stored progress of the selected filter. For a
            // non-adjustable filter they keep their last values, which setSeekBarVisible hides
            // anyway.
            if (selectedFilter instanceof AdjustableFilter) {
                valueText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getProgress()));
                filterSeekBar.setProgress(((AdjustableFilter) selectedFilter).getProgress());
            }
        } else {
            panelContainer.setVisibility(View.GONE);
        }
        setSeekBarVisible(shown);
    }

    public void setSeekBarVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space reserved in the layout while it is
        // hidden.
        seekBarContainer.setVisibility(visible && (selectedFilter instanceof AdjustableFilter) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
