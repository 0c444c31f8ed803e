/*
 * Drives an adjustment panel: a horizontal list of adjustment filters, plus one seek bar and value
 * text that edit whichever filter is selected. refresh takes the filter set from the collage
 * view's current photo, or from the collage view itself when no photo is current. When that source
 * has none, it builds a default set and wraps it in a new AdjustFilter. Dragging the seek bar
 * writes progress into the selected filter and redraws its list item, but the AdjustFilter reaches
 * the collage view only when the drag ends or the first control child is clicked. selectedIndex is
 * shared by the seek bar callbacks, the adapter and every view holder.
 */
package app.template.panel;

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

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.collage.CollageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the seek bar's listener, so progress changes from the shared control land in
 * onProgressChanged below.
 */
public class FilterPanel extends BasePanel2 implements SeekBarListener {
    private TemplateActivity activity;
    private CollageView templateView;
    private TextView valueText;
    private SeekBar seekBar;
    private LinearLayout controlLayout;
    /**
     * Filter set currently edited; null until the first refresh, which the adapter guards against
     * in getItemCount.
     */
    private List<Filter> filters;
    private RecyclerView filterList;
    private FilterAdapter filterAdapter;
    /**
     * Position in filters of the selected item; starts at 0 and is not reset by refresh, so a
     * reload keeps the same position selected.
     */
    private int selectedIndex;
    private AdjustFilter adjustFilter;

    /**
     * initViews must run before refresh, because refresh reads filterAdapter, valueText and
     * seekBar, which initViews creates.
     */
    public FilterPanel(TemplateActivity activity, CollageView templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        initViews();
        refresh();
    }

