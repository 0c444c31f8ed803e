/*
 * Shows a grid of frames received through the fragment arguments and lets the user pick one for
 * ShopActivity. Frames of type "Simple" are used at once. Any other frame gets a download URL and
 * a save path and an unzip path under the local directory, written into the Frame itself when it
 * is bound. Each view holder registers with DownloadManager for its frame's path, updates its
 * progress view from download events, and unpacks the zip when a download finishes. A tap either
 * starts a download or, once the unpacked files are ready, selects the frame. For VIP users a
 * FrameDownloadDialog, kept in a field shared by all holders, mirrors the progress of the download
 * started last.
 */
package app.collage.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.FileDirUtil;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import app.dialog.download.FrameDownloadDialog;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class FrameListFragment extends BaseFragment {
    private FrameAdapter adapter;
    /**
     * Shared by every holder. It is replaced each time a VIP download starts, and holders forward
     * matching download events to it only while it is visible.
     */
    private FrameDownloadDialog frameDialog;

    private RecyclerView recyclerView;
    private List<FrameBean.Frame> frames;

    /**
     * onViewCreated reads the list back from the "key_frame" argument, so a fragment made without
     * this factory has no arguments and cannot build its view.
     */
    public static FrameListFragment newInstance(ArrayList<FrameBean.Frame> arrayList) {
        FrameListFragment fragment = new FrameListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_frame", arrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        frames = getArguments().getParcelableArrayList("key_frame");
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        // Three columns on tablets and two otherwise, with 8dp of spacing between cells.
        int spanCount = ScreenUtils.isTablet(hostActivity) ? 3 : 2;
        int spacing = DimenUtils.dp2px(hostActivity, 8.0f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new FrameAdapter(hostActivity);
        recyclerView.setAdapter(adapter);
        adapter.setFrames(frames);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentGrid;
    }

    /**
     * Frames of type "Simple" need no download; all others are downloaded as a zip and unpacked.
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameViewHolder> {
        private LayoutInflater inflater;
        private List<FrameBean.Frame> frames;

        public FrameAdapter(Activity hostActivity) {
            inflater = hostActivity.getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // Until setFrames is called the list is null and the grid shows no items.
            return frames == null ? 0 : frames.size();
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position) {
            holder.bind(frames.get(position));
        }

        @Override
        public void onBindViewHolder(FrameViewHolder holder, int position, List<Object> payloads) {
            // A payload only refreshes the download state
            if (payloads.isEmpty()) {
                // With no payload, the base class falls back to the two-argument onBindViewHolder,
                // so the item is fully rebound.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameViewHolder(inflater.inflate(LayoutIds.itemFrame, parent, false));
        }

        public void setFrames(List<FrameBean.Frame> list) {
            frames = list;
            notifyDataSetChanged();
        }
    }

    private class FrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameBean.Frame frame;

        private FrameLayout foreground;
        private ImageView preview;
        private DownloadProgressView progressView;

        public FrameViewHolder(View itemView) {
            super(itemView);
            foreground = itemView.findViewById(ResourceIds.itemForeground);
            preview = itemView.findViewById(ResourceIds.itemPreview);
            progressView = itemView.findViewById(ResourceIds.itemDownloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String path, long completed, long total) {
            // A holder is rebound to other frames as it is recycled, so a download event is
            // applied only when its path matches the frame shown now. Frames of type "Simple" may
            // have no download path, hence the null check.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                progressView.setState(2);
                // Fraction of bytes done, for example 512 of 2048 gives 0.25.
                progressView.setProgress((float) completed / total);
                if (frameDialog != null && frameDialog.isVisible()) {
                    frameDialog.onDownloadProgress(path, completed, total);
                }
            }
        }

        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            // "Simple" frames show their remote preview and never get local paths.
            if (this.frame.getType().equals("Simple")) {
                ImageLoader.loadImage(hostActivity, DownloadPaths.baseUrl + frame.getPreview(), preview);
            } else {
                // Download, save and unzip paths are recomputed on each bind and stored on the
                // Frame, which refreshState, the listener callbacks and onClick later read.
                this.frame.setDownloadPath(DownloadPaths.baseUrl + this.frame.getFrame());
                this.frame.setSavePath(DownloadPaths.localDir + FileUtils.getCachePath(this.frame.getDownloadPath(), true));
                this.frame.setUnzipPath(DownloadPaths.localDir + FileUtils.getCachePath(this.frame.getDownloadPath(), false));
                // State 3 is treated as downloaded. If the unzip folder is missing, the remote
                // preview is shown and unpacking starts; otherwise the preview file inside the
                // unzip folder is loaded.
                if (DownloadManager.getState(this.frame.getDownloadPath(), this.frame.getSavePath()) == 3) {
                    if (!FileDirUtil.exists(this.frame.getUnzipPath())) {
                        ImageLoader.loadImage(hostActivity, DownloadPaths.baseUrl + this.frame.getPreview(), preview);
                        ZipUtils.unzip(this.frame.getSavePath(), this.frame.getUnzipPath());
                    } else {
                        ImageLoader.loadImage(hostActivity, this.frame.getUnzipPath().concat("/preview"), preview);
                    }
                } else {
                    ImageLoader.loadImage(hostActivity, DownloadPaths.baseUrl + frame.getPreview(), preview);
                }
            }
            refreshState();
        }

        public void refreshState() {
            if (!frame.getType().equals("Simple")) {
                int state = DownloadManager.getState(this.frame.getDownloadPath(), this.frame.getSavePath());
                progressView.setState(state);
                // Registers this holder for the frame's path on every bind and every payload
                // refresh.
                DownloadManager.addListener(frame.getDownloadPath(), this);
                // The progress view is hidden only in state 3 and stays visible in every other
                // state.
                progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            } else {
                progressView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress(0);
                if (frameDialog != null && frameDialog.isVisible()) {
                    frameDialog.onDownloadStart(path);
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String path, int state) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                // 2: failed, 0: finished, anything else resets the item
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(hostActivity);
                } else if (state == 0) {
                    // Marks the item with progress state 3, the value bind treats as downloaded,
                    // and unpacks the saved zip so a later tap can pass the isReady check.
                    progressView.setState(3);
                    ZipUtils.unzip(this.frame.getSavePath(), this.frame.getUnzipPath());
                } else {
                    progressView.setState(0);
                }

                // The dialog is updated after the item's own progress view.
                if (frameDialog != null && frameDialog.isVisible()) {
                    frameDialog.onDownloadStateChanged(path, state);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // "Simple" frames skip every download check and are selected at once.
            if (!frame.getType().equals("Simple")) {
                int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                // States 1 and 2 ignore the tap, so a second download of the same frame cannot
                // start.
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (AppSettings.isNetworkAvailable(hostActivity)) {
                        // State 1 is shown until onDownloadStart switches the view to state 2 with
                        // zero progress.
                        progressView.setState(1);
                        DownloadManager.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                        // Only VIP users see the progress dialog; it replaces any earlier dialog
                        // kept in the shared field.
                        if (MediaManager.isVip) {
                            frameDialog = FrameDownloadDialog.newInstance(frame);
                            frameDialog.show(hostActivity.getSupportFragmentManager(), frameDialog.getTag());
                        }
                    } else {
                        // Offline, the user only gets a toast and the frame stays in state 0.
                        ToastUtils.show(hostActivity, ResourceIds2.networkUnavailable, 500);
                    }
                    return;
                }
                // In any other state the frame is selected only when ZipUtils reports the saved
                // and unpacked files ready; otherwise the tap does nothing.
                if (!ZipUtils.isReady(this.frame.getSavePath(), this.frame.getUnzipPath())) {
                    return;
                }
            }
            ((ShopActivity) hostActivity).onFrameSelected(frame);
        }
    }
}
