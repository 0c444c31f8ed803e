/*
 * Shows the frames passed in the arguments as a grid, with an extra "no frame" cell first, and
 * applies a tapped choice to the editor fragment in the host activity's container. Frames of type
 * "Simple" apply at once and show a remote preview. Other frames are fetched by DownloadManager to
 * a save path, unzipped to a derived directory, and applied only once ZipUtils.isReady agrees.
 * Each holder listens for download events on its own URL, updates its progress view and passes the
 * events on to a progress dialog when one is visible. A FrameChangeEvent redraws only the check
 * overlays, through a payload rebind.
 */
package app.collage.panel;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.FrameDownloadDialog;
import app.config.event.FrameChangeEvent;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.FileDirUtil;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;

import java.util.ArrayList;
import java.util.List;

public class FrameFragment extends BaseFragment {
    private FrameAdapter frameAdapter;
    private PhotoEditorActivity editorActivity;
    /**
     * Looked up in onAttach. Its getFrame result decides which cell gets the check overlay, and
     * its setFrame receives the frames chosen by a click.
     */
    private app.editor.frame.FrameFragment editorFragment;
    /**
     * Created only when a download starts while MediaManager.isVip is true, so every use checks it
     * for null and for visibility first.
     */
    private FrameDownloadDialog progressDialog;
    private List<FrameBean.Frame> frames;

    /**
     * The list is stored under "key_frame", the key that onViewCreated reads back. If that read
     * returns null, getItemCount treats it as empty and the grid shows nothing.
     */
    public static FrameFragment newInstance(ArrayList<FrameBean.Frame> pipArray) {
        FrameFragment fragment = new FrameFragment();
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_frame", pipArray);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.framePanelLayout;
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorActivity = (PhotoEditorActivity) context;
        editorFragment = (app.editor.frame.FrameFragment) editorActivity.getSupportFragmentManager()
                .findFragmentById(ResourceIds.containerId);
    }

    @Subscribe
    public void onSetFrame(FrameChangeEvent event) {
        frameAdapter.refreshCheckState();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        frames = getArguments().getParcelableArrayList("key_frame");
        RecyclerView frameList = view.findViewById(ResourceIds.frameListId);
        // 6 columns when ScreenUtils.isTablet is true, 4 otherwise, with 4 dp spacing between cells.
        int spanFrame = ScreenUtils.isTablet(editorActivity) ? 6 : 4;
        int spaceFrame = DimenUtils.dp2px(editorActivity, 4);
        frameList.addItemDecoration(new GridSpacingDecoration(spaceFrame));
        GridLayoutManager manager = new GridLayoutManager(editorActivity, spanFrame);
        frameList.setLayoutManager(manager);
        // The adapter is attached before setFrames, so the first full bind happens with the list
        // in place.
        frameAdapter = new FrameAdapter(editorActivity);
        frameList.setAdapter(frameAdapter);
        frameAdapter.setFrames(frames);
    }

    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;
        private Drawable placeholder;