    private void initViews() {
        // contentView is inherited from BasePanel2 and holds the inflated panel; the filter list
        // is looked up inside it further down.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleAdjustPanel, null);

        // The controls come from the activity's view tree and are read by child position: 0 is
        // clickable, 1 is the seek bar, 2 is the value text. Reordering the layout breaks the
        // casts below.
        controlLayout = activity.findViewById(ResourceIds.filterControls);
        controlLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-syncs the seek bar with the progress stored in the selected filter, then
                // hands the whole AdjustFilter to the collage view.
                Filter filter = filters.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getProgress(filter));
                templateView.setAdjustFilter(adjustFilter);
            }
        });
        valueText = (TextView) controlLayout.getChildAt(2);
        seekBar = (SeekBar) controlLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        filterList = contentView.findViewById(ResourceIds.filterList);
        // Item rebinds never change the list's own size, so RecyclerView can skip relayout of its
        // parent.
        filterList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(linearLayoutManager);
        filterAdapter = new FilterAdapter();
        filterList.setAdapter(filterAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Hands the AdjustFilter to the collage view once per drag, when the finger lifts, rather
        // than on every progress step.
        templateView.setAdjustFilter(adjustFilter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        synchronized (this) {
            Filter filter = filters.get(selectedIndex);
            // The progress is stored before the item is notified, so the rebind reads the new
            // value. With no payload, notifyItemChanged takes the full bind path through bindIcon.
            AdjustValues.setProgress(filter, progress);
            filterAdapter.notifyItemChanged(selectedIndex);

            // Uses the same progress and isDoubleOri pair as the list item's label, so the panel
            // text and the item text always match.
            boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
            valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        }
    }

    /**
     * icons and labels come from RatioUtils and are indexed by the same positions as filters, so
     * both lists must be at least as long as filters.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private List<Integer> icons = RatioUtils.getSubToolIds(false);
        private List<Integer> labels = RatioUtils.getToolIds(false);
        private int selectedColor;
        private int normalColor;

        public FilterAdapter() {
            selectedColor = ContextCompat.getColor(activity, ColorIds.selectedColor);
            normalColor = ContextCompat.getColor(activity, ColorIds.normalColor);
        }

        private void refreshSelection() {
            // Passing the CheckState payload routes every item through the partial bind, which
            // recolors and updates the value without reloading icon and title.
            notifyItemRangeChanged(0, getItemCount(), FilterViewHolder.CheckState);
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindIcon(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind, and super forwards to the two-argument
            // overload, which calls bindIcon. Any payload, whatever its content, only reruns
            // bindState.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.bindState(position);
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemAdjust, parent, false));
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;
        private TextView valueLabel;
        /**
         * Payload marker for refreshSelection; bindState ignores its value and only its presence
         * matters.
         */
        public static final String CheckState = "check";

        public FilterViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.filterIcon);
            label = itemView.findViewById(ResourceIds.filterTitle);
            valueLabel = itemView.findViewById(ResourceIds.filterValue);
            itemView.setOnClickListener(this);
        }

        private void bindIcon(int position) {
            icon.setImageResource(filterAdapter.icons.get(position));
            label.setText(filterAdapter.labels.get(position));
            bindState(position);
        }

        /**
         * Tints the selected item with selectedColor (SRC_IN recolors the icon's opaque pixels)
         * and every other item with normalColor. The value label is then hidden (INVISIBLE keeps
         * its space) for items that are not selected and whose filter differs from its default.
         * Example with selectedIndex 2: a changed item 0 shows no value, an untouched item 1 shows
         * its value, and item 2 shows its value whatever its state.
         */
        private void bindState(int position) {
            if (selectedIndex == position) {
                icon.setColorFilter(filterAdapter.selectedColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(filterAdapter.selectedColor);
                valueLabel.setTextColor(filterAdapter.selectedColor);
            } else {
                icon.setColorFilter(filterAdapter.normalColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(filterAdapter.normalColor);
                valueLabel.setTextColor(filterAdapter.normalColor);
            }

            Filter filter = filters.get(position);
            boolean state = !AdjustValues.isDefault(filter);
            boolean isMode = selectedIndex != position && state;
            valueLabel.setVisibility(isMode ? View.INVISIBLE : View.VISIBLE);
            if (!isMode) {
                int progress = AdjustValues.getProgress(filter);
                boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
                valueLabel.setText(AdjustValues.formatProgress(progress, isDoubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            // The new selectedIndex is set before refreshSelection, so the full-range rebind moves
            // the highlight away from the previous item in the same pass.
            int position = getAdapterPosition();
            selectedIndex = position;
            filterAdapter.refreshSelection();

            Filter filter = filters.get(position);
            int progress = AdjustValues.getProgress(filter);
            boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
            valueLabel.setText(AdjustValues.formatProgress(progress, isDoubleOri));

            // Configures the shared seek bar for the clicked filter in the same order as refresh,
            // the mode before the progress.
            seekBar.setDoubleOri(isDoubleOri);
            seekBar.setProgress(progress);

            // Hue and color temperature get a gradient track and type 1; every other filter uses
            // type 0.
            if (filter instanceof HueAdjustItem) {
                seekBar.setGradientColor(seekBar.getHueColors());
                seekBar.setType(1);
            } else if (filter instanceof ColorTemperatureAdjustItem) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                seekBar.setType(1);
            } else {
                seekBar.setType(0);
            }
        }
    }

    @Override
    public void refresh() {
        CollagePhoto photo = templateView.getCurrentPhoto();
        if (photo == null) {
            if (templateView.getAdjustFilter() != null) {
                adjustFilter = (AdjustFilter) templateView.getAdjustFilter();
                filters = adjustFilter.getFilters();
            } else {
                filters = RatioUtils.createEffectItems(activity);
                // The raw cast requires createEffectItems to return an ArrayList at runtime, or it
                // throws ClassCastException.
                adjustFilter = new AdjustFilter((ArrayList) filters);
            }
        } else {
            if (photo.getAdjustFilter() != null) {
                adjustFilter = (AdjustFilter) photo.getAdjustFilter();
                filters = adjustFilter.getFilters();
            } else {
                filters = RatioUtils.createEffectItems(activity);
                adjustFilter = new AdjustFilter((ArrayList) filters);
            }
        }
        filterAdapter.notifyDataSetChanged();


        // Reads the filter at the kept selectedIndex, so the seek bar and value text show the same
        // position in the newly loaded set.
        Filter filter = filters.get(selectedIndex);
        int progress = AdjustValues.getProgress(filter);
        boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
        valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        seekBar.setDoubleOri(isDoubleOri);
        seekBar.setProgress(progress);
    }

    public void setPanelVisible(boolean visible) {
        // GONE removes the controls from layout entirely, rather than only hiding them.
        controlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
