/*
 * Drives a two-level filter picker: a row of categories from AdjustManager, and a filter list for
 * the tapped category that AnimUtils.toggleViews swaps in. Picking a filter makes it current, sets
 * its intensity to 100, syncs the strength bar and label from the host fragment's layout, and asks
 * the host to apply it. Moving the bar then updates that intensity and requests a render.
 * Downloadable filters go through DownloadManager first. selectedCategory owns the current filter,
 * clickedCategory is the one whose list is shown, and check marks appear only when the two agree.
 */
package app.photoeditor.editor.curve;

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

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.editor.frame.TabbedFilterFragment;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.photo.editor.model.filter.group.ColorItem;
import photoeditor.model.adjust.manager.AdjustManager;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

/**
 * Panel with a row of filter categories; choosing a category shows its filters, and a seek bar
 * sets the strength of the selected {@link Filter}.
 */
public class MaterialPanel extends BasePanel2 implements View.OnClickListener {

    private TabbedFilterFragment host;
    private AdjustManager manager;

    private RecyclerView itemView;
    private ItemAdapter itemAdapter;
    private FrameLayout panelView;

    private RecyclerView categoryView;
    private app.photoeditor.editor.curve.MaterialPanel.CategoryAdapter categoryAdapter;

    /**
     * Filter shown on the canvas; it starts as the manager's default and is replaced when a filter
     * row is picked or category 0 is tapped.
     */
    private Filter currentItem;

    /**
     * Category that owns currentItem; category 0 holds the default filter, and tapping it resets
     * instead of opening a list.
     */
    private int selectedCategory;
    /**
     * Category whose filters are loaded in itemAdapter; it changes on every tap that opens a list,
     * before any filter is picked, so it can differ from selectedCategory.
     */
    private int clickedCategory;

    private LinearLayout seekBarRow;
    private TextView valueText;
    private SeekBar strengthBar;

    public MaterialPanel(AppCompatActivity activity, TabbedFilterFragment host) {
        super(activity);
        this.host = host;
        manager = new AdjustManager(activity);
        // currentItem is set before initViews so the seek bar listener and setPanelVisible always
        // have a filter to use.
        currentItem = manager.getDefaultFilter();
        initViews();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.panel_stitch_filter, null);
        categoryView = (RecyclerView) contentView.findViewById(ResourceIds.filter_set_recycler);
        int dimen = DimenUtils.dp2px(activity, 2.0F);
        categoryView.addItemDecoration(new SpaceItemDecoration(dimen, true, false, dimen, dimen));
        categoryView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        selectedCategory = 0;
        MaterialPanel.CategoryAdapter adapter = new MaterialPanel.CategoryAdapter();
        categoryAdapter = adapter;
        categoryView.setAdapter(adapter);
        panelView = (FrameLayout) contentView.findViewById(ResourceIds.filter_list_layout);
        itemView = (RecyclerView) contentView.findViewById(ResourceIds.filter_recycler);
        itemView.addItemDecoration(new EdgeSpaceDecoration(dimen, true, false, dimen, dimen, DimenUtils.dp2px(activity, 56.0F)));
        itemView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        ItemAdapter stickerAdapter = new ItemAdapter();
        itemAdapter = stickerAdapter;
        itemView.setAdapter(stickerAdapter);
        contentView.findViewById(ResourceIds.filter_list_back).setOnClickListener(this);

