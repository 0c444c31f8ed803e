/*
 * Shows a grid of templates passed in through the "key_template" argument and applies the tapped
 * one to the PosterFragment in the host's editor container. The host must be a
 * PhotoEditorActivity; onAttach keeps it and looks up that editor fragment, which the holders use
 * both to apply a template and to find which one is selected. A template that is not downloaded
 * yet is fetched and unpacked first, and its item shows the download progress meanwhile. The
 * selection highlight is refreshed through a "check" payload on resume, on each
 * TemplateAppliedEvent delivered by EventBus, and after every apply.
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

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.TemplateBean;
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

import app.editor.frame.PosterFragment;
import app.config.event.TemplateAppliedEvent;
import app.dialog.download.DownloadDialog;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import com.prisario.photoeditor.model.download.DownloadListener;
import org.greenrobot.eventbus.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class TemplateFragment extends BaseFragment {
    private TemplateAdapter adapter;
    private PhotoEditorActivity activity;
    /**
     * Found in onAttach; refreshState and onClick call it, so the editor container must hold a
     * PosterFragment before this fragment attaches.
     */
    private PosterFragment editorFragment;
    /**
     * Shared by all holders and replaced each time a VIP download starts; events are forwarded to
     * it only while it is visible.
     */
    private DownloadDialog templateDialog;

    private RecyclerView recyclerView;
    private List<TemplateBean.Template> templates;

    public static TemplateFragment newInstance(ArrayList<TemplateBean.Template> arrayList) {
        TemplateFragment fragment = new TemplateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_template", arrayList);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        templates = getArguments().getParcelableArrayList("key_template");
        recyclerView = view.findViewById(ResourceIds.recyclerView);
        // Six columns on tablets and four otherwise, with 4dp of spacing. This uses the activity
        // field, which onAttach has already set by the time the view is created.
        int spanCount = ScreenUtils.isTablet(activity) ? 6 : 4;
        int spacing = DimenUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(spacing));
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, spanCount);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new TemplateAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(templates);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentGrid;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = (PhotoEditorActivity) context;
        editorFragment = (PosterFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.editorContainer);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the highlight in step with any template applied while this fragment was not
        // resumed.
        adapter.refreshSelection();
    }

    @Subscribe
    public void onSetPoster(TemplateAppliedEvent event) {
        adapter.refreshSelection();
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private LayoutInflater inflater;
        private List<TemplateBean.Template> templates;
        private Drawable selectedForeground;

        public TemplateAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
            // Loaded once and shared by every holder as the foreground of the selected item.
            selectedForeground = ContextCompat.getDrawable(TemplateFragment.this.activity, DrawableIds.itemSelectedForeground);
        }

        private void refreshSelection() {
            // Any non-empty payload sends a holder to refreshState, so the "check" string itself
            // is never read. Every item gets its download state and its highlight refreshed
            // without reloading its preview.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // A null list means no items.
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position) {
            holder.bind(templates.get(position));
        }

        @Override
        public void onBindViewHolder(TemplateViewHolder holder, int position, List<Object> payloads) {
            // A payload only refreshes the download state and the selection
            if (payloads.isEmpty()) {
                // An empty payload list falls back to the full two-argument bind.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshState();
            }
        }

        @Override
        public TemplateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TemplateViewHolder(inflater.inflate(LayoutIds.itemTemplate, parent, false));
        }

        public void setTemplates(List<TemplateBean.Template> list) {
            templates = list;
            notifyDataSetChanged();
        }
    }

    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private TemplateBean.Template template;

        private FrameLayout foreground;
        private ImageView preview;
        private DownloadProgressView progressView;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            foreground = itemView.findViewById(ResourceIds.itemForeground);
            preview = itemView.findViewById(ResourceIds.itemPreview);
            progressView = itemView.findViewById(ResourceIds.itemDownloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String path, long completed, long total) {
            // A recycled holder can hear about a path it was registered for earlier, so only
            // events for the template it shows now are applied.
            if (template != null && template.getDownloadPath().equals(path)) {
                progressView.setState(2);
                // Progress is a fraction of bytes; for example, 300 of 1200 gives 0.25.
                progressView.setProgress((float) completed / total);
                if (templateDialog != null && templateDialog.isVisible()) {
                    templateDialog.onDownloadProgress(path, completed, total);
                }
            }
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            // The preview always comes from the remote address, even once the template is
            // downloaded. Unlike frames, the download, save and unzip paths are read from the
            // template rather than computed here.
            ImageLoader.loadImage(activity, DownloadPaths.baseUrl + this.template.getPreview(), preview, 8);
            // A template in state 3 whose unzip folder is missing is unpacked again on bind.
            if (DownloadManager.getState(this.template.getDownloadPath(), this.template.getSavePath()) == 3) {
                if (!FileDirUtil.exists(this.template.getUnzipPath())) {
                    ZipUtils.unzip(this.template.getSavePath(), this.template.getUnzipPath());
                }
            }
            refreshState();
        }

        public void refreshState() {
            int state = DownloadManager.getState(template.getDownloadPath(), template.getSavePath());
            progressView.setState(state);
            // Registers this holder for the template's path on each bind and each payload refresh.
            DownloadManager.addListener(template.getDownloadPath(), this);
            progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            // Highlights the item only when the template equals the one the editor fragment
            // reports as selected; otherwise the foreground is cleared.
            foreground.setForeground(template.equals(editorFragment.getSelectedTemplate()) ? adapter.selectedForeground : null);
        }

        @Override
        public void onDownloadStart(String path) {
            if (template != null && template.getDownloadPath().equals(path)) {
                progressView.setState(2);
                progressView.setProgress(0);
                if (templateDialog != null && templateDialog.isVisible()) {
                    templateDialog.onDownloadStart(path);
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String path, int state) {
            if (template != null && template.getDownloadPath().equals(path)) {
                // 2: failed, 0: finished, anything else resets the item
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else if (state == 0) {
                    // Progress state 3 marks the item as downloaded, and the zip is unpacked so
                    // that a later tap passes the isReady check.
                    progressView.setState(3);
                    ZipUtils.unzip(this.template.getSavePath(), this.template.getUnzipPath());
                } else {
                    progressView.setState(0);
                }

                // The dialog mirrors the item after its own state is set.
                if (templateDialog != null && templateDialog.isVisible()) {
                    templateDialog.onDownloadStateChanged(path, state);
                }
            }
        }

        @Override
        public void onClick(View v) {
            int state = DownloadManager.getState(template.getDownloadPath(), template.getSavePath());
            // States 1 and 2 ignore the tap. State 0 starts a download when the network is up. Any
            // other state applies the template, but only when its unpacked files are ready.
            if (state != 2 && state != 1) {
                if (state == 0) {
                    if (AppSettings.isNetworkAvailable(activity)) {
                        // State 1 shows until onDownloadStart moves the view to state 2.
                        progressView.setState(1);
                        DownloadManager.startDownload(template.getDownloadPath(), template.getSavePath(), true, this);
                        // Only VIP users get the progress dialog.
                        if (MediaManager.isVip) {
                            templateDialog = DownloadDialog.newInstance(template);
                            templateDialog.show(activity.getSupportFragmentManager(), templateDialog.getTag());
                        }
                    } else {
                        // Offline, the user gets only a toast and the template stays in state 0.
                        ToastUtils.show(activity, ResourceIds2.networkUnavailable, 500);
                    }
                } else {
                    if (ZipUtils.isReady(this.template.getSavePath(), this.template.getUnzipPath())) {
                        editorFragment.applyTemplate(template);
                        // Moves the highlight to the template just applied.
                        adapter.refreshSelection();
                    }
                }
            }
        }
    }
}
