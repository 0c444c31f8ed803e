/*
 * Shows a horizontal list of border patterns: a fixed none entry at position 0, then one entry per
 * pattern from BorderPatternLoader. Tapping a pattern that is not yet available starts a
 * DownloadManager download, with the row's holder as listener. The holder updates its progress
 * view from the callbacks and unzips the archive into the pattern's folder when it finishes.
 * Tapping a ready pattern composes it with the current photo into the shared FitView. A second tap
 * on the selected pattern opens a PatternPreview in the host container. BorderTabs reads the
 * selected pattern kept here.
 */
package app.editor.background;

import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.editor.frame.CanvasFragment;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.FileDirUtil;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.data.BorderPatternLoader;
import com.prisario.photoeditor.view.editor.fit.model.BorderPattern;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.List;

public class PatternPanel extends BasePanel2 {
    private RecyclerView patternList;
    private PatternAdapter adapter;
    private List<BorderPattern> patterns;
    /**
     * Null means the none entry. Each holder compares it by reference with its own item to place
     * the check mark.
     */
    private BorderPattern selectedPattern;
    private PatternPreview patternPreview;
    private PhotoEditorActivity activity;
    private CanvasFragment editor;
    private FitView fitView;
    private OverlayContainer host;

    public PatternPanel(PhotoEditorActivity activity, CanvasFragment editor, FitView fitView, OverlayContainer host) {
        super(activity);
        this.activity = activity;
        this.editor = editor;
        this.fitView = fitView;
        this.host = host;
        initViews();
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void attach(ViewGroup parent) {
        super.attach(parent);
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void detach() {
        super.detach();
    }

    @Override // com.prisario.photoeditor.base.BasePanel2
    public void onRefresh() {
    }

    public BorderPattern getSelectedPattern() {
        return this.selectedPattern;
    }

    public void initViews() {
        View view = this.activity.getLayoutInflater().inflate(LayoutIds.layout_border_pattern, null);
        this.contentView = view;
        this.patternList = (RecyclerView) view.findViewById(ResourceIds.pattern_list);
        int colorPadding = DimenUtils.dp2px(this.activity, 16.0f);
        this.patterns = BorderPatternLoader.getInstance(this.activity).getPatterns();
        this.patternList.setHasFixedSize(true);
        this.patternList.addItemDecoration(new SpaceItemDecoration(colorPadding / 4, true, false, colorPadding, colorPadding));
        // Orientation 0 is horizontal.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, 0, false);
        this.patternList.setLayoutManager(layoutManager);
        this.adapter = new PatternAdapter();
        this.patternList.setAdapter(this.adapter);
    }

    private class PatternAdapter extends RecyclerView.Adapter<PatternHolder> {
        public PatternAdapter() {
        }

        // Rebinds only the download state and check mark of every item
        private void refreshItems() {
            // The non-empty payload sends onBindViewHolder down the partial path, which updates
            // the download view and check mark without reloading thumbnails.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public int getItemCount() {
            // One more than the pattern count, for the none entry. With 3 patterns there are 4
            // rows, and row 2 shows patterns.get(1).
            return PatternPanel.this.patterns.size() + 1;
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(PatternHolder holder, int position) {
            holder.bind(position);
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public void onBindViewHolder(PatternHolder holder, int position, List<Object> payloads) {
            // An empty payload list falls through to the base implementation, which calls the
            // two-argument onBindViewHolder and so does a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateDownloadState(position);
            }
        }

        @Override // androidx.recyclerview.widget.RecyclerView.Adapter
        public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PatternPanel panel = PatternPanel.this;
            return panel.new PatternHolder(LayoutInflater.from(panel.activity).inflate(LayoutIds.item_border_pattern, parent, false));
        }
    }

    /**
     * Each holder also listens for downloads of whichever pattern it currently shows.
     */
    private class PatternHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private BorderPattern item;
        private ImageView thumb;
        private ImageView vCheck;
        private DownloadProgressView vDownload;

        public PatternHolder(View itemView) {
            super(itemView);
            this.thumb = (ImageView) itemView.findViewById(ResourceIds.item_thumb);
            this.vCheck = (ImageView) itemView.findViewById(ResourceIds.item_check);
            this.vDownload = (DownloadProgressView) itemView.findViewById(ResourceIds.item_download);
            itemView.setOnClickListener(this);
        }

        @Override // app.photo.download.DownloadListener
        public void onDownloadProgress(String path, long current, long total) {
            // A recycled holder may still be registered for an earlier pattern, so events are
            // applied only when their path matches the current item's URL. The none row has a null
            // item and ignores all events.
            BorderPattern pattern = this.item;
            if (pattern != null && pattern.getUrl() != null && this.item.getUrl().equals(path)) {
                this.vDownload.setState(2);
                // Float division: when total is 0 this gives Infinity or NaN rather than throwing.
                this.vDownload.setProgress(((float) current) / total);
            }
        }

        public void bind(int position) {
            // Position 0 is the "no pattern" item
            if (position == 0) {
                // item stays null for this row, which makes it match a null selectedPattern.
                this.item = null;
                this.thumb.setBackgroundResource(DrawableIds.pattern_none_background);
                this.thumb.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                // Cancels any image load still pending from a pattern this recycled view showed
                // before.
                ImageLoader.clear(PatternPanel.this.activity, this.thumb);
                this.thumb.setImageResource(DrawableIds.ic_none);
                this.vCheck.setBackgroundResource(DrawableIds.pattern_none_check_background);
                this.vCheck.setImageDrawable(null);
            } else {
                BorderPattern item = PatternPanel.this.patterns.get(position - 1);
                this.item = item;
                this.thumb.setBackground(null);
                this.thumb.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.loadImage(PatternPanel.this.activity, item.getThumbnail(), this.thumb);
                this.vCheck.setBackgroundResource(DrawableIds.pattern_check_background);
                this.vCheck.setImageResource(DrawableIds.ic_check);
            }
            updateDownloadState(position);
        }

        /**
         * Also called on its own for partial rebinds. The none row never shows a progress view.
         * For other rows, DownloadManager's state drives the view: state 3 hides it and unpacks
         * the zip if the folder is missing. The holder registers itself as listener on every call.
         */
        public void updateDownloadState(int position) {
            if (position == 0) {
                this.vDownload.setVisibility(View.GONE);
            } else {
                int state = DownloadManager.getState(this.item.getUrl(), this.item.getZipPath());
                this.vDownload.setState(state);
                DownloadManager.addListener(this.item.getUrl(), this);
                if (state == 3) {
                    this.vDownload.setVisibility(View.GONE);
                    if (!FileDirUtil.exists(this.item.getFolder())) {
                        ZipUtils.unzip(this.item.getZipPath(), this.item.getFolder());
                    }
                } else {
                    this.vDownload.setVisibility(View.VISIBLE);
                }
            }
            // Compared by reference, so the none row carries the check mark when selectedPattern
            // is null.
            if (PatternPanel.this.selectedPattern == this.item) {
                this.vCheck.setVisibility(View.VISIBLE);
            } else {
                this.vCheck.setVisibility(View.GONE);
            }
        }

        @Override // app.photo.download.DownloadListener
        public void onDownloadStart(String path) {
            BorderPattern pattern = this.item;
            if (pattern != null && pattern.getUrl() != null && this.item.getUrl().equals(path)) {
                this.vDownload.setState(2);
                this.vDownload.setProgress(0.0f);
            }
        }

        @Override // app.photo.download.DownloadListener
        public void onDownloadStateChanged(String path, int status) {
            BorderPattern pattern = this.item;
            if (pattern != null && pattern.getUrl() != null && this.item.getUrl().equals(path)) {
                // Status 2 resets the view to state 0 and shows the download error. Status 0 sets
                // state 3 and unpacks the archive. Any other status resets to state 0.
                if (status == 2) {
                    this.vDownload.setState(0);
                    DownloadManager.showDownloadError(PatternPanel.this.activity);
                } else if (status == 0) {
                    this.vDownload.setState(3);
                    ZipUtils.unzip(this.item.getZipPath(), this.item.getFolder());
                } else {
                    this.vDownload.setState(0);
                }
            }
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View v) {
            // Choosing none removes any composite by showing the plain current bitmap.
            if (getAdapterPosition() == 0) {
                PatternPanel.this.selectedPattern = this.item;
                PatternPanel.this.fitView.setBitmap(PatternPanel.this.activity.getCurrentBitmap(), true);
            } else {
                // States 1 and 2 ignore the tap. State 0 needs a network connection, then sets the
                // view to state 1 and starts a download. Any other state goes on to the ready
                // check.
                int state = DownloadManager.getState(this.item.getUrl(), this.item.getZipPath());
                if (state == 2) {
                    return;
                }
                if (state == 1) {
                    return;
                }
                if (state == 0) {
                    if (!AppSettings.isNetworkAvailable(PatternPanel.this.activity)) {
                        ToastUtils.show(PatternPanel.this.activity, StringIds.network_unavailable, 500);
                        return;
                    }
                    this.vDownload.setState(1);
                    // This holder is passed as listener so its progress view follows the download.
                    DownloadManager.startDownload(this.item.getUrl(), this.item.getZipPath(), true, this);
                    return;
                }
                // Stops here until ZipUtils.isReady reports the zip and its folder ready.
                if (!ZipUtils.isReady(this.item.getZipPath(), this.item.getFolder())) {
                    return;
                }
                // A second tap on the selected pattern opens the editor for it
                if (PatternPanel.this.selectedPattern == this.item) {
                    if (PatternPanel.this.patternPreview == null) {
                        // Created on first use and then kept, so reopening the same pattern reuses
                        // its BorderView as it was left.
                        PatternPanel.this.patternPreview = new PatternPreview(PatternPanel.this.activity, PatternPanel.this.fitView);
                    }
                    // showIn must come before setPattern: showIn hides the preview frame, and
                    // setPattern makes it visible again.
                    PatternPanel.this.patternPreview.showIn(PatternPanel.this.host);
                    PatternPanel.this.patternPreview.setPattern(this.item);
                    return;
                }
                PatternPanel.this.selectedPattern = this.item;
                // Composes the current photo with the pattern image and the border image read from
                // the pattern's folder.
                PatternPanel.this.fitView.setBitmap(BitmapFiles.composeBorder(PatternPanel.this.activity.getCurrentBitmap(), BitmapFactory.decodeFile(PatternPanel.this.selectedPattern.getFolder() + File.separator + PatternPanel.this.selectedPattern.getPatternName()), BitmapFactory.decodeFile(PatternPanel.this.selectedPattern.getFolder() + File.separator + PatternPanel.this.selectedPattern.getBorderName())), true);
            }
            // The early returns, including the preview path, skip this. Only choosing none or a
            // new pattern refreshes every row's check mark.
            PatternPanel.this.adapter.refreshItems();
        }
    }
}
