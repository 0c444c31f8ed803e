/*
 * Bottom adjust panel for collage photos: a horizontal list of adjust items, each holding its own
 * value, plus one seek bar and value label for the selected item. onRefresh() picks the
 * AdjustFilter to edit. It uses the selected photo's filter when a photo is selected and the
 * CollageView's otherwise, building a new filter from fresh items when that target has none.
 * Moving the seek bar writes the value into the selected item and refreshes its list cell and the
 * label. The filter is handed to the CollageView only when a drag ends or reset is pressed.
 * selectedIndex, shared by the panel, adapter and holders, names the item the bar controls.
 */
package app.collage.panel2;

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

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部滤镜面板
 */
public class CollageFilterPanel extends BasePanel2 implements SeekBarListener {
    private CollageActivity activity;
    private CollageView collageView;
    private FilterAdapter adapter;
    /**
     * Items inside currentFilter, read by the same positions as the adapter's icon and title
     * lists.
     */
    private List<Filter> adjustItems;
    private LinearLayout optionLayout;
    private TextView valueText;
    private SeekBar filterSeekBar;
    private RecyclerView recyclerView;
    /**
     * Position of the item the seek bar edits. It starts at 0 and is kept across onRefresh(), so
     * each loaded filter must have more items than this index.
     */
    private int selectedIndex;
    private AdjustFilter currentFilter;

    public CollageFilterPanel(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        // Must run before onRefresh(), which uses the adapter, valueText and filterSeekBar.
        initViews();
        onRefresh();
    }

