/*
 * Shows a grid of collage frames led by a "no frame" cell, and applies the tapped frame to the
 * host activity's frame view. Frames that are not of type "Simple" must first be downloaded and
 * unzipped before they can be applied. Each holder registers itself with DownloadManager under its
 * frame's download URL. It then updates its own progress view and passes each event on to the
 * detail dialog while that dialog is visible. A FrameChangeEvent triggers a payload rebind of
 * every cell, which redraws only the selection highlight and the progress state.
 */
package app.collage.panel;

import com.lb.library.FileDirUtil;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;
import org.greenrobot.eventbus.Subscribe;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.FrameDownloadDialog;
import app.config.event.FrameChangeEvent;

import java.util.ArrayList;
import java.util.List;

public class CollageFrameFragment extends BaseFragment {

    /**
     * Assigned in onAttach by casting the attaching context, so a context that is not a
     * CollageActivity throws ClassCastException there. The adapter and every holder use it to load
     * images, show toasts, open dialogs and read or set the current frame.
     */
    private CollageActivity hostActivity;
    private FrameAdapter adapter;
    /**
     * Created only when a VIP user starts a frame download. Holders forward their download
     * callbacks to it, but only while isVisible() returns true.
     */
    private FrameDownloadDialog detailDialog;
    /**
     * Read from the arguments under "key_frame", the same key newInstance writes.
     */
    private List<FrameBean.Frame> frames;

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_collage_frame;
    }

    @Override
    protected boolean isStatusBarTransparent() {
        return true;
    }

    /**
     * The list is stored in the fragment arguments, so it is still available after the system
     * recreates the fragment.
     */
    public static CollageFrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        CollageFrameFragment frameFragment = new CollageFrameFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_frame", frames);
        frameFragment.setArguments(bundle);
        return frameFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.hostActivity = (CollageActivity) context;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Throws NullPointerException if the fragment was built without newInstance, because
        // getArguments() is then null.
        this.frames = getArguments().getParcelableArrayList("key_frame");
        RecyclerView recyclerView = view.findViewById(ResourceIds.recycler_view);
        // Tablets get 6 columns and other devices get 4.
        int spanCount = ScreenUtils.isTablet(this.hostActivity) ? 6 : 4;
        // The 4 dp gap is converted to pixels for the current screen density.
        recyclerView.addItemDecoration(new GridSpacingDecoration(DimenUtils.dp2px(this.hostActivity, 4.0f)));
        recyclerView.setLayoutManager(new GridLayoutManager(this.hostActivity, spanCount));
        this.adapter = new FrameAdapter(this.hostActivity);
        recyclerView.setAdapter(this.adapter);
        // The adapter shows one cell more than the list holds, so 10 frames give 11 cells, with
        // the "no frame" cell at position 0.
        this.adapter.setFrames(this.frames);
    }

    /**
     * Uses the "check" payload, so cells redraw only their highlight and progress state and their
     * preview images are not reloaded.
     */
    @Subscribe
    public void onSetFrame(FrameChangeEvent event) {
        this.adapter.refreshChecked();
    }

    /**
     * Binds one cell, handles taps on it, and receives download callbacks for the frame it
     * currently shows.
     */
    private class FrameHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        /**
         * Null when this holder shows the "no frame" cell.
         */
        private FrameBean.Frame frame;
        private FrameLayout frameLayout;
        private ImageView previewView;
        private DownloadProgressView progressView;

        public FrameHolder(View itemView) {
            super(itemView);
            this.frameLayout = itemView.findViewById(ResourceIds.frame_container);
            this.previewView = itemView.findViewById(ResourceIds.preview_image);
            this.progressView = itemView.findViewById(ResourceIds.download_progress);
            itemView.setOnClickListener(this);
        }

        /**
         * A null frame gets the placeholder icon, and a "Simple" frame gets its remote preview.
         * Any other frame has its URL and local paths worked out first, and the download state
         * then decides where its preview comes from.
         */
        public void bindFrame(FrameBean.Frame frame) {
            this.frame = frame;
            CollageActivity collageActivity;
            if (frame == null) {
                this.previewView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(CollageFrameFragment.this.hostActivity, this.previewView);
                this.previewView.setImageResource(DrawableIds.ic_frame_none);
            } else {
                this.previewView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                if (frame.getType().equals("Simple")) {
                    collageActivity = CollageFrameFragment.this.hostActivity;
                    StringBuilder sb = new StringBuilder();
                    sb.append(DownloadPaths.baseUrl);
                    sb.append(frame.getPreview());
                    ImageLoader.loadImage(collageActivity, sb.toString(), this.previewView);
                } else {
                    // The paths are recomputed on every bind. The download URL is baseUrl plus the
                    // frame file. The save path (getCachePath with true) and the unzip path (with
                    // false) both sit under localDir. The URL is also the key for state lookups
                    // and listener registration.
                    frame.setDownloadPath(DownloadPaths.baseUrl + frame.getFrame());
                    String sb2 = DownloadPaths.localDir +
                            FileUtils.getCachePath(frame.getDownloadPath(), true);
                    frame.setSavePath(sb2);
                    frame.setUnzipPath(DownloadPaths.localDir +
                            FileUtils.getCachePath(frame.getDownloadPath(), false));
                    int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                    // For state 3, the preview comes from the unzipped folder if it exists.
                    // Otherwise the remote preview is shown and the saved archive is unzipped now,
                    // so a later bind finds the folder.
                    if (state == 3) {
                        if (FileDirUtil.exists(frame.getUnzipPath())) {
                            collageActivity = CollageFrameFragment.this.hostActivity;
                            StringBuilder sb3 = new StringBuilder();
                            sb3.append(frame.getUnzipPath());
                            sb3.append("/preview");
                            ImageLoader.loadImage(collageActivity, sb3.toString(), this.previewView);
                        } else {
                            collageActivity = CollageFrameFragment.this.hostActivity;
                            StringBuilder sb4 = new StringBuilder();
                            sb4.append(DownloadPaths.baseUrl);
                            sb4.append(frame.getPreview());
                            ImageLoader.loadImage(collageActivity, sb4.toString(), this.previewView);
                            ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                        }
                    } else {
                        // Every state other than 3 shows the remote preview.
                        collageActivity = CollageFrameFragment.this.hostActivity;
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(DownloadPaths.baseUrl);
                        sb5.append(frame.getPreview());
                        ImageLoader.loadImage(collageActivity, sb5.toString(), this.previewView);
                    }
                }
            }
            // Runs after every full bind, so a recycled cell never keeps the highlight or progress
            // of the frame it showed before.
            refreshState();
        }

        /**
         * Highlights the cell whose frame equals the activity's current frame, using equals. The
         * null cell is highlighted when the activity has no frame. For a non-"Simple" frame, the
         * progress view gets the download state and stays visible unless that state is 3.
         */
        public void refreshState() {
            FrameLayout frameLayout;
            Drawable drawable = null;
            if (this.frame == null) {
                this.progressView.setVisibility(View.GONE);
                // The "no frame" cell is highlighted only when the frame view holds no frame.
                if (CollageFrameFragment.this.hostActivity.frameView.getFrame() != null) {
                    frameLayout = this.frameLayout;
                } else {
                    frameLayout = this.frameLayout;
                    drawable = CollageFrameFragment.this.adapter.emptyDrawable;
                }
            } else {
                int visibility = View.GONE;
                if (this.frame.getType().equals("Simple")) {
                    this.progressView.setVisibility(View.GONE);
                } else {
                    int state = DownloadManager.getState(this.frame.getDownloadPath(),
                            this.frame.getSavePath());
                    this.progressView.setState(state);
                    // Registers again on every refresh, so callbacks reach whichever holder now
                    // shows this URL. Each callback also checks the URL against the current frame,
                    // because a recycled holder may have been registered for an earlier one.
                    DownloadManager.addListener(this.frame.getDownloadPath(), this);
                    DownloadProgressView downloadProgressView = this.progressView;
                    if (state != 3) {
                        // Progress stays visible in every state except 3.
                        visibility = View.VISIBLE;
                    }
                    downloadProgressView.setVisibility(visibility);
                }
                if (!this.frame.equals(CollageFrameFragment.this.hostActivity.frameView.getFrame())) {
                    frameLayout = this.frameLayout;
                } else {
                    frameLayout = this.frameLayout;
                    drawable = CollageFrameFragment.this.adapter.emptyDrawable;
                }
            }
            // A null drawable clears the highlight from cells that are not selected.
            frameLayout.setForeground(drawable);
        }

        @Override
        public void onClick(View v) {
            // The null cell and "Simple" frames skip every download check and are applied at once.
            if (this.frame != null && !this.frame.getType().equals("Simple")) {
                int state = DownloadManager.getState(this.frame.getDownloadPath(),
                        this.frame.getSavePath());
                // A tap does nothing while the state is 1 or 2.
                if (state == 2 || state == 1) {
                    return;
                }
                // For state 0 the tap starts a download and does not apply the frame. It needs a
                // network connection, sets the progress view to state 1, and opens the detail
                // dialog for VIP users. The frame is applied on a later tap.
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(CollageFrameFragment.this.hostActivity)) {
                        ToastUtils.show(CollageFrameFragment.this.hostActivity, StringIds.network_unavailable, 500);
                        return;
                    }
                    this.progressView.setState(1);
                    DownloadManager.startDownload(this.frame.getDownloadPath(),
                            this.frame.getSavePath(), true, this);
                    if (MediaManager.isVip) {
                        CollageFrameFragment.this.detailDialog = FrameDownloadDialog.newInstance(this.frame);
                        CollageFrameFragment.this.detailDialog.show(
                                CollageFrameFragment.this.hostActivity.getSupportFragmentManager(),
                                CollageFrameFragment.this.detailDialog.getTag());
                    }
                    return;
                } else if (!ZipUtils.isReady(this.frame.getSavePath(), this.frame.getUnzipPath())) {
                    return;
                }
            }
            // a null frame is the "no frame" item and clears the current frame
            CollageFrameFragment.this.hostActivity.frameView.setFrame(this.frame);
        }

        /**
         * All three callbacks ignore URLs other than this frame's download path, so events for
         * other frames leave this cell unchanged.
         */
        @Override
        public void onDownloadStart(String url) {
            if (this.frame != null && this.frame.getDownloadPath() != null &&
                    this.frame.getDownloadPath().equals(url)) {
                this.progressView.setState(2);
                this.progressView.setProgress(0.0f);
                if (CollageFrameFragment.this.detailDialog != null && CollageFrameFragment.this.detailDialog.isVisible()) {
                    CollageFrameFragment.this.detailDialog.onDownloadStart(url);
                }
            }
        }

        @Override
        public void onDownloadProgress(String url, long current, long total) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(url)) {
                this.progressView.setState(2);
                // Progress is a fraction between 0 and 1, so 512 of 2048 bytes gives 0.25. If
                // total is 0, float division yields Infinity, or NaN when current is also 0.
                this.progressView.setProgress(((float) current) / ((float) total));
                if (CollageFrameFragment.this.detailDialog != null && CollageFrameFragment.this.detailDialog.isVisible()) {
                    CollageFrameFragment.this.detailDialog.onDownloadProgress(url, current, total);
                }
            }
        }

        /**
         * The callback state codes map onto different progress states. Callback 2 resets the
         * progress to 0 and shows the download error. Callback 0 sets progress state 3 and unzips
         * the archive. Any other callback resets the progress to 0.
         */
        @Override
        public void onDownloadStateChanged(String url, int state) {
            if (this.frame != null && this.frame.getDownloadPath() != null && this.frame.getDownloadPath().equals(url)) {
                if (state == 2) {
                    this.progressView.setState(0);
                    DownloadManager.showDownloadError(CollageFrameFragment.this.hostActivity);
                } else if (state == 0) {
                    this.progressView.setState(3);
                    ZipUtils.unzip(this.frame.getSavePath(), this.frame.getUnzipPath());
                } else {
                    this.progressView.setState(0);
                }
                // The dialog is notified after the cell itself has been updated.
                if (CollageFrameFragment.this.detailDialog != null && CollageFrameFragment.this.detailDialog.isVisible()) {
                    CollageFrameFragment.this.detailDialog.onDownloadStateChanged(url, state);
                }
            }
        }
    }

    /**
     * Position 0 maps to a null frame, and position n maps to frames[n-1].
     */
    private class FrameAdapter extends RecyclerView.Adapter<FrameHolder> {
        /**
         * The foreground drawn over the selected cell. It is loaded once and shared by all
         * holders.
         */
        private Drawable emptyDrawable;
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;

        public FrameAdapter(Activity context) {
            this.inflater = context.getLayoutInflater();
            this.emptyDrawable = ContextCompat.getDrawable(CollageFrameFragment.this.hostActivity,
                    DrawableIds.item_selected_foreground);
        }

        @Override
        public FrameHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FrameHolder(this.inflater.inflate(LayoutIds.item_collage_frame, parent, false));
        }

        @Override
        public int getItemCount() {
            // A null list gives zero cells, not even the "no frame" cell.
            return this.frames == null ? 0 : this.frames.size() + 1;
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position) {
            // position 0 is the "no frame" item
            holder.bindFrame(position == 0 ? null : this.frames.get(position - 1));
        }

        @Override
        public void onBindViewHolder(FrameHolder holder, int position, List<Object> payloads) {
            // An empty payload list falls back to the full two-argument bind. Any payload only
            // calls refreshState.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }

        private void refreshChecked() {
            // Covers every position, including the "no frame" cell, with the "check" payload.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
