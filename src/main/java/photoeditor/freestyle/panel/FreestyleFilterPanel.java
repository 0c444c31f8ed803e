/*
 * Drives the freestyle editor's filter strip: a row of colour categories that opens a list of
 * filter tiles, plus an intensity bar found in the activity layout. Two indices carry the
 * selection. selectFilterSet is the category of the applied filter, and selectCateIndex is the
 * category whose tiles are showing; a tile is checked only when both agree. Choosing a tile may
 * first start a download; otherwise it resets intensity to 100, refreshes both adapters and
 * applies the filter to the FreeStyleView. onRefresh reads the current filter and category from
 * the selected photo or, with none selected, from the view itself.
 */
package photoeditor.freestyle.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import photoeditor.R;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.group.ColorItem;
import photoeditor.model.adjust.manager.AdjustManager;

import java.util.List;

public class FreestyleFilterPanel extends BasePanel2 implements View.OnClickListener {
    private FreestyleActivity activity;
    private ColorListAdapter colorAdapter;
    private FrameLayout filterCatePanel;
    private RecyclerView filterCateRecycler;
    private AdjustManager filterRepository;
    private FreeStyleView freeStyleView;
    private LinearLayout mIntensityLayout;
    private SeekBar mIntensitySeekBar;
    private TextView mIntensityTextView;
    /**
     * Filter last chosen or read back by onRefresh. It is never null after the constructor,
     * because onRefresh falls back to the default filter.
     */
    private Filter selectFilter;
    private ListAdapter$FilterListAdapter tileAdapter;
    private RecyclerView tileRecycler;
    /**
     * Category whose tiles the list currently holds. It changes only when a category other than
     * the first is tapped.
     */
    private int selectCateIndex = 0;
    /**
     * Category of the applied filter. 0 means the default filter, which has no tile list.
     */
    private int selectFilterSet = 0;
    private SeekBarListener filterSeekBarListener = new SeekBarListener() {
        @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The filter is applied only when the drag ends. During the drag, only the label and
            // the filter's stored intensity change.
            FreestyleFilterPanel.this.freeStyleView.applyFilter(FreestyleFilterPanel.this.selectFilter, FreestyleFilterPanel.this.selectFilterSet);
        }