        // The strength row belongs to the host fragment's layout and must hold the SeekBar at
        // child 0 and the value TextView at child 1.
        LinearLayout seekBarContainer = (LinearLayout) host.getContentView().findViewById(ResourceIds.filter_seek_layout);
        seekBarRow = seekBarContainer;
        valueText = (TextView) seekBarContainer.getChildAt(1);
        SeekBar strengthBar = (SeekBar) seekBarRow.getChildAt(0);
        this.strengthBar = strengthBar;
        strengthBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onStopTrackingTouch(SeekBar seekBar) {}

            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                // Each progress change writes the intensity straight into the current filter
                // object and requests a new render; nothing waits for the touch to end.
                currentItem.setIntensity(progress);
                host.requestRender();
            }
        });
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public boolean onBackPressed() {
        // Returns false when only the category row is showing, so the caller handles the back
        // press; otherwise it swaps the list out, hides the strength row and consumes the press.
        if (panelView.getVisibility() != View.VISIBLE) {
            return false;
        }
        AnimUtils.toggleViews(categoryView, panelView);
        setPanelVisible(false);
        return true;
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        // The back button inside the list behaves exactly like a system back press.
        onBackPressed();
    }

    public void setPanelVisible(boolean visible) {
        // INVISIBLE, not GONE, keeps the row's space in the layout. The row shows only when asked
        // and when the current filter is not the default, so the default filter never gets a
        // strength bar.
        seekBarRow.setVisibility((!visible || currentItem.equals(manager.getDefaultFilter())) ? View.INVISIBLE : View.VISIBLE);
    }

    private class CategoryAdapter extends RecyclerView.Adapter<MaterialPanel.CategoryHolder> {
        private final List<ColorItem> categories = manager.getCategories();
        /**
         * One highlight drawable is shared by all category rows; updateSelection sets it only on
         * the row at selectedCategory.
         */
        private final Drawable selectedForeground = ContextCompat.getDrawable(activity, DrawableIds.filter_set_selected_foreground);

        CategoryAdapter() {
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public MaterialPanel.CategoryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaterialPanel.CategoryHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_stitch_filter_set, parent, false));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(MaterialPanel.CategoryHolder holder, int position) {
            holder.bind(position);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(MaterialPanel.CategoryHolder holder, int position, List<Object> payloads) {
            // With a payload, as refreshChecks sends, only the highlight is updated and the icon
            // and label stay as bound; without one, the full bind runs.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            return categories.size();
        }


        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class CategoryHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;

        public CategoryHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.icon = (ImageView) itemView.findViewById(ResourceIds.filter_set_icon);
            this.label = (TextView) itemView.findViewById(ResourceIds.filter_set_name);
        }

        public void bind(int position) {
            ColorItem colorItem = categoryAdapter.categories.get(position);
            this.icon.setImageResource(colorItem.getIconRes());
            this.label.setText(colorItem.getName());
            this.label.setBackgroundColor(colorItem.getColor());
            updateSelection(position);
        }

        /**
         * The row's root view must be a FrameLayout, because the highlight is set as its
         * foreground.
         */
        public void updateSelection(int position) {
            ((FrameLayout) this.itemView).setForeground(selectedCategory == position ? categoryAdapter.selectedForeground : null);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Category 0 never opens a list: it switches back to the default filter and applies
            // it, or does nothing if it is already selected. clickedCategory is left as it was.
            if (getAdapterPosition() == 0) {
                if (selectedCategory == 0) {
                    return;
                }
                selectedCategory = 0;
                categoryAdapter.refreshChecks();
                currentItem = manager.getDefaultFilter();
                host.applyFilter(currentItem);
                return;
            }
            // Other categories only load and show their filters; selectedCategory and currentItem
            // stay unchanged until a filter in the list is picked.
            itemAdapter.setItems(manager.getFilters(getAdapterPosition()));
            // The list view is reused across categories, so it is scrolled back to the first
            // filter instead of keeping the last scroll position.
            MaterialPanel.this.itemView.scrollToPosition(0);
            clickedCategory = getAdapterPosition();
            AnimUtils.toggleViews(categoryView, panelView);
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<MaterialPanel.ItemHolder> {
        private List<Filter> items;

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public MaterialPanel.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MaterialPanel.ItemHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_stitch_filter, parent, false));
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(MaterialPanel.ItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(MaterialPanel.ItemHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            List<Filter> list = items;
            // The list has no rows until a category is opened, because items starts as null.
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        public void setItems(List<Filter> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        private void clearChecks() {
            // The "check" payload reaches the payload overload, which reruns only updateSelection
            // on each row.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements DownloadListener, View.OnClickListener {
        private ImageView checkMark;
        private String downloadKey;
        private TextView label;
        private DownloadProgressView progressView;
        private ImageView thumb;

        ItemHolder(View itemView) {
            super(itemView);
            this.thumb = (ImageView) itemView.findViewById(ResourceIds.filter_icon);
            this.checkMark = (ImageView) itemView.findViewById(ResourceIds.filter_check);
            this.label = (TextView) itemView.findViewById(ResourceIds.filter_name);
            this.progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.filter_download_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The check mark takes the colour of the category whose list is shown.
            this.checkMark.setBackgroundColor(categoryAdapter.categories.get(clickedCategory).getColor());
            updateSelection(position);
            Filter filter = itemAdapter.items.get(position);
            // 3 is the state given to filters that are not downloadable; downloadable filters take
            // their state from DownloadManager.
            int state = 3;
            if (filter instanceof DownloadableFilter) {
                String key = ((DownloadableFilter) filter).getDownloadKey();
                this.downloadKey = key;
                state = DownloadManager.getState(key);
                // The holder listens for its own key. Because holders are recycled, each listener
                // method compares the event's id with the key bound last, and a null key matches
                // nothing.
                if (key != null) {
                    DownloadManager.addListener(key, this);
                }
            } else {
                this.downloadKey = null;
            }
            this.progressView.setState(state);
            int drawableId = filter.getIconRes();
            this.thumb.setImageResource(drawableId);
            this.label.setText(manager.getFilterName(drawableId));
        }

        public void updateSelection(int position) {
            // indexOf uses equals and returns -1 when the current filter is not in this list, so
            // no row matches. The category test stops a filter at the same index in another
            // category from being marked.
            if (itemAdapter.items.indexOf(currentItem) == position && selectedCategory == clickedCategory) {
                this.checkMark.setVisibility(View.VISIBLE);
                this.label.setTextColor(ContextCompat.getColor(activity, ColorIds.filter_name_selected));
                return;
            }
            this.checkMark.setVisibility(View.GONE);
            this.label.setTextColor(ContextCompat.getColor(activity, ColorIds.filter_name_normal));
        }

        @Override // app.download.DownloadListener
        public void onDownloadProgress(String id, long current, long total) {
            String str = this.downloadKey;
            if (str != null && str.equals(id)) {
                this.progressView.setState(2);
                // Fraction done: 512 of 2048 gives 0.25.
                this.progressView.setProgress((((float) current) * 1.0f) / ((float) total));
            }
        }

        @Override // app.download.DownloadListener
        public void onDownloadStart(String id) {
            String str = this.downloadKey;
            if (str != null && str.equals(id)) {
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
            }
        }

        @Override // app.download.DownloadListener
        public void onDownloadStateChanged(String id, int tag) {
            String str = this.downloadKey;
            if (str != null && str.equals(id)) {
                // Tag 2 resets the row to state 0 and shows the error; tag 0 sets state 3, the
                // same state bind uses for filters that need no download; any other tag resets the
                // row to 0.
                if (tag == 2) {
                    this.progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else if (tag == 0) {
                    this.progressView.setState(3);
                } else {
                    this.progressView.setState(0);
                }
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            Filter clicked = itemAdapter.items.get(getAdapterPosition());
            // Tapping the filter already in use only reveals the strength row again and leaves its
            // intensity as it is.
            if (currentItem.equals(clicked) && selectedCategory == clickedCategory) {
                setPanelVisible(true);
                return;
            }
            if (clicked instanceof DownloadableFilter) {
                DownloadableFilter downloadable = (DownloadableFilter) clicked;
                int state = DownloadManager.getState(downloadable.getDownloadKey());
                // 1 and 2: a download is already running; 0: not downloaded yet
                if (state == 2 || state == 1) {
                    return;
                }
                // A filter not yet downloaded starts its download and returns without being
                // applied, so it takes a later tap to use it; with no network, a toast is shown
                // instead.
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity, StringIds.network_unavailable, 500);
                        return;
                    } else {
                        // The row switches to state 1 at once, before DownloadManager reports the
                        // start.
                        this.progressView.setState(1);
                        DownloadManager.startDownload(downloadable.getDownloadKey(), this);
                        return;
                    }
                }
            }
            // Picking from another category moves the selection there and redraws the category
            // highlights.
            if (selectedCategory != clickedCategory) {
                selectedCategory = clickedCategory;
                categoryAdapter.refreshChecks();
            }
            currentItem = clicked;
            // Every new pick starts at full strength, 100, and the bar and label are then set to
            // match.
            currentItem.setIntensity(100);
            setPanelVisible(true);
            strengthBar.setProgress(currentItem.getIntensity());
            valueText.setText(String.valueOf(currentItem.getIntensity()));
            // Every row's check state is redrawn, so the new filter gains its mark and the old one
            // loses it before the host applies the filter.
            itemAdapter.clearChecks();
            host.applyFilter(currentItem);
        }
    }
}