    /**
     * panel 初始化子view
     */
    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_adjust, null);

        /**
         * 标题view
         */
        optionLayout = activity.findViewById(ResourceIds.adjust_option_layout);
        // optionLayout is looked up in the activity's view hierarchy, not in contentView. Its
        // children are used by position: 0 is reset, 1 is the seek bar and 2 is the value label.
        optionLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
            // 重置按钮
            @Override
            public void onClick(View v) {
                // Reset moves the bar to the selected item's default progress and then hands the
                // filter to the collage view.
                Filter adjustItem = adjustItems.get(selectedIndex);
                int progress = AdjustValues.getDefaultProgress(adjustItem);
                filterSeekBar.setProgress(progress);
                collageView.setAdjustFilter(currentFilter);
            }
        });
        // 标题文字
        valueText = (TextView) optionLayout.getChildAt(2);
        // seekbar
        filterSeekBar = (SeekBar) optionLayout.getChildAt(1);
        filterSeekBar.setOnSeekBarChangeListener(this);

        // 滤镜item列表view
        recyclerView = contentView.findViewById(ResourceIds.adjust_recycler_view);
        // Item views keep a fixed size, so RecyclerView can skip relayout of the whole list when
        // items change.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new FilterAdapter();
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The filter is pushed to the collage view once per drag, on release, rather than on every
        // progress step.
        collageView.setAdjustFilter(currentFilter);
    }

    @Override
    public void onRefresh() {
        // Picks the filter to edit: the selected photo's own filter, or the CollageView's when no
        // photo is selected. In either case a missing filter is replaced by a new AdjustFilter
        // over freshly created items.
        CollagePhoto collagePhoto = collageView.getCurrentPhoto();
        if (collagePhoto == null) {
            if (collageView.getAdjustFilter() == null) {
                adjustItems = RatioUtils.createEffectItems(activity);
                // The cast requires createEffectItems to return an ArrayList; any other List type
                // throws ClassCastException here.
                currentFilter = new AdjustFilter((ArrayList<Filter>) adjustItems);
            } else {
                currentFilter = (AdjustFilter) collageView.getAdjustFilter();
                adjustItems = currentFilter.getFilters();
            }
        } else {
            if (collagePhoto.getAdjustFilter() == null) {
                adjustItems = RatioUtils.createEffectItems(activity);
                currentFilter = new AdjustFilter((ArrayList<Filter>) adjustItems);
            } else {
                currentFilter = (AdjustFilter) collagePhoto.getAdjustFilter();
                adjustItems = currentFilter.getFilters();
            }
        }
        // 刷新filterAdapter
        adapter.notifyDataSetChanged();
        // selectedIndex is not reset, so the bar and label show the same item position in the
        // newly loaded filter.
        Filter adjustItem = adjustItems.get(selectedIndex);
        int progress = AdjustValues.getProgress(adjustItem);
        boolean isDoubleOri = AdjustValues.isDoubleOri(adjustItem);
        // 刷新滤镜标题值value
        valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        // 刷新滤镜SeekBar值progress
        filterSeekBar.setDoubleOri(isDoubleOri);
        filterSeekBar.setProgress(progress);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        synchronized (this) {
            // Under the panel's lock, the item's value, its list cell and the label are updated
            // together for each progress step.
            Filter adjustItem = adjustItems.get(selectedIndex);
            AdjustValues.setProgress(adjustItem, progress);
            // 单独滤镜item 改变
            adapter.notifyItemChanged(selectedIndex);
            // 标题文字改变
            boolean isDoubleOri = AdjustValues.isDoubleOri(adjustItem);
            // The label uses the same formatting as the list rows, driven by the item's
            // isDoubleOri flag.
            valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
        }
    }

    /**
     * Shows or hides the whole option row (reset, bar, label); GONE also removes its space from
     * the layout.
     */
    public void setPanelVisible(boolean isVisible) {
        optionLayout.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 单排滤镜适配器
     */
    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        /**
         * Icon and title resource ids, indexed by the same positions as adjustItems.
         */
        private List<Integer> icons, titles;
        private int selectedColor, normalColor;

        public FilterAdapter() {
            icons = RatioUtils.getSubToolIds(false);
            titles = RatioUtils.getToolIds(false);
            selectedColor = ContextCompat.getColor(activity, ColorIds.selected_color);
            normalColor = ContextCompat.getColor(activity, ColorIds.normal_color);
        }

        private void refreshCheckState() {
            // The "check" payload makes onBindViewHolder recolor rows through updateSelection
            // without rebinding icons and titles.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Zero while adjustItems is null, which is the case when the constructor builds the
            // adapter before onRefresh() first loads items.
            return adjustItems == null ? 0 : adjustItems.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindData(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind; super routes it to the two-argument
            // onBindViewHolder and so to bindData.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_collage_adjust, parent, false));
        }
    }

    // 滤镜item
    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        /**
         * This valueText is the row's own label and hides the panel field of the same name inside
         * this class.
         */
        private TextView title, valueText;

        public FilterViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.adjust_item_icon);
            title = itemView.findViewById(ResourceIds.adjust_item_title);
            valueText = itemView.findViewById(ResourceIds.adjust_item_value);
            itemView.setOnClickListener(this);
        }

        private void bindData(int position) {
            icon.setImageResource(adapter.icons.get(position));
            title.setText(adapter.titles.get(position));
            updateSelection(position);
        }

        private void updateSelection(int position) {
            // The selected row is tinted with the selected color and every other row with the
            // normal color; SRC_IN recolors only the icon's opaque pixels.
            if (selectedIndex == position) {
                icon.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                title.setTextColor(adapter.selectedColor);
                valueText.setTextColor(adapter.selectedColor);
            } else {
                icon.setColorFilter(adapter.normalColor, PorterDuff.Mode.SRC_IN);
                title.setTextColor(adapter.normalColor);
                valueText.setTextColor(adapter.normalColor);
            }
            Filter adjustItem = adjustItems.get(position);
            boolean atDefault = AdjustValues.isDefault(adjustItem);
            // 未选中且为默认值时隐藏数值
            boolean hideValue = selectedIndex != position && atDefault;
            valueText.setVisibility(hideValue ? View.INVISIBLE : View.VISIBLE);
            if (!hideValue) {
                int progress = AdjustValues.getProgress(adjustItem);
                boolean isDoubleOri = AdjustValues.isDoubleOri(adjustItem);
                valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
            }
        }

        @Override
        public void onClick(View v) {
            // The tapped row becomes the selection, and every row is recolored through the check
            // payload.
            int adapterPosition = getAdapterPosition();
            selectedIndex = adapterPosition;
            adapter.refreshCheckState();
            Filter adjustItem = adjustItems.get(adapterPosition);
            int progress = AdjustValues.getProgress(adjustItem);
            boolean isDoubleOri = AdjustValues.isDoubleOri(adjustItem);
            // Inside the holder, valueText is the row's own label, so this sets the tapped row's
            // text and not the panel's label.
            valueText.setText(AdjustValues.formatProgress(progress, isDoubleOri));
            // SeekBar值
            filterSeekBar.setDoubleOri(isDoubleOri);
            filterSeekBar.setProgress(progress);

            // Hue and color temperature items get a gradient track and type 1; every other item
            // gets type 0 and returns early.
            if (adjustItem instanceof HueAdjustItem) {
                filterSeekBar.setGradientColor(filterSeekBar.getHueColors());
            } else if (adjustItem instanceof ColorTemperatureAdjustItem) {
                //色温
                filterSeekBar.setGradientColor(filterSeekBar.getColorTemperatureColors());
            } else {
                filterSeekBar.setType(0);
                return;
            }
            filterSeekBar.setType(1);
        }
    }
}
