/*
 * Bottom panel that picks a color filter for the multi-fit view in two levels: a row of filter
 * groups and, for an opened group, a second row of that group's filters, plus a shared intensity
 * seek bar. Selection lives in three outer fields: selectedItem, selectedColorPos (the group of
 * the applied filter) and selectedGroupPos (the group whose filters are listed). Both adapters
 * read these fields when binding. Group 0 applies the default filter directly, while other groups
 * slide in the filter row. Tapping a filter either starts its download or applies it at full
 * intensity. Each applied change goes to the view through setFilter() and then
 * activity.refreshFilter(), and refresh() reloads the selection from the view.
 */
package app.photoeditor.multifit.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.AnimUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.EdgeSpaceDecoration;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.photoeditor.R;
import app.photo.editor.model.filter.group.ColorItem;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;
import photoeditor.model.adjust.manager.AdjustManager;

import java.util.List;

public class MultiFitFilterPanel extends BasePanel2 implements View.OnClickListener {
    private MultiFitActivity activity;
    private MultiFitListener multiFitView;
    private AdjustManager model;
    private LinearLayout panel;
    private SeekBar seekBar;
    private TextView value;
    private RecyclerView typeRecyclerView;
    private ColorAdapter colorAdapter;
    /**
     * Index into the group list of the group whose filters are loaded in itemAdapter. It can
     * differ from selectedColorPos while the user browses a group without picking from it.
     */
    private int selectedGroupPos;
    /**
     * Group of the applied filter; 0 is the default group handled directly in
     * ColorHolder.onClick().
     */
    private int selectedColorPos;
    private FrameLayout itemPanel;
    private RecyclerView itemRecyclerView;
    private ItemAdapter itemAdapter;
    /**
     * The applied filter. refresh() substitutes the default filter when the view has none, so
     * later equals() calls on it have a receiver.
     */
    private Filter selectedItem;

