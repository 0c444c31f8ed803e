/*
 * Builds a picker strip whose first two slots are fixed tiles, a "none" choice and the user's own
 * preview image, followed by images from the server, some of which are plain divider rows. Each
 * server tile shows download progress from DownloadManager, starts a download on first tap, unzips
 * the saved archive, and reports a click to ServerImageListener only once ZipUtils says the
 * unpacked files are ready. The listener is asked on every bind which tile to highlight. refresh
 * rebinds everything with a "check" payload, so holders update their state without reloading
 * thumbnails.
 */
package photoeditor.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import com.prisario.photoeditor.entity.ServerImage;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.FileDirUtil;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ItemOffsetUtils;
import com.prisario.photoeditor.utils.ZipUtils;
import com.lb.library.DimenUtils;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;

import java.util.List;

public class ServerImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public interface ServerImageListener {
        ServerImage getSelectedImage();

        boolean isNoneSelected();

        String getPreviewPath();

        boolean isOriginalSelected();

        void onItemClick(int position, ServerImage serverImage);
    }

    private AppCompatActivity activity;
    private List<ServerImage> serverImages;
    /**
     * A single drawable, a 2 dp stroke in the highlight colour with 8 dp corners, shared by all
     * holders and set as the FrameLayout foreground of whichever tile is selected.
     */
    private GradientDrawable selectedForeground;
    private ServerImageListener listener;

    public ServerImageAdapter(AppCompatActivity activity, ServerImageListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.serverImages = ItemOffsetUtils.getInstance(activity).getServerImages();

        this.selectedForeground = new GradientDrawable();
        int radius = DimenUtils.dp2px(activity, 8.0f);
        selectedForeground.setStroke(DimenUtils.dp2px(activity, 2.0f), ContextCompat.getColor(activity, ColorIds.highlight));
        selectedForeground.setCornerRadius(radius);
    }


    @Override
    public int getItemCount() {
        // Adds two slots for the fixed tiles; 5 server images give 7 rows.
        return serverImages.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 0; // none
        } else if (position == 1) {
            return 1; // picked image
        }

        // Server entries start at adapter position 2, so position 4 reads serverImages.get(2).
        // Entries flagged isLine become divider rows (type 2) and the rest become image tiles
        // (type 3).
        ServerImage serverImage = serverImages.get(position - 2);
        return serverImage.isLine() ? 2 : 3;
    }

    public void refresh() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each type is cast to the holder that onCreateViewHolder makes for it; divider rows have
        // nothing to bind.
        if (getItemViewType(position) == 0) {
            ((NoneViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == 1) {
            ((ImageViewHolder) holder).bind(position);
        } else if (getItemViewType(position) == 2) {
            // divider
        } else {
            ((ServerImageViewHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload means a full bind through the two-argument method, while the
            // "check" payload from refresh only updates selection and download state.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemViewType(position) == 0) {
                ((NoneViewHolder) holder).updateSelection();
            } else if (getItemViewType(position) == 1) {
                ((ImageViewHolder) holder).updateState();
            } else if (getItemViewType(position) == 2) {
                // divider
            } else {
                ((ServerImageViewHolder) holder).updateState();
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return new NoneViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_server_image_none, parent, false));
        } else if (viewType == 1) {
            return new ImageViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_server_image_picked, parent, false));
        } else if (viewType == 2) {
            return new DividerViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_divider, parent, false));
        } else {
            return new ServerImageViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_server_image, parent, false));
        }
    }


    class NoneViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public NoneViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.icon);
            itemView.setOnClickListener(this);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(activity, ColorIds.item_background));
            drawable.setCornerRadius(DimenUtils.dp2px(activity, 5.0f));
            imageView.setBackground(drawable);
        }

        public void bind(int i) {
            updateSelection();
        }

        /**
         * Casts itemView to FrameLayout, so the root of this tile's layout must be one; the shared
         * frame appears when the listener says nothing is chosen.
         */
        public void updateSelection() {
            ((FrameLayout) itemView).setForeground(listener.isNoneSelected() ? selectedForeground : null);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // Reports a null image; the listener can tell this tile from the preview tile only by
            // the index.
            listener.onItemClick(index, null);
        }

    }

    class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private GradientDrawable borderBackground;
        private ImageView coverView;
        private ImageView thumbView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.thumb);
            coverView = itemView.findViewById(ResourceIds.icon);
            itemView.setOnClickListener(this);

            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(ContextCompat.getColor(activity, ColorIds.item_background));
            drawable.setCornerRadius(DimenUtils.dp2px(activity, 5.0f));
            thumbView.setBackground(drawable);

            borderBackground = new GradientDrawable();
            // Translucent black, alpha 200 out of 255, laid over a loaded preview as a darkening
            // cover.
            borderBackground.setColor(ColorUtils.setAlphaComponent(Color.BLACK, 200));
            borderBackground.setCornerRadius(DimenUtils.dp2px(activity, 5.0f));
        }

        public void bind(int i) {
            updateState();
        }

        public void updateState() {
            // TextUtils.isEmpty treats null and "" alike, so either one clears the thumbnail and
            // removes the cover.
            boolean noneImage = TextUtils.isEmpty(listener.getPreviewPath());
            if (noneImage) {
                thumbView.setImageDrawable(null);
                coverView.setBackground(null);
            } else {
                ImageLoader.loadImage(activity, listener.getPreviewPath(), thumbView, 5);
                coverView.setBackground(borderBackground);
            }

            ((FrameLayout) itemView).setForeground(listener.isOriginalSelected() ? selectedForeground : null);
        }

        @Override
        public void onClick(View v) {
            int index = getAdapterPosition();
            // Also passes null, so the index is the only thing that separates this tile from the
            // "none" tile.
            listener.onItemClick(index, null);
        }

    }

    class DividerViewHolder extends RecyclerView.ViewHolder {
        private View divider;

        public DividerViewHolder(View itemView) {
            super(itemView);
            divider = itemView.findViewById(ResourceIds.divider);

            GradientDrawable drawable = new GradientDrawable();
            int radius = DimenUtils.dp2px(activity, 1.0f);
            // White at alpha 50 with 1 dp corners, drawn as a faint divider line.
            drawable.setColor(ColorUtils.setAlphaComponent(Color.WHITE, 50));
            drawable.setCornerRadius(radius);
            divider.setBackground(drawable);
        }
    }

    class ServerImageViewHolder extends RecyclerView.ViewHolder implements DownloadListener, View.OnClickListener {
        private DownloadProgressView progressView;
        private ImageView thumbView;
        private ServerImage serverImage;

        public ServerImageViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.thumb);
            progressView = itemView.findViewById(ResourceIds.download_progress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String url, long downloaded, long size) {
            // Holders are recycled and register on every state update, so callbacks are filtered
            // by this holder's current download URL and events for other URLs are ignored.
            if (serverImage != null && serverImage.getDownloadPath() != null && serverImage.getDownloadPath().equals(url)) {
                progressView.setState(2);
                // Float division: 512 of 2048 bytes gives 0.25, and a size of 0 gives Infinity or
                // NaN instead of throwing.
                float progress = (float) downloaded / size;
                progressView.setProgress(progress);
            }
        }

        public void bind(int position) {
            // Subtracts the two fixed tiles to reach the server list index.
            serverImage = serverImages.get(position - 2);

            int state = DownloadManager.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            // When getState returns 3, the thumbnail comes from the "thumb" file in the unpacked
            // folder. If that folder is missing, the remote thumb is shown and the saved archive
            // is unzipped now, so a later bind can use the local file.
            if (state == 3) {
                if (FileDirUtil.exists(serverImage.getUnzipPath())) {
                    ImageLoader.loadImage(activity, serverImage.getUnzipPath().concat("/thumb"), thumbView, 5);
                } else {
                    ImageLoader.loadImage(activity, serverImage.getThumb(), thumbView, 5);
                    ZipUtils.unzip(serverImage.getSavePath(), serverImage.getUnzipPath());
                }
            } else {
                ImageLoader.loadImage(activity, serverImage.getThumb(), thumbView, 5);
            }

            updateState();
        }

        public void updateState() {
            int state = DownloadManager.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            progressView.setState(state);
            // Registers this holder for its current URL on each update, which is how progress
            // callbacks reach a holder after it has been recycled onto a new row.
            DownloadManager.addListener(serverImage.getDownloadPath(), this);
            // The progress view is hidden only for state 3 and shown for every other state.
            progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);

            if (serverImage.equals(listener.getSelectedImage())) {
                ((FrameLayout) itemView).setForeground(selectedForeground);
            } else {
                ((FrameLayout) itemView).setForeground(null);
            }
        }

        @Override
        public void onDownloadStart(String url) {
            if (serverImage != null && serverImage.getDownloadPath() != null && serverImage.getDownloadPath().equals(url)) {
                progressView.setState(2);
                progressView.setProgress(0.0f);
            }
        }

        @Override
        public void onDownloadStateChanged(String url, int state) {
            if (serverImage != null && serverImage.getDownloadPath() != null && serverImage.getDownloadPath().equals(url)) {
                // Callback state 2 resets the view to state 0 and shows the download error.
                // Callback state 0 sets the view to 3 and unzips the saved archive. Any other
                // value resets the view to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                    return;
                }

                if (state == 0) {
                    progressView.setState(3);
                    ZipUtils.unzip(serverImage.getSavePath(), serverImage.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Read before the state checks, so the reported index is where the tile sat when it
            // was tapped.
            int index = getAdapterPosition();

            int state = DownloadManager.getState(serverImage.getDownloadPath(), serverImage.getSavePath());
            // Taps are ignored while getState returns 1 or 2.
            if (state == 2 || state == 1) {
                return;
            }

            if (state == 0) {
                // State 0 starts a download only when the network is available; otherwise a toast
                // is shown and the tile stays as it was.
                if (!AppSettings.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, StringIds.noNetwork, 500);
                    return;
                }
                // The view is set to state 1 right away, before any onDownloadStart callback
                // arrives, and this holder is passed as the download listener.
                progressView.setState(1);
                DownloadManager.startDownload(serverImage.getDownloadPath(), serverImage.getSavePath(), true, this);
                return;
            }

            // For any other state the click reaches the listener only after the archive is
            // unpacked; a tap before that is dropped.
            if (!ZipUtils.isReady(serverImage.getSavePath(), serverImage.getUnzipPath())) {
                return;
            }

            listener.onItemClick(index, serverImage);
        }

    }

}
