/*
 * Drives a row of photo adjustment items, each with an icon, a title and a value, together with a
 * toolbar that holds a reset button, a seek bar and a value label. `onRefresh` picks the
 * `AdjustFilter` to edit: the current photo's own filter, the view-wide filter, or a freshly built
 * set. The seek bar then writes progress into the selected item while dragging. The filter is
 * handed to `StitchView` only when the drag ends or the reset button is tapped. `selectedIndex` is
 * shared state that indexes the filter list, the icon list and the title list alike.
 */
package editor.stitch.panel;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.filter.adjust.util.AdjustValues;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.stitch.StitchView;

import java.util.ArrayList;
import java.util.List;

public class FilterPanel extends BasePanel2 implements SeekBarListener {

    private StitchActivity activity;
    private StitchView stitchView;
    private TextView valueText;
    private List<Filter> filters;
    private RecyclerView filterList;
    /**
     * Position of the chosen item in `filters`. It is kept across `onRefresh`, so the same
     * adjustment stays selected when the source photo changes.
     */
    private int selectedIndex;
    private FilterAdapter adapter;
    /**
     * Wrapper around `filters` that is applied to `StitchView`. Editing items through
     * `AdjustValues` changes what this filter holds.
     */
    private AdjustFilter filter;
    private SeekBar seekBar;
    private LinearLayout toolbar;

