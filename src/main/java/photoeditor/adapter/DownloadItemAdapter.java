/*
 * Lists filters with a check mark on the selected one and drives per-item download progress. Items
 * arrive through setItems. Selection lives in the SelectionListener, which supplies the selected
 * filter, a selected state and a selected position, and the selection test compares the last two
 * for equality. Each holder registers itself with DownloadManager for its filter's key and updates
 * its DownloadProgressView from the callbacks. A click either starts a download, clears the
 * current selection or selects the filter; after a selection, refreshChecked pushes a "check"
 * payload so only marks and text colors change.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import photoeditor.R;
import app.photo.editor.model.filter.base.DownloadableFilter;
import app.photo.editor.model.filter.base.Filter;
import photoeditor.model.adjust.manager.AdjustManager;

import java.util.List;

/**
 * Adapter for download filter list
 */
public class DownloadItemAdapter extends RecyclerView.Adapter<DownloadItemAdapter.DownloadViewHolder> {
    private List<Filter> items; // filter list
    private AppCompatActivity activity;
    private AdjustManager dataSource; // configuration entity
    private SelectionListener listener; // selection listener

    public DownloadItemAdapter(AppCompatActivity activity, AdjustManager dataSource, SelectionListener listener) {
        this.activity = activity;
        this.dataSource = dataSource;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void refreshChecked() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload, such as "check" from refreshChecked, only recomputes the mark and the label
        // color; an empty list goes to the full bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public DownloadViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_download_item, parent, false));
    }

    public void setItems(List<Filter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    class DownloadViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private ImageView icon; // filter icon
        private ImageView checkMark; // selection mark
        private TextView label; // filter name
        private DownloadProgressView progressView; // download progress view
        private String downloadKey; // filter key

        DownloadViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.common_icon);
            checkMark = itemView.findViewById(R.id.common_check);
            label = itemView.findViewById(R.id.common_text);
            progressView = itemView.findViewById(R.id.common_progress);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // The mark's background takes the color of the category at
            // listener.getSelectedPosition(), so that position must be a valid index into
            // dataSource.getCategories().
            checkMark.setBackgroundColor(dataSource.getCategories().get(listener.getSelectedPosition()).getColor());
            updateSelection(position);
            Filter data = items.get(position);
            int state;
            if (data instanceof DownloadableFilter) { // downloadable filter
                downloadKey = ((DownloadableFilter) data).getDownloadKey(); // get filter key
                state = DownloadManager.getState(downloadKey); // get download state of filter
                if (downloadKey != null) {
                    // Registering on every bind lets the callbacks below reach this holder. Those
                    // callbacks compare against downloadKey, so a recycled holder ignores every
                    // key except the one it was last bound to.
                    DownloadManager.addListener(downloadKey, this); // register download listener
                }
            } else {
                downloadKey = null;
                state = 3; // not downloadable
            }
            progressView.setState(state);
            int textId = data.getIconRes();
            icon.setImageResource(textId);
            label.setText(dataSource.getFilterName(textId));
        }

        /**
         * Update selection mark
         *
         * @param position update position
         */
        private void updateSelection(int position) {
            // Both conditions must hold: the selected filter sits at this position in items, and
            // the selected state equals the selected position. For example, with the selected
            // filter at index 2, state 1 and position 1, item 2 shows the mark with dark text and
            // every other item hides it with light text.
            if (items.indexOf(listener.getSelectedItem()) == position && listener.getSelectedState() == listener.getSelectedPosition()) {
                checkMark.setVisibility(View.VISIBLE);
                label.setTextColor(ContextCompat.getColor(activity, R.color.c_242424));
            } else {
                checkMark.setVisibility(View.GONE);
                label.setTextColor(ContextCompat.getColor(activity, R.color.c_cacaca));
            }
        }

        @Override
        public void onClick(View view) {
            Filter data = items.get(getAdapterPosition()); // filter item of clicked position
            // Tapping the filter that updateSelection would mark clears the selection instead of
            // reselecting it. getSelectedItem must return a non-null filter, since equals is
            // called on it.
            if (listener.getSelectedItem().equals(data) && listener.getSelectedState() == listener.getSelectedPosition()) { // current filter is selected
                listener.clearSelection(); // clear selection
                return;
            }

            if (data instanceof DownloadableFilter) { // downloadable filter
                DownloadableFilter downLoadData = (DownloadableFilter) data; // cast to downloadable filter
                int state = DownloadManager.getState(downLoadData.getDownloadKey()); // get download state of filter
                // In the manager's states, 1 and 2 mean a download is under way, so repeated taps
                // are ignored. State 0 starts a download only if the network is up, and shows a
                // short toast otherwise. Any other state falls through and selects the filter.
                if (state == 2 || state == 1) { // download already started
                    return;
                }
                if (state == 0) { // not downloaded yet
                    if (!AppSettings.isNetworkAvailable(activity)) { // network is unavailable, can't download
                        ToastUtils.show(activity, R.string.error_network, 500);
                        return;
                    }
                    // The progress view is set to 1 before the download starts, so the item
                    // changes at once instead of waiting for the first callback.
                    progressView.setState(1);
                    DownloadManager.startDownload(downLoadData.getDownloadKey(), this); // start downloading
                    return;
                }
            }
            // When the selected state differs from the selected position, the listener is first
            // told to deselect at the selected position, and only then is the clicked filter
            // selected.
            if (listener.getSelectedState() != listener.getSelectedPosition()) {
                listener.deselectItem(listener.getSelectedPosition()); // deselect previous filter
            }
            listener.selectItem(data); // select clicked filter
            // Refreshes every item with the "check" payload so the old mark hides and the new one
            // shows.
            refreshChecked(); // refresh checked
        }

        @Override
        public void onDownloadProgress(String key, long downloadedLength, long totalLength) {
            if (downloadKey != null && downloadKey.equals(key)) { // current filter
                progressView.setState(2);
                // Float division gives the fraction done; for example, 300 of 1200 bytes gives
                // 0.25. A total of 0 yields NaN or infinity rather than an exception.
                progressView.setProgress((float) downloadedLength / totalLength); // set download progress
            }
        }

        @Override
        public void onDownloadStart(String key) {
            if (downloadKey != null && downloadKey.equals(key)) {
                progressView.setState(2);
                progressView.setProgress(0); // reset download progress
            }
        }

        @Override
        public void onDownloadStateChanged(String key, int state) {
            if (downloadKey != null && downloadKey.equals(key)) { // current filter
                // A reported state of 2 resets the view to 0 and shows the manager's download
                // error. Otherwise 0 becomes the view's 3 and any other value becomes 0, so the
                // manager's values are mapped, not copied.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else {
                    progressView.setState(state == 0 ? 3 : 0); // set progress view state
                }
            }
        }
    }

    /**
     * Selection listener interface
     */
    public interface SelectionListener {

        /**
         * Get selected filter item
         *
         * @return filter item
         */
        Filter getSelectedItem();

        /**
         * Get selected state
         *
         * @return state which take part in comparison of selection
         */
        int getSelectedState();

        /**
         * Get selected position
         *
         * @return position which is selected
         */
        int getSelectedPosition();

        /**
         * Select filter item
         *
         * @param item selected filter item
         */
        void selectItem(Filter item);

        /**
         * Deselect filter item which in given position
         *
         * @param position position of filter item
         */
        void deselectItem(int position);

        /**
         * Clear selection
         */
        void clearSelection();
    }
}
