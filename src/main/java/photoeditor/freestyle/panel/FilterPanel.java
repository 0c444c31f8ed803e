/*
 * Shows a horizontal list of adjustment items with a seek bar that edits the selected one, and
 * hands the resulting adjust filter to the freestyle view. onRefresh takes the filter list from
 * the current photo, else from the view, else builds a fresh set, and then syncs the seek bar and
 * value label to the selected item. Tapping a row changes selectedIndex, repaints the selection
 * through a payload-only rebind and reloads the seek bar. Dragging writes progress into that item,
 * but the filter reaches the view only when a drag ends or the reset control is tapped.
 */
package photoeditor.freestyle.panel;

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

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.util.AdjustValues;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.ArrayList;
import java.util.List;

public class FilterPanel extends BasePanel2 implements SeekBarListener {

    private LinearLayout controlLayout;
    private TextView valueText;
    private SeekBar seekBar;

    /**
     * Filter handed to the FreeStyleView; filters is either read from it or passed into its
     * constructor, so item progress edits act on its contents.
     */
    private AdjustFilter filter;
    private List<Filter> filters;

    /**
     * Position in filters of the item the seek bar edits; starts at 0, is shared with the adapter
     * and view holders, and onRefresh keeps it, so filters.get there needs it in range for
     * whichever list is loaded.
     */
    private int selectedIndex;

    private FreeStyleView freeStyleView;
    private FreestyleActivity activity;

    private RecyclerView filterList;
    private FilterAdapter adapter;

    public FilterPanel(final FreestyleActivity activity, final FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        // initViews must run first, because onRefresh writes to valueText, seekBar and adapter,
        // which are created there.
        initViews();
        onRefresh();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Only the end of a drag pushes the filter to the view; intermediate progress values just
        // update the item and the labels.
        this.freeStyleView.setAdjustFilter(this.filter);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
        // Reading selectedIndex and writing the item's progress happen under the panel's lock as
        // one step.
        synchronized (this) {
            Filter item = this.filters.get(this.selectedIndex);
            AdjustValues.setProgress(item, progress);
            // Rebinds only the edited row so its own value label shows the new number.
            this.adapter.notifyItemChanged(this.selectedIndex);
            boolean doubleOri = AdjustValues.isDoubleOri(item);
            this.valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
        }
    }

