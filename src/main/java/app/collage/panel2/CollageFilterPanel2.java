/*
 * Lets the user pick a color filter and its intensity for the current collage photo, or for the
 * whole collage when no photo is selected. A horizontal list of filter sets opens a second list
 * holding the filters of the tapped set. Tapping a filter applies it at intensity 100 through
 * collageView.setFilter. The intensity bar in the host activity changes that filter and pushes it
 * to the view when a drag ends. Both adapters and their holders share selectedFilter,
 * selectedPosition and selectedGroup, which refresh reloads from the view. A downloadable filter
 * has to finish downloading before it can be applied.
 */
package app.collage.panel2;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.group.ColorItem;
import photoeditor.model.adjust.manager.AdjustManager;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;

import java.util.List;

public class CollageFilterPanel2 extends BasePanel2 implements View.OnClickListener {

    private LinearLayout filterPanel;
    private TextView intensityText;
    private SeekBar intensitySeekBar;

    private RecyclerView filterSetList;
    private FilterSetAdapter filterSetAdapter;
    private FrameLayout filterItemContainer;
    private RecyclerView filterItemList;
    private FilterItemAdapter filterItemAdapter;

    /**
     * Index of the filter set that owns the applied filter; 0 is the "no filter" set. It is passed
     * to collageView.setFilter together with the filter.
     */
    private int selectedPosition;
    /**
     * Index of the set whose filters are listed in filterItemList. It differs from
     * selectedPosition while the user browses another set, and check marks are shown only when the
     * two match.
     */
    private int selectedGroup;
    /**
     * Set by refresh, which falls back to the default filter, so it is non-null once the
     * constructor returns; the seek bar listener and setFilterPanelVisible dereference it without
     * checks.
     */
    private Filter selectedFilter;

    private CollageActivity activity;
    private CollageView collageView;
    /**
     * Supplies the set list, each set's filters, filter names and the default filter.
     */
    private AdjustManager filterStore;

    public CollageFilterPanel2(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        this.filterStore = new AdjustManager(activity);
        initViews();
        // refresh has to run after initViews because it writes to the seek bar, the text and both
        // adapters.
        refresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collageFilterPanel, null);

