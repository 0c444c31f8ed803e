/*
 * Lets the user pick a filter for the stitched photos in two steps, first a color preset, then one
 * filter from that preset's list, and set its intensity with a seek bar. refresh loads the filter
 * and preset from the selected photo, or from the stitch view when none is selected, into the
 * shared fields. Tapping a preset other than the first swaps the preset row for that preset's
 * filter list. Tapping a filter may start its download, or else applies it to the stitch view at
 * full intensity. The check mark and the preset highlight both compare currentPresetIndex with
 * displayPresetIndex, so the two must be kept in step with the filter field.
 */
package editor.stitch.panel;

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

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.group.ColorItem;
import photoeditor.model.adjust.manager.AdjustManager;

import java.util.List;

public class FilterTab extends BasePanel2 implements View.OnClickListener {
    private StitchActivity stitchActivity;
    private LinearLayout secondHeader;
    private SeekBar seekBar;
    private TextView seekBarValue;
    private RecyclerView presetRecyclerView;
    private PresetAdapter presetAdapter;
    private FrameLayout filterLayout;
    private RecyclerView filterRecyclerView;
    private FilterItemAdapter filterItemAdapter;
    private StitchView stitchView;
    /**
     * Filter now applied; read by the seek bar listener, the holders and setPanelVisible, and set
     * by refresh before refresh moves the seek bar.
     */
    private Filter filter;
    /**
     * Supplies the default filter, the preset categories, each preset's filter list and the filter
     * names.
     */
    private AdjustManager filterManager;
    // preset whose filters are listed
    private int displayPresetIndex;
    // preset the applied filter belongs to
    private int currentPresetIndex;

    public FilterTab(StitchActivity activity, StitchView stitchView) {
        super(activity);
        this.stitchActivity = activity;
        this.stitchView = stitchView;
        this.filterManager = new AdjustManager(activity);
        initViews();
        refresh();
    }