    public FilterPanel(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.activity = activity;
        this.stitchView = stitchView;
        // `initViews` must run first, because `onRefresh` uses `adapter`, `valueText` and
        // `seekBar`.
        initViews();
        onRefresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.adjustPanel, null);
        // The toolbar lives in the activity layout, and its children are read by position: 0 is
        // the reset button, 1 is the seek bar and 2 is the value text.
        toolbar = activity.findViewById(ResourceIds.adjustBar);
        // First child resets the selected item to its default value.
        toolbar.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter i = filters.get(selectedIndex);
                // Resets only the selected item, by moving the seek bar to that item's default.
                // The filter is then re-applied so the view reflects the reset.
                seekBar.setProgress(AdjustValues.getDefaultProgress(i));
                stitchView.setAdjustFilter(filter);
            }
        });
        valueText = (TextView) toolbar.getChildAt(2);
        seekBar = (SeekBar) toolbar.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        filterList = contentView.findViewById(ResourceIds.adjustRecycler);
        filterList.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(llm);
        adapter = new FilterAdapter();
        filterList.setAdapter(adapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {
        // Applying on release instead of on every step means `StitchView` receives the filter once
        // per drag.
        stitchView.setAdjustFilter(filter);
    }

    @Override
    public void onRefresh() {
        // With no current photo the view-wide filter is edited. Otherwise the photo's own filter
        // is edited. In either case a missing filter is replaced by a new item set from
        // `RatioUtils`.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            if (stitchView.getAdjustFilter() != null) {
                filter = stitchView.getAdjustFilter();
                filters = filter.getFilters();
            } else {
                filters = RatioUtils.createEffectItems(activity);
                // A newly built filter is not given to `StitchView` here. It reaches the view on
                // the next drag release or reset.
                filter = new AdjustFilter((ArrayList<Filter>) filters);
            }
        } else {
            if (photo.getAdjustFilter() != null) {
                filter = (AdjustFilter) photo.getAdjustFilter();
                filters = filter.getFilters();
            } else {
                filters = RatioUtils.createEffectItems(activity);
                filter = new AdjustFilter((ArrayList<Filter>) filters);
            }
        }

        // The list is redrawn before the toolbar is synced, since `filters` may now be a different
        // list.
        adapter.notifyDataSetChanged();
        // Reuses the previous `selectedIndex`, so the new list must have at least that many items.
        Filter i = filters.get(selectedIndex);
        int progress = AdjustValues.getProgress(i);
        boolean doubleSide = AdjustValues.isDoubleOri(i);
        valueText.setText(AdjustValues.formatProgress(progress, doubleSide));
        // The bar's double-sided mode is set before its progress, so the value is shown against
        // the right scale.
        seekBar.setDoubleOri(doubleSide);
        seekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        synchronized (this) {
            Filter i = filters.get(selectedIndex);
            // Writes the progress into the selected item, then fully rebinds only that row so its
            // value label updates.
            AdjustValues.setProgress(i, progress);
            adapter.notifyItemChanged(selectedIndex);
            boolean doSide = AdjustValues.isDoubleOri(i);
            // The value text uses the same double-sided formatting as the row labels.
            valueText.setText(AdjustValues.formatProgress(progress, doSide));
        }
    }

    /**
     * Lets the owner show or hide the shared activity toolbar, for example when another tool takes
     * the screen.
     */
    public void setToolbarVisible(boolean visible) {
        toolbar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView icon;
        private TextView title;
        private TextView valueLabel;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(ResourceIds.itemIcon);
            this.title = itemView.findViewById(ResourceIds.itemTitle);
            this.valueLabel = itemView.findViewById(ResourceIds.itemValue);
            itemView.setOnClickListener(this);
        }

        private void bind(int position) {
            // Icons and titles are indexed by the same position as `filters`, so those lists must
            // be at least as long as `filters`.
            icon.setImageResource(adapter.icons.get(position));
            title.setText(adapter.titles.get(position));
            updateState(position);
        }

        private void updateState(int position) {
            if (selectedIndex == position) {
                icon.setColorFilter(adapter.activeColor, PorterDuff.Mode.SRC_IN);
                title.setTextColor(adapter.activeColor);
                valueLabel.setTextColor(adapter.activeColor);
            } else {
                icon.setColorFilter(adapter.inactiveColor, PorterDuff.Mode.SRC_IN);
                title.setTextColor(adapter.inactiveColor);
                valueLabel.setTextColor(adapter.inactiveColor);
            }
            Filter filter = filters.get(position);
            // An item is at its default when `AdjustValues` reports no change from its starting
            // value.
            boolean atDefault = AdjustValues.isDefault(filter);
            // Unselected items left at their default value show no number.
            boolean hideValue = selectedIndex != position && atDefault;
            // `INVISIBLE` rather than `GONE` keeps the row height steady. For example, with item 2
            // selected, an untouched item 0 hides its number while item 2 still shows its own.
            valueLabel.setVisibility(hideValue ? View.INVISIBLE : View.VISIBLE);
            if (!hideValue) {
                int value = AdjustValues.getProgress(filter);
                boolean doubleSide = AdjustValues.isDoubleOri(filter);
                valueLabel.setText(AdjustValues.formatProgress(value, doubleSide));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Selection is stored first, so `refreshChecks` recolours the old row and the new one.
            selectedIndex = position;
            adapter.refreshChecks();
            Filter filter = filters.get(position);
            int progress = AdjustValues.getProgress(filter);
            boolean doubleSide = AdjustValues.isDoubleOri(filter);
            // The label of the tapped row is set right away, since it now shows even when the item
            // is at its default.
            valueLabel.setText(AdjustValues.formatProgress(progress, doubleSide));
            seekBar.setDoubleOri(doubleSide);
            seekBar.setProgress(progress);
            // Hue and colour temperature get a gradient track of type 1 and return early.
            if (filter instanceof HueAdjustItem) {
                seekBar.setGradientColor(seekBar.getHueColors());
                seekBar.setType(1);
                return;
            }

            if (filter instanceof ColorTemperatureAdjustItem) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                seekBar.setType(1);
                return;
            }
            // Every other adjustment uses the plain track of type 0, which drops any gradient left
            // from a hue or temperature item.
            seekBar.setType(0);

        }
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {

        /**
         * Icon and title resource ids, in the same order as the items that `RatioUtils` creates.
         */
        private List<Integer> icons = RatioUtils.getSubToolIds(false);
        private List<Integer> titles = RatioUtils.getToolIds(false);

        private int activeColor = ContextCompat.getColor(activity, ColorIds.colorSelected);
        private int inactiveColor = ContextCompat.getColor(activity, ColorIds.colorUnselected);

        public FilterAdapter() {
        }

        private void refreshChecks() {
            // The "check" payload routes each row through `updateState`, which recolours the row
            // and resets its value label without reloading its icon or title.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // The list shows no items until onRefresh has set filters.
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // An empty payload means a full bind through `super`. Any payload limits the work to
            // `updateState`.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState(position);
            }

        }

        @Override
        public FilterPanel.FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterPanel.FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.adjustItem, parent, false));
        }
    }
}