        @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
        public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
            FreestyleFilterPanel.this.mIntensityTextView.setText(String.valueOf(i));
            // Relies on selectFilter being non-null. The constructor's call to onRefresh
            // sets it before any drag can happen.
            FreestyleFilterPanel.this.selectFilter.setIntensity(i);
        }
    };

    /**
     * Order matters here. filterRepository must exist before initViews, because ColorListAdapter's
     * field initializer calls getCategories(). initViews must run before onRefresh, which
     * notifies both adapters.
     */
    public FreestyleFilterPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.filterRepository = new AdjustManager(activity);
        initViews();
        onRefresh();
    }

    private void initViews() {
        this.contentView = this.activity.getLayoutInflater().inflate(R.layout.freestyle_filter_panel, (ViewGroup) null);
        // The intensity bar is looked up in the activity, not in contentView, so it sits outside
        // this panel's own layout. Its first child is the seek bar and its second is the value
        // label.
        this.mIntensityLayout = (LinearLayout) this.activity.findViewById(R.id.filter_intensity_layout);
        this.mIntensityTextView = (TextView) this.mIntensityLayout.getChildAt(1);
        this.mIntensitySeekBar = (SeekBar) this.mIntensityLayout.getChildAt(0);
        this.mIntensitySeekBar.setOnSeekBarChangeListener(this.filterSeekBarListener);
        this.filterCateRecycler = (RecyclerView) this.contentView.findViewById(R.id.filter_set_recycler);
        // 2 dp converted to pixels, used for item spacing in both lists.
        int space = DimenUtils.dp2px(this.activity, 2.0f);
        this.filterCateRecycler.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        // Orientation 0 is horizontal, and the layout is not reversed.
        this.filterCateRecycler.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        // This is only a starting value; onRefresh in the constructor replaces it with the
        // photo's or the view's category.
        this.selectFilterSet = 0;
        this.colorAdapter = new ColorListAdapter();
        this.filterCateRecycler.setAdapter(this.colorAdapter);
        this.filterCatePanel = (FrameLayout) this.contentView.findViewById(R.id.filter_list_layout);
        this.tileRecycler = (RecyclerView) this.contentView.findViewById(R.id.filter_list_recycler);
        this.tileRecycler.addItemDecoration(new EdgeSpaceDecoration(space, true, false, space, space, DimenUtils.dp2px(this.activity, 56.0f)));
        this.tileRecycler.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.tileAdapter = new ListAdapter$FilterListAdapter();
        this.tileRecycler.setAdapter(this.tileAdapter);
        this.contentView.findViewById(R.id.filter_list_back).setOnClickListener(this);
    }

    private class ColorListAdapter extends RecyclerView.Adapter<ColorHolder> {
        /**
         * Drawn as the item's foreground, over the selected category only.
         */
        private final Drawable highlightDrawable = ContextCompat.getDrawable(FreestyleFilterPanel.this.activity, R.drawable.item_selected_border);
        /**
         * A category's index in this list is the position used by selectFilterSet, selectCateIndex
         * and getFilters.
         */
        private final List<ColorItem> colorItems = FreestyleFilterPanel.this.filterRepository.getCategories();

        ColorListAdapter() {
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(FreestyleFilterPanel.this.activity).inflate(R.layout.item_freestyle_filter_set, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            // A "check" payload from notifyChecked redraws only the highlight. An empty payload
            // list means a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return this.colorItems.size();
        }

        private void notifyChecked() {
            // Rebinds every item with the "check" payload, so only the highlights are refreshed.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView colorName;
        private ImageView colorThumb;

        public ColorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.colorThumb = (ImageView) itemView.findViewById(R.id.filter_set_thumb);
            this.colorName = (TextView) itemView.findViewById(R.id.filter_set_name);
        }

        public void bind(int position) {
            ColorItem colorItem = FreestyleFilterPanel.this.colorAdapter.colorItems.get(position);
            this.colorThumb.setImageResource(colorItem.getIconRes());
            this.colorName.setText(colorItem.getName());
            this.colorName.setBackgroundColor(colorItem.getColor());
            updateForeground(position);
        }

        public void updateForeground(int position) {
            // The highlight follows the applied filter's category, not the category being browsed.
            if (FreestyleFilterPanel.this.selectFilterSet == position) {
                ((FrameLayout) this.itemView).setForeground(FreestyleFilterPanel.this.colorAdapter.highlightDrawable);
            } else {
                ((FrameLayout) this.itemView).setForeground(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The first category stands for the default filter. Tapping it applies that filter
            // directly instead of opening a tile list, and does nothing if it is already applied.
            if (getAdapterPosition() == 0) {
                if (FreestyleFilterPanel.this.selectFilterSet == 0) {
                    return;
                }
                FreestyleFilterPanel.this.selectFilterSet = 0;
                FreestyleFilterPanel.this.colorAdapter.notifyChecked();
                FreestyleFilterPanel.this.selectFilter = FreestyleFilterPanel.this.filterRepository.getDefaultFilter();
                FreestyleFilterPanel.this.freeStyleView.applyFilter(FreestyleFilterPanel.this.selectFilter, FreestyleFilterPanel.this.selectFilterSet);
                return;
            }
            // Any other category loads its filters into the tile list, scrolls to the first tile
            // and records itself as browsed. selectFilterSet is left alone until a tile is picked.
            FreestyleFilterPanel.this.tileAdapter.setTileItems(FreestyleFilterPanel.this.filterRepository.getFilters(getAdapterPosition()));
            FreestyleFilterPanel.this.tileRecycler.scrollToPosition(0);
            FreestyleFilterPanel.this.selectCateIndex = getAdapterPosition();
            // The same call in onBackPressed switches back from the tile list to the category row.
            AnimUtils.toggleViews(FreestyleFilterPanel.this.filterCateRecycler, FreestyleFilterPanel.this.filterCatePanel);
        }
    }

    private class ListAdapter$FilterListAdapter extends RecyclerView.Adapter<FilterHolder> {
        private List<Filter> tileItems;

        public ListAdapter$FilterListAdapter() {
        }

        @Override
        public FilterHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterHolder(LayoutInflater.from(FreestyleFilterPanel.this.activity).inflate(R.layout.item_freestyle_filter, parent, false));
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateNameView(position);
            }
        }

        @Override
        public void onBindViewHolder(FilterHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // Empty until a category is first opened.
            if (this.tileItems == null) {
                return 0;
            }
            return this.tileItems.size();
        }

        public void setTileItems(List<Filter> tileItems) {
            this.tileItems = tileItems;
            // A full refresh, since the whole list is swapped.
            notifyDataSetChanged();
        }

        private void notifyChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class FilterHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        /**
         * Key of the filter this holder shows, or null. Download callbacks for any other key are
         * ignored, which matters because holders are reused for other tiles while downloads run.
         */
        private String downloadKey;
        private DownloadProgressView downloadProgressView;
        private ImageView filterCheck;
        private TextView filterName;
        private ImageView filterThumb;

        FilterHolder(View view) {
            super(view);
            this.filterThumb = (ImageView) view.findViewById(R.id.filter_thumb);
            this.filterCheck = (ImageView) view.findViewById(R.id.filter_check);
            this.filterName = (TextView) view.findViewById(R.id.filter_name);
            this.downloadProgressView = (DownloadProgressView) view.findViewById(R.id.download_progress);
            view.setOnClickListener(this);
        }

        private void updateNameView(int position) {
            TextView textView;
            AppCompatActivity hostActivity;
            int i;
            // Checked only when this tile is the selected filter and the list shows the category
            // it was picked from. This keeps the same filter from being marked while another
            // category is browsed.
            if (FreestyleFilterPanel.this.tileAdapter.tileItems.indexOf(FreestyleFilterPanel.this.selectFilter) == position && FreestyleFilterPanel.this.selectFilterSet == FreestyleFilterPanel.this.selectCateIndex) {
                this.filterCheck.setVisibility(View.VISIBLE);
                textView = this.filterName;
                hostActivity = FreestyleFilterPanel.this.activity;
                i = R.color.stitch_filter_name_selected;
            } else {
                this.filterCheck.setVisibility(View.GONE);
                textView = this.filterName;
                hostActivity = FreestyleFilterPanel.this.activity;
                i = R.color.stitch_filter_name_normal;
            }
            textView.setTextColor(ContextCompat.getColor(hostActivity, i));
        }

        @Override
        public void onDownloadProgress(String url, long completeSize, long totalSize) {
            if (this.downloadKey == null || !this.downloadKey.equals(url)) {
                return;
            }
            this.downloadProgressView.setState(2);
            // Fraction done: 512 of 1024 gives 0.5. The division is in float, so a zero total
            // yields infinity or NaN rather than an exception.
            this.downloadProgressView.setProgress((float) completeSize / totalSize);
        }

        public void bind(int position) {
            int downloadState;
            // The check badge takes the colour of the category being browsed.
            this.filterCheck.setBackgroundColor(FreestyleFilterPanel.this.colorAdapter.colorItems.get(FreestyleFilterPanel.this.selectCateIndex).getColor());
            updateNameView(position);
            Filter filter = FreestyleFilterPanel.this.tileAdapter.tileItems.get(position);
            if (filter instanceof DownloadableFilter) {
                this.downloadKey = ((DownloadableFilter) filter).getDownloadKey();
                // A downloadable filter's state comes from the download manager, and a listener is
                // added under its key so progress reaches this holder.
                downloadState = DownloadManager.getState(this.downloadKey);
                if (this.downloadKey != null) {
                    DownloadManager.addListener(this.downloadKey, this);
                }
            } else {
                this.downloadKey = null;
                // Built-in filters need no download and get state 3, the same value a finished
                // download sets in onDownloadStateChanged.
                downloadState = 3;
            }
            this.downloadProgressView.setState(downloadState);
            int iconRes = filter.getIconRes();
            this.filterThumb.setImageResource(iconRes);
            // The display name is looked up by icon resource.
            this.filterName.setText(FreestyleFilterPanel.this.filterRepository.getFilterName(iconRes));
        }

        @Override
        public void onDownloadStart(String url) {
            if (this.downloadKey == null || !this.downloadKey.equals(url)) {
                return;
            }
            this.downloadProgressView.setState(2);
            this.downloadProgressView.setProgress(0.0f);
        }

        @Override
        public void onDownloadStateChanged(String url, int code) {
            if (this.downloadKey == null || !this.downloadKey.equals(url)) {
                return;
            }
            // Code 2 resets the tile to state 0 and shows an error message. Code 0 sets state 3,
            // as for a built-in filter. Any other code resets the tile to state 0.
            if (code == 2) {
                this.downloadProgressView.setState(0);
                DownloadManager.showDownloadError(FreestyleFilterPanel.this.activity);
            } else if (code == 0) {
                this.downloadProgressView.setState(3);
            } else {
                this.downloadProgressView.setState(0);
            }
        }

        @Override
        public void onClick(View v) {
            Filter filter = FreestyleFilterPanel.this.tileAdapter.tileItems.get(getAdapterPosition());
            // Tapping the already applied tile in its own category only reopens the intensity bar.
            if (FreestyleFilterPanel.this.selectFilter.equals(filter) && FreestyleFilterPanel.this.selectFilterSet == FreestyleFilterPanel.this.selectCateIndex) {
                FreestyleFilterPanel.this.setFilterPanelVisible(true);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int downloadState = DownloadManager.getState(downloadableFilter.getDownloadKey());
                // States 1 and 2 ignore the tap. State 0 starts a download if the network is up,
                // sets the progress view to 1 and returns without applying. Any other state goes
                // on to apply the filter.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                }
                if (downloadState == 0) {
                    if (!AppSettings.isNetworkAvailable(FreestyleFilterPanel.this.activity)) {
                        ToastUtils.show(FreestyleFilterPanel.this.activity, R.string.stitch_network_unavailable, 500);
                        return;
                    } else {
                        this.downloadProgressView.setState(1);
                        DownloadManager.startDownload(downloadableFilter.getDownloadKey(), this);
                        return;
                    }
                }
            }
            // Picking a tile from another category moves the applied category there and refreshes
            // the category highlights.
            if (FreestyleFilterPanel.this.selectFilterSet != FreestyleFilterPanel.this.selectCateIndex) {
                FreestyleFilterPanel.this.selectFilterSet = FreestyleFilterPanel.this.selectCateIndex;
                FreestyleFilterPanel.this.colorAdapter.notifyChecked();
            }
            // selectFilter is assigned before the seek bar moves, so if setProgress reports a
            // change, the listener writes to the new filter. Every newly picked filter starts at
            // intensity 100.
            FreestyleFilterPanel.this.selectFilter = filter;
            FreestyleFilterPanel.this.selectFilter.setIntensity(100);
            FreestyleFilterPanel.this.setFilterPanelVisible(true);
            FreestyleFilterPanel.this.mIntensitySeekBar.setProgress(FreestyleFilterPanel.this.selectFilter.getIntensity());
            FreestyleFilterPanel.this.mIntensityTextView.setText(String.valueOf(FreestyleFilterPanel.this.selectFilter.getIntensity()));
            FreestyleFilterPanel.this.tileAdapter.notifyChecked();
            // Applies the filter together with its category position.
            FreestyleFilterPanel.this.freeStyleView.applyFilter(FreestyleFilterPanel.this.selectFilter, FreestyleFilterPanel.this.selectFilterSet);
        }
    }

    public void setFilterPanelVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout. The bar stays hidden for
        // the default filter even when asked to show.
        this.mIntensityLayout.setVisibility((!visible || this.selectFilter.equals(this.filterRepository.getDefaultFilter())) ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        // While the tile list is open, Back returns to the category row, hides the intensity bar
        // and consumes the event. Otherwise it returns false.
        if (this.filterCatePanel.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(this.filterCateRecycler, this.filterCatePanel);
            setFilterPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        FreestylePhoto currentPhoto = this.freeStyleView.getCurrentPhoto();
        if (currentPhoto == null) {
            // With no photo selected, the view's own filter and category are used; with a photo
            // selected, that photo's are used. A missing filter falls back to the default one.
            this.selectFilter = this.freeStyleView.getFilter() == null ? this.filterRepository.getDefaultFilter() : this.freeStyleView.getFilter();
            this.selectFilterSet = this.freeStyleView.getFilterSetPosition();
        } else {
            this.selectFilter = currentPhoto.getFilter() == null ? this.filterRepository.getDefaultFilter() : currentPhoto.getFilter();
            this.selectFilterSet = currentPhoto.getFilterSetPosition();
        }
        // Both adapters are refreshed so highlights and checks match the new selection. The bar is
        // hidden until a tile is tapped.
        this.colorAdapter.notifyChecked();
        this.tileAdapter.notifyChecked();
        setFilterPanelVisible(false);
    }

    @Override
    public void onClick(View v) {
        // Only the back button inside the tile list is wired to this listener.
        onBackPressed();
    }
}