    private void initViews() {
        // Inflated with no parent; only the preset and filter lists live in this layout.
        this.contentView = this.activity.getLayoutInflater().inflate(LayoutIds.panel_stitch_filter, null);
        // The intensity header is looked up in the activity, not in contentView, so the activity
        // layout must already hold it; its child 0 must be the seek bar and child 1 the value
        // text, or the casts below fail.
        this.secondHeader = (LinearLayout) this.activity.findViewById(ResourceIds.filter_seek_layout);
        this.seekBarValue = (TextView) this.secondHeader.getChildAt(1);
        this.seekBar = (SeekBar) this.secondHeader.getChildAt(0);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                FilterTab.this.seekBarValue.setText(String.valueOf(progress));
                // Intensity is stored on every move, but the view re-renders only once per drag,
                // in onStopTrackingTouch.
                FilterTab.this.filter.setIntensity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                FilterTab.this.stitchView.applyFilter(FilterTab.this.filter, FilterTab.this.currentPresetIndex);
            }
        });
        this.presetRecyclerView = (RecyclerView) this.contentView.findViewById(ResourceIds.filter_set_recycler);
        int padSpace = DimenUtils.dp2px(this.activity, 2.0f);
        this.presetRecyclerView
                .addItemDecoration(new SpaceItemDecoration(padSpace, true, false, padSpace, padSpace));
        this.presetRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        // Only a starting value: the constructor calls refresh right after initViews, which
        // overwrites it from the photo or stitch view.
        this.currentPresetIndex = 0;
        // PresetAdapter's field initializers read filterManager and activity, so it must be built
        // after the constructor has set filterManager.
        this.presetAdapter = new PresetAdapter();
        this.presetRecyclerView.setAdapter(this.presetAdapter);
        this.filterLayout = (FrameLayout) this.contentView.findViewById(ResourceIds.filter_list_layout);
        this.filterRecyclerView = (RecyclerView) this.contentView.findViewById(ResourceIds.filter_recycler);
        this.filterRecyclerView.addItemDecoration(
                new EdgeSpaceDecoration(padSpace, true, false, padSpace, padSpace, DimenUtils.dp2px(this.activity, 56.0f)));
        this.filterRecyclerView
                .setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        this.filterItemAdapter = new FilterItemAdapter();
        this.filterRecyclerView.setAdapter(this.filterItemAdapter);
        // The back button in the filter list only collapses the list again, through onClick and
        // hideOverlay.
        this.contentView.findViewById(ResourceIds.filter_list_back).setOnClickListener(this);
    }

    /**
     * The intensity bar is shown only when asked and the filter is not the default one; INVISIBLE
     * rather than GONE keeps its space in the header.
     */
    public void setPanelVisible(boolean visible) {
        this.secondHeader.setVisibility(
                (!visible || this.filter.equals(this.filterManager.getDefaultFilter())) ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * Returns true only when the filter list was open and has just been swapped back to the preset
     * row, so callers can treat the call as a consumed back step.
     */
    @Override
    public boolean hideOverlay() {
        if (this.filterLayout.getVisibility() != View.VISIBLE) {
            return false;
        }
        AnimUtils.toggleViews(this.presetRecyclerView, this.filterLayout);
        setPanelVisible(false);
        return true;
    }

    /**
     * A selected photo's filter takes precedence over the stitch view's; a null filter from either
     * source falls back to the default, while the preset position is taken as given.
     */
    @Override
    public void refresh() {
        StitchPhoto selectedPhoto = this.stitchView.getCurrentPhoto();
        int filterSetPosition;
        if (selectedPhoto == null) {
            this.filter =
                    this.stitchView.getFilter() == null ? this.filterManager.getDefaultFilter() : this.stitchView.getFilter();
            filterSetPosition = this.stitchView.getFilterSetPosition();
        } else {
            this.filter = (selectedPhoto.getFilter() == null ? this.filterManager.getDefaultFilter() : selectedPhoto.getFilter());
            filterSetPosition = selectedPhoto.getFilterSetPosition();
        }
        this.currentPresetIndex = filterSetPosition;
        this.seekBar.setProgress(this.filter.getIntensity());
        this.seekBarValue.setText(String.valueOf(this.filter.getIntensity()));
        // Both adapter refreshes send a payload, so rows only update their highlight or check mark
        // instead of rebinding icons and names.
        this.presetAdapter.refreshAll();
        this.filterItemAdapter.refreshChecks();
        // Refreshing always hides the intensity bar, even for a non-default filter; it reappears
        // when a filter is tapped.
        setPanelVisible(false);
    }

    @Override
    public void onClick(View view) {
        hideOverlay();
    }

    private class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView imageIcon;
        private ImageView imageCheck;
        private TextView textName;
        private DownloadProgressView downloadProgressView;
        private String downloadKey;

        FilterItemHolder(View view) {
            super(view);
            this.imageIcon = (ImageView) view.findViewById(ResourceIds.filter_icon);
            this.imageCheck = (ImageView) view.findViewById(ResourceIds.filter_check);
            this.textName = (TextView) view.findViewById(ResourceIds.filter_name);
            this.downloadProgressView = (DownloadProgressView) view.findViewById(ResourceIds.filter_download_progress);
            view.setOnClickListener(this);
        }

        /**
         * A row is checked only when it holds the applied filter and the list shown belongs to the
         * preset that filter came from; indexOf returns -1 for a filter not in the list, so no row
         * matches then.
         */
        private void updateTextColor(int index) {
            if (FilterTab.this.filterItemAdapter.items.indexOf(FilterTab.this.filter) == index &&
                    FilterTab.this.currentPresetIndex == FilterTab.this.displayPresetIndex) {
                this.imageCheck.setVisibility(View.VISIBLE);
                this.textName.setTextColor(ContextCompat.getColor(FilterTab.this.activity, ColorIds.filter_name_selected));
            } else {
                this.imageCheck.setVisibility(View.GONE);
                this.textName.setTextColor(ContextCompat.getColor(FilterTab.this.activity, ColorIds.filter_name_normal));
            }
        }

        @Override
        public void onDownloadProgress(String name, long progress, long count) {
            if (this.downloadKey != null && this.downloadKey.equals(name)) {
                this.downloadProgressView.setState(2);
                this.downloadProgressView.setProgress((float) progress / (float) count);
            }
        }

        /**
         * Full bind: the check mark takes the shown preset's color, and the download view gets 3
         * for filters that are not downloadable.
         */
        public void bind(int position) {
            this.imageCheck.setBackgroundColor(FilterTab.this.presetAdapter.presetItems.get(FilterTab.this.displayPresetIndex)
                    .getColor());
            updateTextColor(position);
            Filter item = FilterTab.this.filterItemAdapter.items.get(position);
            int downloadProgress = 3;
            if (item instanceof DownloadableFilter) {
                this.downloadKey = ((DownloadableFilter) item).getDownloadKey();
                // The state is read even when the key is null; only the listener registration is
                // skipped then.
                downloadProgress = DownloadManager.getState(this.downloadKey);
                if (this.downloadKey != null) {
                    DownloadManager.addListener(this.downloadKey, this);
                }
            } else {
                // Holders are reused across rows, so the key is cleared here; the callbacks
                // compare against it and ignore events for another row's download.
                this.downloadKey = null;
            }
            this.downloadProgressView.setState(downloadProgress);
            int icon = item.getIconRes();
            this.imageIcon.setImageResource(icon);
            // The display name is looked up by the icon resource id, not from the filter object.
            this.textName.setText(FilterTab.this.filterManager.getFilterName(icon));
        }

        @Override
        public void onDownloadStart(String name) {
            if (this.downloadKey != null && this.downloadKey.equals(name)) {
                this.downloadProgressView.setState(2);
                this.downloadProgressView.setProgress(0.0f);
            }
        }

        /**
         * Reported state 2 sets the view to 0 and shows the download error; reported 0 sets it to
         * 3, any other value to 0.
         */
        @Override
        public void onDownloadStateChanged(String name, int state) {
            if (this.downloadKey != null && this.downloadKey.equals(name)) {
                if (state == 2) {
                    this.downloadProgressView.setState(0);
                    DownloadManager.showDownloadError(FilterTab.this.activity);
                } else {
                    this.downloadProgressView.setState(state == 0 ? 3 : 0);
                }
            }
        }

        /**
         * Tapping the filter already applied from the shown preset only reveals the intensity bar
         * and changes nothing else.
         */
        @Override
        public void onClick(View view) {
            Filter item = FilterTab.this.filterItemAdapter.items.get(getAdapterPosition());
            if (FilterTab.this.filter.equals(item) && FilterTab.this.currentPresetIndex == FilterTab.this.displayPresetIndex) {
                // 已选中这一个
                FilterTab.this.setPanelVisible(true);
            } else {
                if (item instanceof DownloadableFilter) { // 可联网下载的
                    int state =
                            DownloadManager.getState(((DownloadableFilter) item).getDownloadKey());
                    // A downloadable filter reporting state 1 or 2 ignores the tap.
                    if (state == 2 || state == 1) { // 正在下载中
                        return;
                    }
                    // State 0 starts a download, or shows a short toast when offline, and returns
                    // without applying, so the filter is applied only on a later tap; any other
                    // state falls through.
                    if (state == 0) {
                        if (AppSettings.isNetworkAvailable(FilterTab.this.activity)) { // 开始下载此素材
                            this.downloadProgressView.setState(1);
                            DownloadManager.startDownload(((DownloadableFilter) item).getDownloadKey(), this);
                        } else { // 网络未连接
                            ToastUtils.show(FilterTab.this.activity, StringIds.network_unavailable, 500);
                        }
                        return;
                    }
                }
                // Choosing a filter from another preset moves the applied preset there and
                // refreshes the preset row so its highlight follows.
                if (FilterTab.this.currentPresetIndex != FilterTab.this.displayPresetIndex) {
                    FilterTab.this.currentPresetIndex = FilterTab.this.displayPresetIndex;
                    FilterTab.this.presetAdapter.refreshAll();
                }
                FilterTab.this.filter = item;
                // Each new selection resets intensity to 100 on the filter object itself, then the
                // bar and text are synced to it.
                FilterTab.this.filter.setIntensity(100);
                FilterTab.this.setPanelVisible(true);
                FilterTab.this.seekBar.setProgress(FilterTab.this.filter.getIntensity());
                FilterTab.this.seekBarValue.setText(String.valueOf(FilterTab.this.filter.getIntensity()));
                FilterTab.this.filterItemAdapter.refreshChecks();
                // Applied at once with the preset index, unlike seek bar changes, which apply only
                // when the drag ends.
                FilterTab.this.stitchView.applyFilter(FilterTab.this.filter, FilterTab.this.currentPresetIndex);
            }
        }
    }

    private class FilterItemAdapter extends RecyclerView.Adapter<FilterItemHolder> {
        private List<Filter> items;

        public FilterItemAdapter() {
        }

        /**
         * The "check" payload routes to the payload overload, which only recolors the check mark
         * and name of each row.
         */
        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // The list is null until a preset other than the first has been opened, so the filter
            // row is empty until then.
            return this.items == null ? 0 : this.items.size();
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(FilterItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateTextColor(position);
            }
        }

        @Override
        public FilterItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterItemHolder(
                    LayoutInflater.from(FilterTab.this.activity).inflate(LayoutIds.item_stitch_filter, parent, false));
        }

        /**
         * Replaces the whole list and rebinds every row, which re-registers download listeners for
         * the new filters.
         */
        public void setItems(List<Filter> list) {
            this.items = list;
            notifyDataSetChanged();
        }
    }

    private class PresetHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageIcon;
        private TextView textName;

        public PresetHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            this.imageIcon = (ImageView) view.findViewById(ResourceIds.filter_set_icon);
            this.textName = (TextView) view.findViewById(ResourceIds.filter_set_name);
        }

        /**
         * Fills icon, name and name background color from the preset at this position, then sets
         * the highlight.
         */
        public void bind(int position) {
            ColorItem item = FilterTab.this.presetAdapter.presetItems.get(position);
            this.imageIcon.setImageResource(item.getIconRes());
            this.textName.setText(item.getName());
            this.textName.setBackgroundColor(item.getColor());
            updateForeground(position);
        }

        /**
         * The item layout's root must be a FrameLayout for the cast; only the row equal to
         * currentPresetIndex gets the selected foreground.
         */
        public void updateForeground(int position) {
            ((FrameLayout) this.itemView)
                    .setForeground(FilterTab.this.currentPresetIndex == position ? FilterTab.this.presetAdapter.selectedForeground : null);
        }

        /**
         * Position 0 has no filter list: from, say, preset 3 it resets to the default filter,
         * refreshes the highlight and applies it; when already 0 the tap does nothing.
         */
        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == 0) { // 选择第一个 不需要下一步菜单列表
                if (FilterTab.this.currentPresetIndex != 0) {
                    FilterTab.this.currentPresetIndex = 0;
                    FilterTab.this.presetAdapter.refreshAll();
                    FilterTab.this.filter = FilterTab.this.filterManager.getDefaultFilter();
                    FilterTab.this.stitchView.applyFilter(FilterTab.this.filter, FilterTab.this.currentPresetIndex);
                    return;
                }
                return;
            }
            // 获取下一步选择
            FilterTab.this.filterItemAdapter.setItems(FilterTab.this.filterManager.getFilters(getAdapterPosition()));
            FilterTab.this.filterRecyclerView.scrollToPosition(0);
            FilterTab.this.displayPresetIndex = getAdapterPosition();
            AnimUtils.toggleViews(FilterTab.this.presetRecyclerView, FilterTab.this.filterLayout);
        }
    }

    private class PresetAdapter extends RecyclerView.Adapter<PresetHolder> {
        /**
         * Read once when the adapter is built; its positions match the indices passed to
         * getFilters and stored in both preset index fields.
         */
        private final List<ColorItem> presetItems = FilterTab.this.filterManager.getCategories();
        private final Drawable selectedForeground =
                ContextCompat.getDrawable(FilterTab.this.activity, DrawableIds.filter_set_selected_foreground);

        PresetAdapter() {
        }

        private void refreshAll() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return this.presetItems.size();
        }

        @Override
        public void onBindViewHolder(PresetHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(PresetHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @Override
        public PresetHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PresetHolder(LayoutInflater.from(FilterTab.this.activity).inflate(LayoutIds.item_stitch_filter_set, parent, false));
        }
    }
}
