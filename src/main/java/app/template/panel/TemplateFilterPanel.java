/*
 * Drives a two-level filter picker for the collage: a horizontal category list and, inside
 * categoryContainer, the filters of one category, swapped by AnimUtils.toggleViews.
 * pendingCategory is the category whose filters are listed, and selectedCategory is the one the
 * applied filter came from; a filter row counts as selected only when both agree. Tapping a filter
 * may first start a download through DownloadManager. Once usable, the filter becomes
 * currentFilter at intensity 100 and goes to the CollageView with its category. The seek bar and
 * label in the activity layout write into currentFilter, and refresh() reloads state from the
 * selected photo or the collage.
 */
package app.template.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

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

import java.util.List;

// 滤镜
public class TemplateFilterPanel extends BasePanel2 implements View.OnClickListener {

    /**
     * The category whose filters the filter list is showing. It is set when a non-zero category is
     * opened and is read by bind for the check tint.
     */
    private int pendingCategory;
    /**
     * The category of the applied filter, passed to the collage along with it. Choosing category 0
     * applies the default filter.
     */
    private int selectedCategory;
    private RecyclerView categoryList;
    private FrameLayout categoryContainer;
    private RecyclerView filterList;
    private LinearLayout controlsLayout;
    private SeekBar intensitySeekBar;
    private TextView intensityText;
    private CategoryAdapter categoryAdapter;
    private FilterItemAdapter filterAdapter;
    private AdjustManager filterManager;
    private TemplateActivity activity;
    private CollageView templateView;
    private Filter currentFilter;

    public TemplateFilterPanel(TemplateActivity activity, CollageView templateView) {
        super(activity);
        this.activity = activity;
        this.templateView = templateView;
        // Must be set before initViews(), because the CategoryAdapter field initialiser reads
        // filterManager.getCategories().
        filterManager = new AdjustManager(activity);
        initViews();
        // Loads the current filter and category once the views exist, because refresh() uses the
        // seek bar, the label and both adapters.
        refresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collageFilterPanel, null);