        public FrameAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            // The checked drawable is loaded once and shared by all holders as the foreground
            // overlay that marks the current selection.
            placeholder = ContextCompat.getDrawable(FrameFragment.this.editorActivity, DrawableIds.frameChecked);
        }

        /**
         * Every cell is rebound with the "check" payload, so the payload overload calls only
         * updateState and skips bindFrame's image loading.
         */
        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // Position 0 is the "no frame" item
            return frames == null ? 0 : frames.size() + 1;
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position) {
            // The extra first cell shifts the indexes by one: with 5 frames getItemCount returns
            // 6, and position 3 binds frames.get(2).
            holder.bindFrame(position == 0 ? null : frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(@NonNull FrameHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full rebind. The superclass sends it to the
            // two-argument overload, which calls bindFrame.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @NonNull
        @Override
        public FrameHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new FrameHolder(inflater.inflate(LayoutIds.frameItem, parent, false));
        }
    
        /**
         * The list is swapped as a whole, so every cell is rebound.
         */
        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private FrameLayout container;
        private ImageView imageView;
        private DownloadProgressView progressView;
        /**
         * Null for the "no frame" cell; otherwise the bound frame, whose paths bindFrame fills in
         * for updateState, the download callbacks and onClick to read.
         */
        private FrameBean.Frame frame;

        public FrameHolder(@NonNull View itemView) {
            super(itemView);
            container = itemView.findViewById(ResourceIds.frameLayoutId);
            imageView = itemView.findViewById(ResourceIds.imageViewId);
            progressView = itemView.findViewById(ResourceIds.progressViewId);
            itemView.setOnClickListener(this);
        }

        public void bindFrame(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                imageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(editorActivity, imageView);
                imageView.setImageResource(DrawableIds.frameNone);
            } else {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (frame.getType().equals("Simple")) {
                    ImageLoader.loadImage(editorActivity, DownloadPaths.baseUrl + frame.getPreview(), imageView);
                } else {
                    // The download, save and unzip paths all come from the frame's remote path.
                    // getCachePath gets true for the save file and false for the unzip directory.
                    frame.setDownloadPath(DownloadPaths.baseUrl + frame.getFrame());
                    frame.setSavePath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), true));
                    frame.setUnzipPath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), false));
                    int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                    // In state 3 the local preview is used if the unzip directory exists.
                    // Otherwise the remote preview is shown while the saved archive is unzipped,
                    // so a later bind finds the directory.
                    if (state == 3) {
                        if (FileDirUtil.exists(frame.getUnzipPath())) {
                            ImageLoader.loadImage(editorActivity, frame.getUnzipPath() + "/preview", imageView);
                        } else {
                            ImageLoader.loadImage(editorActivity, DownloadPaths.baseUrl + frame.getPreview(), imageView);
                            ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                        }
                    } else {
                        ImageLoader.loadImage(editorActivity, DownloadPaths.baseUrl + frame.getPreview(), imageView);
                    }
                }

            }

            // Runs last because it reads the paths set above.
            updateState();
        }

        /**
         * Handles only the progress view and the check overlay, which is why the payload rebind
         * can call it alone.
         */
        public void updateState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                // The "no frame" cell is checked exactly when the editor has no frame.
                container.setForeground(editorFragment.getFrame() != null ? null : frameAdapter.placeholder);
            } else {
                if (!frame.getType().equals("Simple")) {
                    int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                    progressView.setState(state);
                    // This holder is registered for its current URL on every bind. The callbacks
                    // below compare URLs because a recycled holder may still get events for a
                    // frame it no longer shows.
                    DownloadManager.addListener(frame.getDownloadPath(), this);
                    progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
                // Selection is compared with equals against the editor's current frame, not by
                // position.
                container.setForeground(frame.equals(editorFragment.getFrame()) ? frameAdapter.placeholder : null);
            }
        }

        @Override
        public void onDownloadStart(final String url) {
            // Events for the "no frame" cell, for a frame without a path or for another URL are
            // ignored.
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            progressView.setProgress(0);
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.onDownloadStart(url);
            }
        }

        @Override
        public void onDownloadProgress(final String url, final long current, final long total) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            progressView.setState(2);
            // Progress is a fraction here: 512 of 1024 bytes gives 0.5.
            progressView.setProgress(current / (float) total);
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.onDownloadProgress(url, current, total);
            }
        }

        @Override
        public void onDownloadStateChanged(final String url, final int state) {
            if (frame == null || frame.getDownloadPath() == null || !frame.getDownloadPath().equals(url)) {
                return;
            }
            // Callback state 2 resets the view and shows the network error. Callback state 0 sets
            // view state 3 and unzips the archive so that a later click passes ZipUtils.isReady.
            // Any other state resets the view to 0.
            if (state == 2) {
                progressView.setState(0);
                DownloadManager.showNetworkError(editorActivity);
            } else if (state == 0) {
                progressView.setState(3);
                ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
            } else {
                progressView.setState(0);
            }
            if (progressDialog != null && progressDialog.isVisible()) {
                progressDialog.onDownloadStateChanged(url, state);
            }
        }

        @Override
        public void onClick(View v) {
            if (frame == null || frame.getType().equals("Simple")) {
                editorFragment.setFrame(frame);
            } else {
                int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                if (state == 2 || state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(editorActivity)) {
                        ToastUtils.show(editorActivity, StringIds.noNetwork, 500);
                        return;
                    }
                    // The view state is set before startDownload so the cell changes at once,
                    // before any callback arrives.
                    progressView.setState(1);
                    DownloadManager.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    // The download starts for every user; VIP users also get the progress dialog,
                    // which the callbacks feed while it is visible.
                    if (MediaManager.isVip) {
                        progressDialog = FrameDownloadDialog.newInstance(frame);
                        progressDialog.show(editorActivity.getSupportFragmentManager(), progressDialog.getTag());
                    }
                } else {
                    if (ZipUtils.isReady(frame.getSavePath(), frame.getUnzipPath())) {
                        editorFragment.setFrame(frame);
                    }
                }
            }
        }
    }
}