    private void initViews() {
        this.contentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleAdjustPanel, null);
        // Looked up in the activity's layout, not in contentView; its children are read by index:
        // reset control at 0, seek bar at 1, value text at 2.
        this.controlLayout = activity.findViewById(ResourceIds.filterControls);
        // first child resets the selected item to its default value
        this.controlLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Filter item = filters.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getDefaultProgress(item));
                // Pushed straight away, because a reset has no drag whose end would push it.
                freeStyleView.setAdjustFilter(filter);
            }
        });

        this.valueText = (TextView) this.controlLayout.getChildAt(2);
        this.seekBar = (SeekBar) this.controlLayout.getChildAt(1);
        this.seekBar.setOnSeekBarChangeListener(this);

        filterList = contentView.findViewById(ResourceIds.filterList);
        filterList.setHasFixedSize(true);
        // Horizontal and not reversed, so item 0 is at the left.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager);
        adapter = new FilterAdapter();
        filterList.setAdapter(adapter);
    }

    @Override
    public void onRefresh() {
        FreestylePhoto photo = this.freeStyleView.getCurrentPhoto();
        // With no current photo, the view's own adjust filter is reused if it has one; otherwise a
        // new filter is built over fresh items.
        if (photo == null) {
            if (this.freeStyleView.getAdjustFilter() != null) {
                this.filter = this.freeStyleView.getAdjustFilter();
                this.filters = this.filter.getFilters();
            } else {
                this.filters = RatioUtils.createEffectItems(this.activity);
                // The cast needs createEffectItems to return an ArrayList at runtime, or a
                // ClassCastException is thrown.
                this.filter = new AdjustFilter((ArrayList<Filter>) this.filters);
            }
        } else if (photo.getAdjustFilter() != null) {
            // A photo with its own filter edits that filter, so each photo keeps separate
            // adjustment values.
            this.filter = (AdjustFilter) photo.getAdjustFilter();
            this.filters = this.filter.getFilters();
        } else {
            this.filters = RatioUtils.createEffectItems(this.activity);
            this.filter = new AdjustFilter((ArrayList<Filter>) this.filters);
        }

        // Reloads every row, since the list object itself may have been replaced.
        adapter.notifyDataSetChanged();

        Filter item = this.filters.get(selectedIndex);
        int progress = AdjustValues.getProgress(item);
        boolean doubleOri = AdjustValues.isDoubleOri(item);
        valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
        // The two-sided mode is set before the progress, here and in onClick.
        seekBar.setDoubleOri(doubleOri);
        seekBar.setProgress(progress);
    }

    public void setControlsVisible(boolean visible) {
        this.controlLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Row count follows filters, while icons and labels come from fixed id lists read by the same
     * position, so those lists must be at least as long as filters.
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        private List<Integer> iconResIds;
        private List<Integer> labelResIds;
        private int normalColor;
        private int selectedColor;

        {
            this.iconResIds = RatioUtils.getSubToolIds(false);
            this.labelResIds = RatioUtils.getToolIds(false);
            this.selectedColor = ContextCompat.getColor(activity, ColorIds.selectedColor);
            this.normalColor = ContextCompat.getColor(activity, ColorIds.normalColor);
        }

        public FilterAdapter() {
        }

        private void refreshSelection() {
            // Rebinds every row with the payload "check", which the three-argument
            // onBindViewHolder routes to updateSelection, so only colours and value labels change.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // With no payload the superclass falls back to the two-argument onBindViewHolder,
            // which does a full bindItem.
            if(payloads.isEmpty()){
                super.onBindViewHolder(holder, position, payloads);
            }else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemAdjust, parent, false));
        }

    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView title;
        private ImageView icon;
        private TextView valueText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(ResourceIds.filterIcon);
            this.title = itemView.findViewById(ResourceIds.filterTitle);
            this.valueText = itemView.findViewById(ResourceIds.filterValue);
            itemView.setOnClickListener(this);
        }

        private void bindItem(int index) {
            this.icon.setImageResource(adapter.iconResIds.get(index));
            this.title.setText(adapter.labelResIds.get(index));
            updateSelection(index);
        }

        private void updateSelection(int index) {
            // The selected row tints its icon (SRC_IN keeps the icon's shape) plus its title and
            // value in selectedColor; other rows use normalColor.
            if (selectedIndex == index) {
                this.icon.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                this.title.setTextColor(adapter.selectedColor);
                this.valueText.setTextColor(adapter.selectedColor);
            } else {
                this.icon.setColorFilter(adapter.normalColor, PorterDuff.Mode.SRC_IN);
                this.title.setTextColor(adapter.normalColor);
                this.valueText.setTextColor(adapter.normalColor);
            }

            Filter item = filters.get(index);
            boolean isDefault = AdjustValues.isDefault(item);
            // The value is hidden only for unselected items still at their default; the selected
            // item always shows its value. INVISIBLE keeps the label's space, so row width does
            // not jump.
            boolean gone = selectedIndex != index && isDefault;
            this.valueText.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
            if (!gone) {
                int progress = AdjustValues.getProgress(item);
                boolean doubleOri = AdjustValues.isDoubleOri(item);
                this.valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The new index is stored before refreshSelection, so each rebind compares rows
            // against the new selection.
            selectedIndex = adapterPosition;
            adapter.refreshSelection();
            Filter item = filters.get(adapterPosition);
            int progress = AdjustValues.getProgress(item);
            boolean doubleOri = AdjustValues.isDoubleOri(item);
            valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
            seekBar.setDoubleOri(doubleOri);
            seekBar.setProgress(progress);

            // Hue and colour-temperature items get a gradient track and type 1; every other item
            // gets type 0 and returns before the type-1 line.
            if (item instanceof HueAdjustItem) {
                seekBar.setGradientColor(seekBar.getHueColors());
            } else if (item instanceof ColorTemperatureAdjustItem) {
                seekBar.setGradientColor(seekBar.getColorTemperatureColors());
            } else {
                seekBar.setType(0);
                return;
            }
            seekBar.setType(1);
        }
    }
}