        // The intensity controls live in the activity layout, not in this panel's contentView. Child
        // 0 is expected to be the seek bar and child 1 its value label.
        controlsLayout = activity.findViewById(ResourceIds.filterSeekBarLayout);
        intensityText = (TextView) controlsLayout.getChildAt(1);
        intensitySeekBar = (SeekBar) controlsLayout.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The filter is pushed to the template only when the drag ends. onProgressChanged just
                // stores the intensity on the filter object.
                templateView.setFilter(currentFilter, selectedCategory);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                intensityText.setText(String.valueOf(progress));
                currentFilter.setIntensity(progress);
            }
        });

        categoryList = contentView.findViewById(ResourceIds.filterSetRecycler);
        int dividerPx = DimenUtils.dp2px(activity, 2);
        int paddingPx = dividerPx;
        // One 2dp pixel value serves as the spacing and as both paddings for the category row.
        categoryList.addItemDecoration(new SpaceItemDecoration(dividerPx, true, false, paddingPx, paddingPx));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);
        // Set before the adapter is attached so that a first bind has a category to highlight;
        // refresh() replaces it right after construction.
        selectedCategory = 0;
        categoryAdapter = new CategoryAdapter();
        categoryList.setAdapter(categoryAdapter);

        categoryContainer = (FrameLayout) contentView.findViewById(ResourceIds.filterItemLayout);

        filterList = (RecyclerView) contentView.findViewById(ResourceIds.filterItemRecycler);
        filterList.addItemDecoration(new EdgeSpaceDecoration(dividerPx, true, false, paddingPx, paddingPx, DimenUtils.dp2px(activity, 56)));
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        filterList.setLayoutManager(layoutManager2);
        filterAdapter = new FilterItemAdapter();
        filterList.setAdapter(filterAdapter);

        contentView.findViewById(ResourceIds.filterItemBack).setOnClickListener(this);
    }

    public void setControlsVisible(boolean visible) {
        LinearLayout linearLayout;
        int visibility;
        // The controls show only on request and only when the current filter differs, by equals,
        // from the manager's default filter. INVISIBLE keeps the space they take up.
        if (visible && !currentFilter.equals(filterManager.getDefaultFilter())) {
            linearLayout = controlsLayout;
            visibility = View.VISIBLE;
        } else {
            linearLayout = controlsLayout;
            visibility = View.INVISIBLE;
        }
        linearLayout.setVisibility(visibility);
    }

    @Override
    public boolean onBackPressed() {
        // While the filter list is open, back returns to the category list, hides the controls and
        // reports the press as consumed. Otherwise false lets the caller handle the press.
        if (categoryContainer.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(categoryList, categoryContainer);
            setControlsVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        int categoryPosition;
        CollagePhoto templatePhoto = templateView.getCurrentPhoto();
        // Uses the selected photo's filter and category when a photo is selected, otherwise the
        // collage-wide ones. A null filter falls back to the default filter, but the category
        // index is taken as stored.
        if (templatePhoto == null) {
            currentFilter = templateView.getFilter() == null ? filterManager.getDefaultFilter() : templateView.getFilter();
            categoryPosition = templateView.getFilterSetPosition();
        } else {
            currentFilter = templatePhoto.getFilter() == null ? filterManager.getDefaultFilter() : templatePhoto.getFilter();
            categoryPosition = templatePhoto.getFilterSetPosition();
        }
        selectedCategory = categoryPosition;
        // The seek bar and label are synced to the stored intensity and both lists repaint their
        // selection. The controls start hidden until a filter row is tapped.
        intensitySeekBar.setProgress(currentFilter.getIntensity());
        intensityText.setText(String.valueOf(currentFilter.getIntensity()));
        categoryAdapter.refreshItems();
        filterAdapter.refreshItems();
        setControlsVisible(false);
    }

    @Override
    public void onClick(View v) {
        // The panel's back button behaves the same as the system back press.
        onBackPressed();
    }

    private class FilterItemAdapter extends RecyclerView.Adapter<FilterItemHolder> {
        /**
         * Stays null until a category other than 0 is opened, so the list starts with no rows.
         */
        private List<Filter> filters;

        public FilterItemAdapter() {
        }

        // Rebinds with a payload so that only the selection state is updated.
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull FilterItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull FilterItemHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelectedState(position);
            }
        }

        @NonNull
        @Override
        public FilterItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FilterItemHolder(LayoutInflater.from(activity).inflate(LayoutIds.templateFilterItem, parent, false));
        }

        public void setFilters(List<Filter> filterList) {
            filters = filterList;
            // A full data change, so every row is bound through bind() rather than the payload
            // path and picks up new icons, names and download state.
            notifyDataSetChanged();
        }
    }

    private class FilterItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        /**
         * The download key of the bound filter, or null. Callbacks for any other key are ignored,
         * so a recycled row never shows another filter's progress.
         */
        private String downloadId;
        private ImageView thumbView;
        private TextView nameText;
        private ImageView checkView;
        private DownloadProgressView progressView;

        FilterItemHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(ResourceIds.filterItemImage);
            checkView = (ImageView) itemView.findViewById(ResourceIds.filterItemCheck);
            nameText = (TextView) itemView.findViewById(ResourceIds.filterItemName);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        private void updateSelectedState(int position) {
            TextView textView;
            AppCompatActivity appCompatActivity;
            int textColorRes;
            // A row is selected only if its index matches currentFilter's index in the shown list
            // and the shown category is the applied one. Rows listed under any other category are
            // never marked.
            if (filterAdapter.filters.indexOf(currentFilter) == position && selectedCategory == pendingCategory) {
                checkView.setVisibility(View.VISIBLE);
                textView = nameText;
                appCompatActivity = activity;
                textColorRes = ColorIds.selectedText;
            } else {
                checkView.setVisibility(View.GONE);
                textView = nameText;
                appCompatActivity = activity;
                textColorRes = ColorIds.normalText;
            }
            textView.setTextColor(ContextCompat.getColor(appCompatActivity, textColorRes));
        }

        @Override
        public void onDownloadProgress(@NonNull String filterId, long downloaded, long total) {
            if (downloadId != null && downloadId.equals(filterId)) {
                progressView.setState(2);
                // The progress is the downloaded fraction as a float; for example, 512 of 2048
                // gives 0.25.
                progressView.setProgress(((float) downloaded) / ((float) total));
            }
        }

        public void bind(int position) {
            // The check mark's background takes the colour of the category being shown.
            checkView.setBackgroundColor(categoryAdapter.colorItems.get(pendingCategory).getColor());
            updateSelectedState(position);
            Filter filter = filterAdapter.filters.get(position);
            // Non-downloadable filters keep progress state 3. Downloadable ones take the state
            // DownloadManager reports for their key, and the row registers for that key's
            // callbacks.
            int progressState = 3;
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                downloadId = downloadableFilter.getDownloadKey();
                progressState = DownloadManager.getState(downloadId);
                if (downloadId != null) {
                    DownloadManager.addListener(downloadId, this);
                }
            } else {
                downloadId = null;
            }
            progressView.setState(progressState);
            int drawableRes = filter.getIconRes();
            thumbView.setImageResource(drawableRes);
            // The display name is looked up by the filter's icon resource, not by the filter
            // object.
            nameText.setText(filterManager.getFilterName(drawableRes));
        }

        @Override
        public void onDownloadStart(@NonNull String filterId) {
            if (downloadId != null && downloadId.equals(filterId)) {
                progressView.setState(2);
                progressView.setProgress(0);
            }
        }

        @Override
        public void onDownloadStateChanged(@NonNull String filterId, int state) {
            if (downloadId != null && downloadId.equals(filterId)) {
                // A reported state of 2 sets the view to 0 and calls
                // DownloadManager.notifyGroupDownloaded. State 0 maps to view state 3, and any
                // other state maps to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.notifyGroupDownloaded(activity);
                } else {
                    progressView.setState(state == 0 ? 3 : 0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Filter filter = filterAdapter.filters.get(getAdapterPosition());
            // Tapping the applied filter again in its own category only shows the intensity
            // controls and keeps the current intensity.
            if (currentFilter.equals(filter) && selectedCategory == pendingCategory) {
                setControlsVisible(true);
                return;
            }
            if (filter instanceof DownloadableFilter) {
                DownloadableFilter downloadableFilter = (DownloadableFilter) filter;
                int downloadState = DownloadManager.getState(downloadableFilter.getDownloadKey());
                // For downloadable filters, states 1 and 2 ignore the tap. State 0 starts a
                // download when the network is available and shows an error toast otherwise. In
                // both state-0 branches this tap returns without applying the filter; the filter
                // is applied only in any other state.
                if (downloadState == 2 || downloadState == 1) {
                    return;
                }
                if (downloadState == 0) {
                    if (AppSettings.isNetworkAvailable(activity)) {
                        progressView.setState(1);
                        DownloadManager.startDownload(downloadableFilter.getDownloadKey(), this);
                        return;
                    } else {
                        ToastUtils.show(activity, ResourceIds2.networkError, 500);
                        return;
                    }
                }
            }

            // Applying a filter from another category moves the category highlight there too.
            if (selectedCategory != pendingCategory) {
                selectedCategory = pendingCategory;
                categoryAdapter.refreshItems();
            }
            currentFilter = filter;
            // Every newly picked filter starts at intensity 100, replacing any value it held
            // before.
            currentFilter.setIntensity(100);
            setControlsVisible(true);
            intensitySeekBar.setProgress(currentFilter.getIntensity());
            intensityText.setText(String.valueOf(currentFilter.getIntensity()));
            filterAdapter.refreshItems();
            // A tap sends the filter and its category to the collage at once, while seek bar drags
            // wait for the drag to end.
            templateView.setFilter(currentFilter, selectedCategory);
        }
    }

    private class CategoryAdapter extends RecyclerView.Adapter<CategoryHolder> {
        /**
         * A single selected-frame Drawable is used as the foreground of whichever category row is
         * selected. colorItems also supplies the check tint in FilterItemHolder.bind.
         */
        private final List<ColorItem> colorItems = filterManager.getCategories();
        private final Drawable selectedDrawable = ContextCompat.getDrawable(activity, DrawableIds.selectedFrame);

        CategoryAdapter() {
        }

        // Rebinds with a payload so that only the selection state is updated.
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Category 0 is counted here even though tapping it opens no filter list.
            return colorItems.size();
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull CategoryHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @NonNull
        @Override
        public CategoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CategoryHolder(LayoutInflater.from(activity).inflate(LayoutIds.filterSetItem, parent, false));
        }

    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView iconView;
        private TextView titleView;

        public CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            iconView = (ImageView) itemView.findViewById(ResourceIds.filterSetImage);
            titleView = (TextView) itemView.findViewById(ResourceIds.filterSetName);
        }

        public void bind(int position) {
            ColorItem colorItem = categoryAdapter.colorItems.get(position);
            iconView.setImageResource(colorItem.getIconRes());
            titleView.setText(colorItem.getName());
            titleView.setBackgroundColor(colorItem.getColor());
            updateForeground(position);
        }

        public void updateForeground(int position) {
            // Only the row that matches selectedCategory gets the frame foreground. The cast
            // requires every item layout's root to be a FrameLayout.
            Drawable foreground = selectedCategory == position ? categoryAdapter.selectedDrawable : null;
            ((FrameLayout) itemView).setForeground(foreground);
        }

        @Override
        public void onClick(View v) {
            // Category 0 applies the default filter at once without opening a list, and does
            // nothing if it is already selected. It leaves pendingCategory and the intensity
            // controls untouched.
            if (getAdapterPosition() == 0) {
                if (selectedCategory == 0) {
                    return;
                }
                selectedCategory = 0;
                categoryAdapter.refreshItems();
                currentFilter = filterManager.getDefaultFilter();
                templateView.setFilter(currentFilter, selectedCategory);
            } else {
                // Other categories load their filters, scroll to the start and swap to the filter
                // list. pendingCategory is set after setFilters, but rows are bound on a later
                // layout pass, so bind and updateSelectedState already see the new value.
                filterAdapter.setFilters(filterManager.getFilters(getAdapterPosition()));
                filterList.scrollToPosition(0);
                pendingCategory = getAdapterPosition();
                AnimUtils.toggleViews(categoryList, categoryContainer);
            }
        }
    }
}