        // The intensity layout is looked up in the host activity, not in contentView. Child 0 must
        // be the seek bar and child 1 its text, or the casts below fail.
        filterPanel = activity.findViewById(ResourceIds.filterSeekLayout);
        intensityText = (TextView) filterPanel.getChildAt(1);
        intensitySeekBar = (SeekBar) filterPanel.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensityText.setText(String.valueOf(progress));
                // The intensity is written into the filter on every change, but the collage is
                // only re-filtered in onStopTrackingTouch, so values set mid-drag are not drawn
                // until the finger lifts.
                selectedFilter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                collageView.setFilter(selectedFilter, selectedPosition);
            }
        });

        filterSetList = contentView.findViewById(ResourceIds.filterSetRecycler);
        int padding = DimenUtils.dp2px(activity, 2f);
        // The same 2dp padding, converted to pixels, spaces both horizontal lists.
        filterSetList.addItemDecoration(new SpaceItemDecoration(padding, true, false, padding, padding));
        filterSetList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        // This value is a placeholder until the constructor's refresh replaces it with the view's
        // own set position.
        selectedPosition = 0;
        filterSetAdapter = new FilterSetAdapter();
        filterSetList.setAdapter(filterSetAdapter);

        filterItemContainer = contentView.findViewById(ResourceIds.filterItemLayout);
        filterItemList = contentView.findViewById(ResourceIds.filterItemRecycler);
        filterItemList.addItemDecoration(new EdgeSpaceDecoration(padding, true, false, padding,
                padding, DimenUtils.dp2px(activity, 56f)));
        filterItemList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        filterItemAdapter = new FilterItemAdapter();
        filterItemList.setAdapter(filterItemAdapter);

        // The back button in the item list goes through onClick to onBackPressed, so it behaves
        // like the system back key.
        contentView.findViewById(ResourceIds.filterItemBack).setOnClickListener(this);
    }

    public void setFilterPanelVisible(boolean show) {
        // The intensity bar is hidden while the original (unfiltered) image is selected
        filterPanel.setVisibility(show && !this.selectedFilter.equals(filterStore.getDefaultFilter())
                ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed only while the item list is showing: the set list returns and the bar
        // is hidden. Otherwise false lets the caller handle back.
        if (filterItemContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(filterSetList, filterItemContainer);
            setFilterPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        CollagePhoto photo = collageView.getCurrentPhoto();
        // With no photo selected the panel edits the collage-wide filter; in both branches a
        // missing filter falls back to the default filter.
        if (photo == null) {
            selectedFilter = collageView.getFilter() == null ? filterStore.getDefaultFilter() : collageView.getFilter();
            selectedPosition = collageView.getFilterSetPosition();
        } else {
            selectedFilter = photo.getFilter() == null ? filterStore.getDefaultFilter() : photo.getFilter();
            selectedPosition = photo.getFilterSetPosition();
        }
        intensitySeekBar.setProgress(selectedFilter.getIntensity());
        intensityText.setText(String.valueOf(selectedFilter.getIntensity()));
        // Both refreshes send a payload, so rows only update their highlight or check mark instead
        // of being fully rebound.
        filterSetAdapter.refreshSelection();
        filterItemAdapter.refreshCheckState();
        // The bar stays hidden after a refresh until a filter item is tapped.
        setFilterPanelVisible(false);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    private class FilterSetAdapter extends RecyclerView.Adapter<FilterSetHolder> {
        private final List<ColorItem> filterSets;
        private final Drawable highlightDrawable;

        FilterSetAdapter() {
            // List indexes are the same positions passed to filterStore.getFilters and stored in
            // selectedPosition and selectedGroup.
            filterSets = filterStore.getCategories();
            highlightDrawable = ContextCompat.getDrawable(activity, DrawableIds.selectedFrame);
        }

        @Override
        public FilterSetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterSetHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.filterSetItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position) {
            holder.bindSet(position);
        }

        @Override
        public void onBindViewHolder(FilterSetHolder holder, int position, List<Object> payloads) {
            // An empty payload means a full bind, which super routes to the two-argument method.
            // Any payload, such as the "check" from refreshSelection, only updates the highlight.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return filterSets.size();
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterSetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private TextView nameText;

        public FilterSetHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            thumbnail = itemView.findViewById(ResourceIds.filterSetImage);
            nameText = itemView.findViewById(ResourceIds.filterSetName);
        }

        public void bindSet(int position) {
            ColorItem filterSet = filterSetAdapter.filterSets.get(position);
            thumbnail.setImageResource(filterSet.getIconRes());
            nameText.setText(filterSet.getName());
            nameText.setBackgroundColor(filterSet.getColor());
            updateSelection(position);
        }

        public void updateSelection(int position) {
            ((FrameLayout) itemView).setForeground(selectedPosition == position ? filterSetAdapter.highlightDrawable : null);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Set 0 applies the default filter at once without opening an item list. Tapping it
            // again while it is already selected does nothing.
            if (position == 0) {
                // The first set stands for "no filter"
                if (selectedPosition == 0) {
                    return;
                }
                selectedPosition = 0;
                filterSetAdapter.refreshSelection();
                selectedFilter = filterStore.getDefaultFilter();
                collageView.setFilter(selectedFilter, selectedPosition);
            } else {
                // Other sets only open their filter list; selectedPosition stays unchanged until a
                // filter in that list is tapped. setFilters fully rebinds the list, which
                // recomputes every check mark.
                filterItemAdapter.setFilters(filterStore.getFilters(position));
                filterItemList.scrollToPosition(0);
                selectedGroup = position;
                AnimUtils.toggleViews(filterSetList, filterItemContainer);
            }
        }
    }

    private class FilterItemAdapter extends RecyclerView.Adapter<FilterItemHolder> {
        private List<Filter> filters;

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(LayoutInflater.from(activity)
                    .inflate(LayoutIds.templateFilterItem, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateCheckState(position);
            }
        }

        @Override
        public int getItemCount() {
            // Before any set has been opened the item list is empty.
            return filters == null ? 0 : filters.size();
        }

        public void setFilters(List<Filter> filters) {
            this.filters = filters;
            notifyDataSetChanged();
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {

        private ImageView thumbnail;
        private TextView nameText;
        private ImageView checkIcon;
        private DownloadProgressView progressView;
        private String downloadKey;

        public FilterItemHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.filterItemImage);
            checkIcon = itemView.findViewById(ResourceIds.filterItemCheck);
            nameText = itemView.findViewById(ResourceIds.filterItemName);
            progressView = itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            // The check icon takes the color of the set being browsed, not of the set that owns
            // the applied filter.
            checkIcon.setBackgroundColor(filterSetAdapter.filterSets.get(selectedGroup).getColor());
            updateCheckState(position);

            Filter filter = filterItemAdapter.filters.get(position);
            int state;
            if (filter instanceof DownloadableFilter) {
                downloadKey = ((DownloadableFilter) filter).getDownloadKey();
                state = DownloadManager.getState(downloadKey);
                // The holder's downloadKey is replaced on every bind, so callbacks from a listener
                // added for an earlier key fail the key checks below and are ignored.
                if (downloadKey != null) {
                    DownloadManager.addListener(downloadKey, this);
                }
            } else {
                downloadKey = null;
                // Non-downloadable filters use the same progress state that onDownloadStateChanged
                // maps a reported state 0 to.
                state = 3;
            }
            progressView.setState(state);

            int resId = filter.getIconRes();
            thumbnail.setImageResource(resId);
            // The display name is looked up by the filter's icon resource id.
            nameText.setText(filterStore.getFilterName(resId));
        }

        private void updateCheckState(int position) {
            // indexOf uses equals and returns -1 when the selected filter is not in this list, so
            // no row is checked then. A filter at the same index in a different set is also left
            // unchecked because of the set comparison.
            if (filterItemAdapter.filters.indexOf(selectedFilter) == position && selectedPosition == selectedGroup) {
                checkIcon.setVisibility(View.VISIBLE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.selectedText));
            } else {
                checkIcon.setVisibility(View.GONE);
                nameText.setTextColor(ContextCompat.getColor(activity, ColorIds.normalText));
            }
        }

        @Override
        public void onClick(View v) {
            Filter filter = filterItemAdapter.filters.get(getAdapterPosition());
            // Tapping the filter that is already applied only reveals the intensity bar.
            if (selectedFilter.equals(filter) && selectedPosition == selectedGroup) {
                setFilterPanelVisible(true);
            } else {
                if (filter instanceof DownloadableFilter) {
                    DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                    int state = DownloadManager.getState(downloadableFilter.getDownloadKey());
                    // States 1 and 2 ignore the tap. State 0 checks the network, sets the row to
                    // state 1 and starts a download without applying the filter. Any other state
                    // falls through and applies it.
                    if (state == 2 || state == 1) {
                        return;
                    } else if (state == 0) {
                        if (!AppSettings.isNetworkAvailable(activity)) {
                            ToastUtils.show(activity, ResourceIds2.networkError, 500);
                            return;
                        }
                        progressView.setState(1);
                        DownloadManager.startDownload(downloadableFilter.getDownloadKey(), this);
                        return;
                    }
                }
                // The browsed set becomes the owner of the selection, and the set list moves its
                // highlight to it.
                if (selectedPosition != selectedGroup) {
                    selectedPosition = selectedGroup;
                    filterSetAdapter.refreshSelection();
                }
                selectedFilter = filter;
                // Each newly chosen filter restarts at intensity 100. The bar and text are synced
                // first, then every check mark, then the view is re-filtered.
                selectedFilter.setIntensity(100);
                setFilterPanelVisible(true);
                intensitySeekBar.setProgress(selectedFilter.getIntensity());
                intensityText.setText(String.valueOf(selectedFilter.getIntensity()));
                filterItemAdapter.refreshCheckState();
                collageView.setFilter(selectedFilter, selectedPosition);
            }
        }

        @Override
        public void onDownloadStart(String key) {
            // Holders are recycled, so each callback is acted on only when its key matches the
            // filter this holder currently shows.
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0f);
            }
        }

        @Override
        public void onDownloadProgress(String key, long downloaded, long length) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                // The bar shows a fraction of the whole download; for example, 512 of 2048 bytes
                // sets the progress to 0.25.
                progressView.setProgress(downloaded / (float) length);
            }
        }

        @Override
        public void onDownloadStateChanged(String key, int state) {
            if (downloadKey != null && downloadKey.equals(key)) {
                // A reported state 2 resets the row to state 0 and shows an error. A reported
                // state 0 becomes state 3, the value used for non-downloadable filters, and any
                // other reported state becomes 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else {
                    progressView.setState(state == 0 ? 3 : 0);
                }
            }
        }
    }
}
