/*
 * Provides a slide-in panel that lists adjustment filters in a horizontal row and drives a
 * progress bar for the chosen filter. The chosen filter lives in selectedItem. show copies it from
 * the MultiFitListener host, or falls back to the first item, and a row tap replaces it and resets
 * its progress. Both a tap and the end of a drag hand the filter back to the host and ask the
 * activity to refresh the filter. The progress bar and its value label belong to the activity's
 * layout, so this panel only fills, shows and hides them.
 */
package app.photoeditor.multifit.panel;

import android.graphics.Color;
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
import app.res.DrawableIds;
import app.photoeditor.base.LayoutIds;
import app.res.ResourceIds;
import app.photoeditor.base.StringIds;
import app.photoeditor.base.filter.core.base.Filter;
import app.photoeditor.base.filter.core.group.adjust.AdjustableFilter;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.FilterSeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import java.util.List;

public class MultiFitFilterPanel implements SlidePanel, View.OnClickListener {
    private RecyclerView itemList;
    private FilterSeekBar filterSeekBar;
    private LinearLayout seekBarContainer;
    private TextView valueText;
    private MultiFitActivity activity;
    private View rootView;
    private List<Filter> items;
    private MultiFitListener multiFitHost;
    private Filter selectedItem;

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(activity, 152);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    /**
     * The bar container lives outside rootView, so it has to be hidden explicitly here or it would
     * stay on screen after the panel goes.
     */
    @Override
    public void hide() {
        activity.onFilterPanelHidden();
        setSeekBarVisible(false);
    }

    public MultiFitFilterPanel(MultiFitActivity activity, MultiFitListener multiFitHost) {
        this.activity = activity;
        this.multiFitHost = multiFitHost;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.multifit_filter_panel, null);
        rootView.findViewById(ResourceIds.filter_button).setOnClickListener(this);
        this.items = RatioUtils.createAdjustItems(this.activity);
        // The container is looked up in the activity rather than in rootView, and its children are
        // taken by position. Child 0 must be the FilterSeekBar and child 1 the value TextView.
        seekBarContainer = activity.findViewById(ResourceIds.filter_seekbar_layout);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        filterSeekBar = (FilterSeekBar) seekBarContainer.getChildAt(0);
        filterSeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartSeek(SeekBar seekBar) {
            }

            @Override
            public void onStopSeek(SeekBar seekBar) {
                multiFitHost.setFilter(selectedItem);
                activity.refreshFilter();
            }

            // During a drag, only the filter object and its label change. The host and the
            // rendered image are updated once, in onStopSeek, when the drag ends. A selection that
            // is not an AdjustableFilter ignores progress.
            @Override
            public void onSeekProgress(SeekBar seekBar, int progress, boolean fromUser) {
                if (selectedItem instanceof AdjustableFilter) {
                    AdjustableFilter filter = (AdjustableFilter) selectedItem;
                    filter.setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });

        final int spaceSize = DimenUtils.dp2px(this.activity, 2);
        this.itemList = (RecyclerView) rootView.findViewById(ResourceIds.filter_recycler);
        this.itemList.addItemDecoration(new SpaceItemDecoration(spaceSize, true, false, spaceSize, spaceSize));
        this.itemList.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.HORIZONTAL, false));
        this.adapter = new FilterAdapter();
        this.itemList.setAdapter(this.adapter);
    }

    public void setSeekBarVisible(boolean seekBarVisible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout. The bar appears only
        // when it is asked for and the selection is an AdjustableFilter.
        seekBarContainer.setVisibility(seekBarVisible && selectedItem instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }


    private FilterAdapter adapter;

    @Override
    public void onClick(View v) {
        activity.onFilterButtonClick();
    }

    @Override
    public void show() {
        // A null host filter means nothing has been chosen yet, so the first item is selected. The
        // bar and label are then synced to the selection's stored progress before the container is
        // shown.
        selectedItem = null == multiFitHost.getFilter() ? items.get(0) : multiFitHost.getFilter();
        adapter.refresh();
        if (selectedItem instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) selectedItem).getProgress()));
            filterSeekBar.setProgress(((AdjustableFilter) selectedItem).getProgress());
        }
        setSeekBarVisible(true);
    }


    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.multifit_filter_item, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // A payload, such as refresh's "check", redraws only the check mark. With no payload,
            // the base class routes to the two-argument bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bind(position);
        }


        private void refresh() {
            // Sends the "check" payload to every row so each one re-evaluates itself against
            // selectedItem.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Returns 0 while items is null, so the list is empty rather than indexing a missing
            // list.
            return null == items ? 0 : items.size();
        }


    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView nameText;
        private ImageView checkIcon;

        public FilterViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(ResourceIds.filter_item_icon);
            nameText = (TextView) itemView.findViewById(ResourceIds.filter_item_name);
            checkIcon = (ImageView) itemView.findViewById(ResourceIds.filter_item_check);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Row 0 always shows the "none" icon and name instead of its item's own resources,
            // although items.get(0) is still the object selected for that row.
            if (position == 0) {
                icon.setImageResource(DrawableIds.filter_none_icon);
                nameText.setText(StringIds.filter_none_name);
            } else {
                Filter filter = items.get(position);
                icon.setImageResource(filter.getIconRes());
                nameText.setText(filter.getNameRes());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Relies on show having set selectedItem before any row is bound, and equals decides
            // which row is checked. The "none" row's check has a transparent background and its
            // own drawable, while other rows get the colored background.
            if (selectedItem.equals(items.get(position))) {
                checkIcon.setVisibility(View.VISIBLE);
                if (position == 0) {
                    checkIcon.setBackgroundColor(Color.TRANSPARENT);
                    checkIcon.setImageResource(DrawableIds.filter_none_check);
                } else {
                    checkIcon.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.filter_check_background));
                    checkIcon.setImageResource(DrawableIds.filter_check);
                }
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected returns early, so its progress is not reset
            // to the default.
            int position = getAdapterPosition();
            if (selectedItem.equals(items.get(position))) {
                return;
            }
            selectedItem = items.get(position);
            adapter.refresh();
            // Any row after 0 is cast to AdjustableFilter and reset to its default progress, and
            // the bar and label are set to match before the host receives the filter.
            if (position != 0) {
                AdjustableFilter adjustableFilter = (AdjustableFilter) selectedItem;
                adjustableFilter.setProgress(adjustableFilter.getDefaultProgress());
                filterSeekBar.setProgress(adjustableFilter.getDefaultProgress());
                valueText.setText(String.valueOf(adjustableFilter.getDefaultProgress()));
            }
            multiFitHost.setFilter(selectedItem);
            activity.refreshFilter();
            setSeekBarVisible(true);

        }
    }
}
