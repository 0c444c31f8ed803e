/*
 * Shows a grid of frames passed in the arguments, with an extra "no frame" tile at position 0, and
 * applies the tapped frame to the host activity's freeStyleView. Frames of type "Simple" only show
 * a remote preview. Every other frame is an archive: bind derives and stores its download, save
 * and unzip paths on the frame bean. onClick, refreshState and the download callbacks all look up
 * its state through DownloadManager using those paths. Each view holder registers itself as a
 * DownloadListener for its frame's path, updates its progress view, and forwards events to the
 * fragment's shared dialog. A FrameChangeEvent triggers a payload rebind that only refreshes
 * highlights and progress.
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

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.FrameDownloadDialog;
import app.config.event.FrameChangeEvent;

import com.prisario.photoeditor.activity.FreestyleActivity;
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

import java.util.ArrayList;
import java.util.List;

public class FreestyleFrameFragment extends BaseFragment {
    private FreestyleActivity activity;
    private FreestyleFrameAdapter adapter;
    /**
     * List read from the arguments and handed to the adapter.
     */
    private List<FrameBean.Frame> frames;
    /**
     * Shared by all view holders and holds the most recently opened download dialog; holders
     * forward download events to it while it is visible.
     */
    private FrameDownloadDialog dialog;

    /**
     * Frames are stored as a parcelable list under "key_frame" and read back in onViewCreated.
     */
    public static FreestyleFrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_frame", frames);
        FreestyleFrameFragment fragment = new FreestyleFrameFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // Arguments must have been set by newInstance; otherwise getArguments returns null here.
        frames = getArguments().getParcelableArrayList("key_frame");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.recyclerView);
        // Tablets get six columns and other screens four, with 4dp between tiles.
        int spanCount = ScreenUtils.isTablet(activity) ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recyclerView.setAdapter(adapter = new FreestyleFrameAdapter(activity));
        // Supplying the list triggers a full rebind, so the grid, including the "no frame" tile,
        // appears only after this call.
        adapter.setFrames(frames);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentFrameList;
    }

    @Override
    protected boolean useCustomBar() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onViewCreated, so the activity is already set when the grid and
        // adapter are built. A host that is not a FreestyleActivity fails this cast.
        this.activity = (FreestyleActivity) context;
    }

    @Subscribe
    public void onSetFrame(FrameChangeEvent event) {
        // Rebinds every tile with a payload, so only highlights and progress change and no preview
        // is reloaded.
        adapter.refreshCheckState();
    }

    private class FreestyleFrameAdapter extends RecyclerView.Adapter<FreestyleFrameViewHolder> {

        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;
        /**
         * Drawn as the container foreground on whichever tile matches the current frame.
         */
        private Drawable selectedForeground;

        public FreestyleFrameAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            selectedForeground = ContextCompat.getDrawable(FreestyleFrameFragment.this.activity, DrawableIds.itemSelectedForeground);
        }

        @Override
        public void onBindViewHolder(FreestyleFrameViewHolder holder, int position, List<Object> payloads) {
            // With no payload the standard path runs, which ends in the two-argument
            // onBindViewHolder and a full bind. Any payload, such as "check", only calls
            // refreshState.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        private void refreshCheckState() {
            // The range covers every item including position 0, so the "no frame" tile's highlight
            // is refreshed too.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        // One extra item at position 0 for "no frame"
        @Override
        public int getItemCount() {
            // With 5 frames this returns 6; with a null list it returns 0, so no "no frame" tile
            // appears before setFrames.
            return frames == null ? 0 : frames.size() + 1;
        }

        @Override
        public void onBindViewHolder(FreestyleFrameViewHolder holder, int position) {
            // Position 0 binds null for "no frame"; position 3 binds frames.get(2).
            holder.bind(position == 0 ? null : frames.get(position - 1));
        }

        @Override
        public FreestyleFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FreestyleFrameViewHolder(inflater.inflate(LayoutIds.itemFrame, parent, false));
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    private class FreestyleFrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener{
        private FrameLayout frameContainer;
        private ImageView preview;
        private DownloadProgressView progressView;
        /**
         * Null while this holder shows the "no frame" tile.
         */
        private FrameBean.Frame frame;

        public FreestyleFrameViewHolder(View itemView) {
            super(itemView);
            frameContainer = (FrameLayout) itemView.findViewById(ResourceIds.itemContainer);
            preview = (ImageView) itemView.findViewById(ResourceIds.itemImage);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }


        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                // The "no frame" tile clears any pending image load first, so a recycled holder
                // does not later receive a frame preview.
                preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                ImageLoader.clear(activity, preview);
                preview.setImageResource(DrawableIds.noFrame);
            } else {
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // "Simple" frames need no download and show their remote preview directly.
                if (frame.getType().equals("Simple")) {
                    ImageLoader.loadImage(activity, DownloadPaths.baseUrl + frame.getPreview(), preview);
                } else {
                    // Paths are derived from the frame's remote file and written back onto the
                    // bean. refreshState, onClick and the listener callbacks depend on them being
                    // set here first. The save and unzip paths differ only in the flag passed to
                    // getCachePath.
                    frame.setDownloadPath(DownloadPaths.baseUrl + frame.getFrame());
                    frame.setSavePath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), true));
                    frame.setUnzipPath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), false));
                    // In state 3 the local copy is used: the unzipped preview is shown if the
                    // folder exists. Otherwise the remote preview is shown while the archive is
                    // unzipped again.
                    if (DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath()) == 3) {
                        if (FileDirUtil.exists(frame.getUnzipPath())) {
                            ImageLoader.loadImage(activity, frame.getUnzipPath().concat("/preview"), preview);
                        } else {
                            ImageLoader.loadImage(activity, DownloadPaths.baseUrl + frame.getPreview(), preview);
                            ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                        }
                    } else {
                        ImageLoader.loadImage(activity, DownloadPaths.baseUrl + frame.getPreview(), preview);
                    }
                }
            }
            // Applies the highlight and progress state for the newly bound frame.
            refreshState();
        }

        public void refreshState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                // The "no frame" tile is highlighted exactly when the view currently has no frame.
                frameContainer.setForeground(activity.freeStyleView.getFrame() != null ? null : adapter.selectedForeground);
            } else {
                if (!frame.getType().equals("Simple")) {
                    int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                    progressView.setState(state);
                    // Registers this holder for the frame's download path on every refresh, so it
                    // receives events for that path after it is rebound.
                    DownloadManager.addListener(frame.getDownloadPath(), this);
                    // The progress view stays visible for every state except 3.
                    progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
                // Comparison uses equals, so a frame bean equal to the applied one is highlighted
                // even if it is a different instance.
                frameContainer.setForeground(frame.equals(activity.freeStyleView.getFrame()) ? adapter.selectedForeground : null);
            }
        }

        @Override
        public void onClick(View v) {
            if (frame != null && !frame.getType().equals("Simple")) {
                int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                // Taps in states 1 and 2 are ignored.
                if (state == 2 || state == 1) {
                    return;
                }
                // State 0 starts a download, but only when a network is reported available;
                // otherwise a short toast is shown and nothing changes.
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity, StringIds.noNetwork, 500);
                        return;
                    }
                    // The progress view is set to state 1 before the download starts, ahead of any
                    // callback.
                    progressView.setState(1);
                    DownloadManager.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    // VIP users also see the download dialog, which receives this holder's events
                    // through the shared field.
                    if (MediaManager.isVip) {
                        dialog = FrameDownloadDialog.newInstance(frame);
                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                    }
                    // A tap that starts a download never applies the frame; it takes another tap
                    // after completion.
                    return;
                }

                // In any other state the frame is applied only once the archive at the save path
                // is ready at the unzip path.
                if (!ZipUtils.isReady(frame.getSavePath(), frame.getUnzipPath())) return;
            }
            // A null frame is the "no frame" item and clears the current frame
            activity.freeStyleView.setFrame(frame);
        }

        @Override
        public void onDownloadProgress(String path, long downloaded, long total) {
            // Events are dropped unless they match the path of the frame currently bound, since a
            // recycled holder may still be registered for an older path.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                progressView.setState(2);
                // Casting before dividing keeps the fraction, e.g. 512 of 2048 bytes gives 0.25
                // instead of integer 0. A total of 0 yields a non-finite float rather than an
                // exception.
                progressView.setProgress((float) downloaded / total);
                if (dialog != null && dialog.isVisible()) dialog.onDownloadProgress(path, downloaded, total);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress(0.0F);
                if (dialog != null && dialog.isVisible()) dialog.onDownloadStart(path);
            }
        }

        @Override
        public void onDownloadStateChanged(String path, int state) {
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                // Callback states map differently from getState. Callback 2 resets the view to 0
                // and shows an error, callback 0 marks it 3 and unzips, and any other value resets
                // it to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else if (state == 0) {
                    progressView.setState(3);
                    // Unzipping right after completion prepares the folder that onClick checks
                    // through ZipUtils.isReady.
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
                // The dialog gets the raw callback state after the tile has been updated.
                if (dialog != null && dialog.isVisible()) dialog.onDownloadStateChanged(path, state);
            }
        }
    }
}
