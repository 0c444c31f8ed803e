/*
 * Shows a grid of frames passed in the arguments, with an extra "no frame" tile at position 0, and
 * applies the tapped frame to the host activity's multiFitView. It then notifies the activity
 * through onFrameSelected. "Simple" frames show only a remote preview. For every other frame, bind
 * computes download, save and unzip paths and stores them on the bean; onClick, refreshState and
 * the download callbacks then query DownloadManager with them. Holders register as
 * DownloadListeners for their frame's path and forward events to a shared dialog. While started,
 * the fragment receives FrameChangeEvents and refreshes only highlights and progress.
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.FrameDownloadDialog;
import app.config.event.FrameChangeEvent;

import com.prisario.photoeditor.activity.MultiFitActivity;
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

public class MultiFitFrameFragment extends BaseFragment {
    private MultiFitActivity activity;
    private MultiFitFrameAdapter adapter;
    /**
     * List taken from the arguments and handed to the adapter.
     */
    private List<FrameBean.Frame> frames;
    /**
     * One dialog slot shared by all holders; it holds the last dialog opened by a tap, and events
     * reach it only while it is visible.
     */
    private FrameDownloadDialog dialog;

    /**
     * The list is stored as a parcelable array under "key_frame" and read back in onViewCreated.
     */
    public static MultiFitFrameFragment newInstance(ArrayList<FrameBean.Frame> frames) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("key_frame", frames);
        MultiFitFrameFragment fragment = new MultiFitFrameFragment();
        fragment.setArguments(args);
        return fragment;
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
        // onAttach precedes onViewCreated, so this field is set before the grid is built. Hosting
        // in any activity other than MultiFitActivity fails this cast.
        this.activity = (MultiFitActivity) context;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // getArguments is null unless the fragment was created through newInstance.
        frames = getArguments().getParcelableArrayList("key_frame");

        RecyclerView recyclerView = (RecyclerView) view.findViewById(ResourceIds.recyclerView);
        // Six columns on tablets, four elsewhere, separated by 4dp.
        int spanCount = ScreenUtils.isTablet(activity) ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        recyclerView.setLayoutManager(new GridLayoutManager(activity, spanCount));
        recyclerView.setAdapter(adapter = new MultiFitFrameAdapter(activity));
        // The full rebind this causes is what first shows the tiles, including position 0.
        adapter.setFrames(frames);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is limited to the started state, so FrameChangeEvents that arrive while
        // stopped are not delivered.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        // Unregistered before the superclass stop, matching the registration done after the
        // superclass start.
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onSetFrame(FrameChangeEvent event) {
        // Payload rebind of every tile; previews stay as they are and only highlight and progress
        // are recomputed.
        adapter.refreshCheckState();
    }

    private class MultiFitFrameAdapter extends RecyclerView.Adapter<MultiFitFrameViewHolder> {
        private List<FrameBean.Frame> frames;
        private LayoutInflater inflater;
        /**
         * Set as the container foreground on the tile matching the view's current frame.
         */
        private Drawable selectedForeground;

        public MultiFitFrameAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            selectedForeground = ContextCompat.getDrawable(MultiFitFrameFragment.this.activity, DrawableIds.itemSelectedForeground);
        }

        @Override
        public void onBindViewHolder(MultiFitFrameViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list leads through the standard path to the two-argument
            // onBindViewHolder and a full bind. Any payload only refreshes state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        private void refreshCheckState() {
            // Covers all items, position 0 included, so the "no frame" highlight also updates.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        // One extra item at position 0 for "no frame"
        @Override
        public int getItemCount() {
            // For 3 frames this gives 4 tiles. A null list gives 0 tiles, with no "no frame" entry
            // until setFrames runs.
            return frames == null ? 0 : frames.size() + 1;
        }

        @Override
        public void onBindViewHolder(MultiFitFrameViewHolder holder, int position) {
            // Position 0 is "no frame"; position 1 binds frames.get(0).
            holder.bind(position == 0 ? null : frames.get(position - 1));
        }

        @Override
        public MultiFitFrameViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MultiFitFrameViewHolder(inflater.inflate(LayoutIds.itemFrame, parent, false));
        }

        public void setFrames(List<FrameBean.Frame> frames) {
            this.frames = frames;
            notifyDataSetChanged();
        }
    }

    private class MultiFitFrameViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener{
        private FrameLayout frameContainer;
        private ImageView preview;
        private DownloadProgressView progressView;
        /**
         * Null when this holder shows the "no frame" tile.
         */
        private FrameBean.Frame frame;

        public MultiFitFrameViewHolder(View itemView) {
            super(itemView);
            frameContainer = (FrameLayout) itemView.findViewById(ResourceIds.itemContainer);
            preview = (ImageView) itemView.findViewById(ResourceIds.itemImage);
            progressView = (DownloadProgressView) itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }


        public void bind(FrameBean.Frame frame) {
            this.frame = frame;
            if (frame == null) {
                preview.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Pending loads are cleared so a recycled holder does not later show a frame
                // preview on the "no frame" tile.
                ImageLoader.clear(activity, preview);
                preview.setImageResource(DrawableIds.noFrame);
            } else {
                preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // "Simple" frames skip all download handling and load their remote preview.
                if (frame.getType().equals("Simple")) {
                    ImageLoader.loadImage(activity, DownloadPaths.baseUrl + frame.getPreview(), preview);
                } else {
                    // The paths must be written onto the bean here before refreshState runs, since
                    // it and the click and listener code read them back. The boolean passed to
                    // getCachePath selects the save path or the unzip path.
                    frame.setDownloadPath(DownloadPaths.baseUrl + frame.getFrame());
                    frame.setSavePath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), true));
                    frame.setUnzipPath(DownloadPaths.localDir + FileUtils.getCachePath(frame.getDownloadPath(), false));
                    // In state 3 the unzipped preview is preferred. If the folder is missing, the
                    // remote preview is shown and the saved archive is unzipped again.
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
            // Highlight and progress are applied after every full bind.
            refreshState();
        }

        public void refreshState() {
            if (frame == null) {
                progressView.setVisibility(View.GONE);
                // Highlighted exactly when multiFitView has no frame.
                frameContainer.setForeground(activity.multiFitView.getFrame() != null ? null : adapter.selectedForeground);
            } else {
                if (!frame.getType().equals("Simple")) {
                    int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                    progressView.setState(state);
                    // The holder is re-registered for its current path on every refresh, including
                    // payload refreshes.
                    DownloadManager.addListener(frame.getDownloadPath(), this);
                    // Only state 3 hides the progress view.
                    progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
                } else {
                    progressView.setVisibility(View.GONE);
                }
                // Selection is matched with equals, not identity.
                frameContainer.setForeground(frame.equals(activity.multiFitView.getFrame()) ? adapter.selectedForeground : null);
            }
        }

        @Override
        public void onClick(View v) {
            if (frame != null && !frame.getType().equals("Simple")) {
                int state = DownloadManager.getState(frame.getDownloadPath(), frame.getSavePath());
                // Taps in states 1 or 2 do nothing.
                if (state == 2 || state == 1) {
                    return;
                }
                // From state 0 a download begins only when the network check passes; otherwise a
                // short toast appears and the tap ends.
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(activity)) {
                        ToastUtils.show(activity, StringIds.noNetwork, 500);
                        return;
                    }
                    // The progress view shows state 1 at once, before any download callback
                    // arrives.
                    progressView.setState(1);
                    DownloadManager.startDownload(frame.getDownloadPath(), frame.getSavePath(), true, this);
                    // For VIP users a dialog is opened and stored in the shared field so callbacks
                    // reach it.
                    if (MediaManager.isVip) {
                        dialog = FrameDownloadDialog.newInstance(frame);
                        dialog.show(activity.getSupportFragmentManager(), dialog.getTag());
                    }
                    // Starting a download never applies the frame; another tap is needed once it
                    // finishes.
                    return;
                }

                // In remaining states the frame is applied only when ZipUtils.isReady confirms the
                // unzipped content.
                if (!ZipUtils.isReady(frame.getSavePath(), frame.getUnzipPath())) return;
            }
            // A null frame is the "no frame" item and clears the current frame
            activity.multiFitView.setFrame(frame);
            // Called after every applied selection, including "no frame", and only after
            // multiFitView has been updated.
            activity.onFrameSelected();
        }

        @Override
        public void onDownloadProgress(String path, long downloaded, long total) {
            // The path check discards events for paths this holder was registered for before it
            // was rebound to another frame.
            if (frame != null && frame.getDownloadPath() != null && frame.getDownloadPath().equals(path)) {
                progressView.setState(2);
                // Float division keeps the fraction, e.g. 300 of 1200 bytes gives 0.25. A total of
                // 0 gives a non-finite value rather than an exception.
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
                // The callback's state codes differ from getState's. Callback 2 resets the tile to
                // 0 and reports an error, callback 0 sets it to 3 and unzips, and other codes
                // reset it to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else if (state == 0) {
                    progressView.setState(3);
                    // Unzipping here makes the archive ready for the ZipUtils.isReady check in
                    // onClick.
                    ZipUtils.unzip(frame.getSavePath(), frame.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
                // The visible dialog receives the callback's own state value, not the mapped one.
                if (dialog != null && dialog.isVisible()) dialog.onDownloadStateChanged(path, state);
            }
        }
    }
}