    public MultiFitFilterPanel(MultiFitActivity activity, MultiFitListener multiFitSurfaceView) {
        super(activity);
        this.activity = activity;
        this.multiFitView = multiFitSurfaceView;
        this.model = new AdjustManager(activity);
        // initViews() must run first, because refresh() notifies both adapters and toggles the
        // seek-bar panel they create.
        initViews();
        refresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(R.layout.fs_i_panel_adjust_filter, null);
        // Looked up in the activity layout, not in contentView, so the seek bar lives outside this
        // panel's content. The code relies on child 0 being the seek bar and child 1 its label.
        panel = activity.findViewById(R.id.text_panel_progress);
        value = (TextView) panel.getChildAt(1);
        seekBar = (SeekBar) panel.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // The filter is pushed to the view only when the drag ends; during the drag, only the
            // filter object and the label change.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                multiFitView.setFilter(selectedItem, selectedColorPos);
                activity.refreshFilter();
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                value.setText(String.valueOf(progress));
                // Changes the intensity on selectedItem itself, the same object later passed to
                // setFilter() when the touch ends.
                selectedItem.setIntensity(progress);
            }
        });
        typeRecyclerView = contentView.findViewById(R.id.bottom_recycler_view);
        int space = DimenUtils.dp2px(activity, 2f);
        typeRecyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        typeRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        colorAdapter = new ColorAdapter();
        // Set to 0 before the group adapter first binds; refresh() in the constructor then
        // overwrites it with the view's group.
        selectedColorPos = 0;
        typeRecyclerView.setAdapter(colorAdapter);

        itemPanel = contentView.findViewById(R.id.tool_second_panel);
        itemRecyclerView = contentView.findViewById(R.id.tool_second_recycler_view);
        itemRecyclerView.addItemDecoration(new EdgeSpaceDecoration(space, true, false, space, space, DimenUtils.dp2px(activity, 56f)));
        itemRecyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        itemAdapter = new ItemAdapter();
        itemRecyclerView.setAdapter(itemAdapter);

        // The completion button closes the filter row exactly as the back key does.
        contentView.findViewById(R.id.tool_second_complete).setOnClickListener(this);
    }

    /**
     * The seek bar appears only when asked for and when the selected filter is not the default,
     * since the default has no intensity to tune. INVISIBLE rather than GONE keeps its space in
     * the layout.
     */
    public void setPanelVisible(boolean visible) {
        panel.setVisibility(visible && !selectedItem.equals(model.getDefaultFilter()) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public boolean onBackPressed() {
        if (itemPanel.getVisibility() == View.VISIBLE) {
            AnimUtils.toggleViews(typeRecyclerView, itemPanel);
            setPanelVisible(false);
            return true;
        }
        return false;
    }

    @Override
    public void refresh() {
        selectedItem = multiFitView.getFilter() == null ? model.getDefaultFilter() : multiFitView.getFilter();
        // Only the applied group is restored here; selectedGroupPos keeps the last opened group.
        selectedColorPos = multiFitView.getFilterGroup();
        colorAdapter.notifyChecked();
        itemAdapter.notifyChecked();
        setPanelVisible(false);
    }

    @Override
    public void onClick(View v) {
        onBackPressed();
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        private final List<ColorItem> colors;
        private final Drawable highlightDrawable;

        ColorAdapter() {
            this.colors = model.getCategories();
            this.highlightDrawable = ContextCompat.getDrawable(activity, R.drawable.image_editor_image_filter_item_selected);
        }

        /**
         * The "check" payload routes binding to the payload overload, which redraws only the
         * highlight instead of rebinding icons and text.
         */
        private void notifyChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // With no payload this is a full rebind; the base implementation forwards to the
            // two-argument onBindViewHolder().
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateForeground(position);
            }
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.fs_i_panel_adjust_filter_color, parent, false));
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView itemId;

        public ColorHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            imageView = itemView.findViewById(R.id.tool_item_image);
            itemId = itemView.findViewById(R.id.tool_item_id);
        }

        public void bind(int position) {
            ColorItem colorItem = colorAdapter.colors.get(position);
            imageView.setImageResource(colorItem.getIconRes());
            itemId.setText(colorItem.getName());
            itemId.setBackgroundColor(colorItem.getColor());
            updateForeground(position);
        }

        public void updateForeground(int position) {
            ((FrameLayout) itemView).setForeground(selectedColorPos == position ? colorAdapter.highlightDrawable : null);
        }

        @Override
        public void onClick(View v) {
            // Group 0 applies the default filter at once and has no filter row. Tapping it while
            // it is already applied does nothing.
            if (getAdapterPosition() == 0) {
                if (selectedColorPos != 0) {
                    selectedColorPos = 0;
                    colorAdapter.notifyChecked();
                    selectedItem = model.getDefaultFilter();
                    multiFitView.setFilter(selectedItem, selectedColorPos);
                    activity.refreshFilter();
                }
            } else {
                // Any other group loads its filters into the second row and scrolls it to the
                // start before sliding it in. selectedColorPos is left unchanged, so the group
                // highlight stays on the applied group until a filter from this group is picked.
                itemAdapter.setItems(model.getFilters(getAdapterPosition()));
                itemRecyclerView.scrollToPosition(0);
                selectedGroupPos = getAdapterPosition();
                AnimUtils.toggleViews(typeRecyclerView, itemPanel);
            }
        }
    }

    private class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {
        private List<Filter> items;

        private void notifyChecked() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Items stay null until a group is first opened, giving an empty list.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, int position, @NonNull List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ItemHolder(LayoutInflater.from(activity).inflate(R.layout.fs_i_panel_adjust_filter_item, parent, false));
        }

        public void setItems(List<Filter> items) {
            this.items = items;
            // A whole new list is set, so every row is rebound rather than using the "check"
            // payload.
            notifyDataSetChanged();
        }
    }

    private class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView imageView;
        private ImageView line;
        private TextView itemId;
        private DownloadProgressView progress;
        /**
         * Download key of the filter bound to this holder, or null for built-in filters. Download
         * callbacks for any other key are ignored, so a recycled holder registered for an earlier
         * filter does not show that filter's progress.
         */
        private String currentKey;

        ItemHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image_filter_image_item);
            line = itemView.findViewById(R.id.image_filter_item_line);
            itemId = itemView.findViewById(R.id.image_filter_item_id);
            progress = itemView.findViewById(R.id.image_filter_item_progress);
            itemView.setOnClickListener(this);
        }

        private void updateSelection(int position) {
            // Highlighted only when this row holds the selected filter and the listed group is the
            // applied one. For example, if the selected filter is at index 3 of group 2 but group
            // 1 is listed, no row is highlighted. indexOf() compares with equals().
            if (itemAdapter.items.indexOf(selectedItem) == position && selectedColorPos == selectedGroupPos) {
                line.setVisibility(View.VISIBLE);
                itemId.setTextColor(ContextCompat.getColor(activity, R.color.app_color));
            } else {
                line.setVisibility(View.GONE);
                itemId.setTextColor(ContextCompat.getColor(activity, R.color.c_object_noselected));
            }
        }

        @Override
        public void onDownloadProgress(String key, long progressValue, long total) {
            if (currentKey != null && currentKey.equals(key)) {
                progress.setState(2);
                // The fraction of bytes received; for example, 512 of 2048 gives 0.25.
                progress.setProgress((float) progressValue / total);
            }
        }

        public void bind(int position) {
            // The selection underline takes the color of the listed group.
            line.setBackgroundColor(colorAdapter.colors.get(selectedGroupPos).getColor());
            updateSelection(position);
            Filter filter = itemAdapter.items.get(position);
            int state;
            if (filter instanceof DownloadableFilter) {
                currentKey = ((DownloadableFilter) filter).getDownloadKey();
                state = DownloadManager.getState(currentKey);
                if (currentKey != null) {
                    DownloadManager.addListener(currentKey, this);
                }
            } else {
                currentKey = null;
                // Built-in filters get state 3, the same state onDownloadStateChanged() gives for status
                // 0.
                state = 3;
            }
            progress.setState(state);
            // The icon resource also serves as the key for the filter's display name.
            int colorRes = filter.getIconRes();
            imageView.setImageResource(colorRes);
            itemId.setText(model.getFilterName(colorRes));
        }

        @Override
        public void onDownloadStart(String key) {
            if (currentKey != null && currentKey.equals(key)) {
                progress.setState(2);
                progress.setProgress(0f);
            }
        }

        @Override
        public void onDownloadStateChanged(String key, int status) {
            if (currentKey != null && currentKey.equals(key)) {
                // Status 2 resets the indicator to state 0 and shows the download error message.
                if (status == 2) {
                    progress.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else {
                    progress.setState(status == 0 ? 3 : 0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            Filter clickFilter = itemAdapter.items.get(getAdapterPosition());
            // Acts when a different filter is tapped, or when the same filter is tapped while
            // another group is listed.
            if (!selectedItem.equals(clickFilter) || selectedColorPos != selectedGroupPos) {
                if (clickFilter instanceof DownloadableFilter) {
                    DownloadableFilter downloadableFilter = (DownloadableFilter) clickFilter;
                    int state = DownloadManager.getState(downloadableFilter.getDownloadKey());
                    // States 1 and 2 are the ones this holder sets while a download is starting or
                    // running, so taps are ignored during them.
                    if (state == 2 || state == 1) {
                        return;
                    } else if (state == 0) {
                        if (AppSettings.isNetworkAvailable(activity)) {
                            progress.setState(1);
                            DownloadManager.startDownload(downloadableFilter.getDownloadKey(), this);
                        } else {
                            ToastUtils.show(activity, R.string.network_error_toast, 500);
                        }
                        return;
                    }
                }
                // Moves the group highlight to the listed group, because the applied filter now
                // comes from it.
                if (selectedColorPos != selectedGroupPos) {
                    selectedColorPos = selectedGroupPos;
                    colorAdapter.notifyChecked();
                }
                selectedItem = clickFilter;
                // Newly applied filters always start at full intensity, and the seek bar and label
                // are synced to it before notifying the view.
                selectedItem.setIntensity(100);
                setPanelVisible(true);
                seekBar.setProgress(selectedItem.getIntensity());
                value.setText(String.valueOf(selectedItem.getIntensity()));
                itemAdapter.notifyChecked();
                multiFitView.setFilter(selectedItem, selectedColorPos);
                activity.refreshFilter();
            } else {
                // Tapping the already applied filter only reveals the seek bar again.
                setPanelVisible(true);
            }
        }
    }
}
