/*
 * Shows templates from the fragment arguments in a two-column staggered grid and lets the user
 * download, unpack and pick one. The adapter binds each template to a view holder. The holder
 * sizes its preview from the template's aspect ratio, reads the download state from
 * DownloadManager and registers itself as that download's listener. Download callbacks update the
 * holder's progress view and are passed on to the detail dialog while it is showing. A tap on a
 * downloaded, unpacked template posts a TemplateSelectedEvent on the default EventBus. onResume
 * re-reads every item's state through a partial rebind.
 */
package app.collage.panel;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.config.event.TemplateSelectedEvent;
import app.dialog.download.DownloadDialog;

import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.TemplateBean;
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

import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class TemplateListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private TemplateAdapter adapter;
    private List<TemplateBean.Template> templates;
    /**
     * Dialog created by the last tap that started a download. Every holder shares it, so any
     * holder's download callbacks go to this one dialog while it is visible.
     */
    private DownloadDialog detailDialog;

    /**
     * Stores the list under the "key_template" key that onViewCreated reads back, so the fragment
     * can be rebuilt from its arguments alone.
     */
    public static TemplateListFragment newInstance(ArrayList<TemplateBean.Template> data) {
        TemplateListFragment templateListFragment = new TemplateListFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("key_template", data);
        templateListFragment.setArguments(bundle);
        return templateListFragment;
    }

    @Override
    protected void onViewCreated(View contentView, LayoutInflater inflate, Bundle savedInstanceState) {
        // Needs the arguments that newInstance sets. A null list here is shown as an empty grid,
        // because getItemCount treats null as zero items.
        templates = getArguments().getParcelableArrayList("key_template");
        recyclerView = contentView.findViewById(ResourceIds.templateRecyclerView);
        // 8dp of cell spacing, converted to pixels for the current screen density.
        int dimen = DimenUtils.dp2px(activity, 8.0f);
        recyclerView.addItemDecoration(new GridSpacingDecoration(dimen));
        // Two columns, which matches the half-screen cell width that bind computes.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new TemplateAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setTemplates(templates);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Payload-only rebind, so download states are read again on each resume without reloading
        // the preview images.
        adapter.refreshCheckState();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentTemplateList;
    }

    private class TemplateAdapter extends RecyclerView.Adapter<TemplateViewHolder> {
        private List<TemplateBean.Template> templates;
        private LayoutInflater inflater;

        public TemplateAdapter(Activity activity) {
            inflater = activity.getLayoutInflater();
        }

        /**
         * The "check" payload makes the three-argument onBindViewHolder take its updateState
         * branch instead of doing a full bind.
         */
        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // A null list, as before setTemplates runs, shows no items.
            return templates == null ? 0 : templates.size();
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
            holder.bind(templates.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload list means a full bind. RecyclerView's default implementation
            // passes it to the two-argument onBindViewHolder. Any payload, such as "check", only
            // refreshes the download state.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateState();
            }
        }

        @NonNull
        @Override
        public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TemplateViewHolder(inflater.inflate(LayoutIds.itemTemplate, parent, false));
        }

        /**
         * Keeps the given list reference as it is and redraws every item.
         */
        public void setTemplates(List<TemplateBean.Template> templates) {
            this.templates = templates;
            notifyDataSetChanged();
        }
    }

    /**
     * Each holder is both the click handler for its cell and the DownloadListener for the download
     * path of its bound template.
     */
    private class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private TemplateBean.Template template;
        private DownloadProgressView progressView;
        private ImageView preview;

        public TemplateViewHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ResourceIds.templatePreview);
            progressView = itemView.findViewById(ResourceIds.downloadProgress);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onDownloadProgress(String id, long complete, long total) {
            // Holders are recycled, so a callback for a path that no longer matches the bound
            // template is ignored.
            if (null != template && template.getDownloadPath().equals(id)) {
                progressView.setState(2);
                // Fraction from 0 to 1, e.g. 512 of 2048 bytes gives 0.25. A total of 0 makes the
                // float division give NaN or Infinity rather than throwing.
                progressView.setProgress(complete / (float) total);
                if (null != detailDialog && detailDialog.isVisible()) {
                    detailDialog.onDownloadProgress(id, complete, total);
                }
            }
        }

        public void bind(TemplateBean.Template template) {
            this.template = template;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) preview.getLayoutParams();
            // Width over height, e.g. a 600×800 template gives 0.75.
            float aspectRatio = this.template.getWidth() / (float) this.template.getHeight();
            // Half the screen width after 32dp of spacing. For example, on a 1080px screen at 3x
            // density this is (1080 − 96) / 2 = 492px, and a 0.75 ratio then gives a height of
            // 656px.
            params.width = (ScreenUtils.getScreenWidth(activity) - DimenUtils.dp2px(activity, 32.0f)) / 2;
            params.height = (int) (params.width / aspectRatio);
            preview.setLayoutParams(params);
            ImageLoader.loadImage(activity, DownloadPaths.baseUrl + this.template.getPreview(), preview, 8);
            // A template that is already downloaded (state 3) but has no unzip folder is extracted
            // again here, so it can be selected without a new download.
            if (DownloadManager.getState(this.template.getDownloadPath(), this.template.getSavePath()) == 3
                    && !FileDirUtil.exists(this.template.getUnzipPath())) {
                ZipUtils.unzip(this.template.getSavePath(), this.template.getUnzipPath());
            }
            updateState();
        }

        public void updateState() {
            // Runs on every full bind and on every payload rebind, so the listener is registered
            // for whichever template is bound to this holder now.
            int state = DownloadManager.getState(template.getDownloadPath(), template.getSavePath());
            progressView.setState(state);
            DownloadManager.addListener(template.getDownloadPath(), this);
            // The progress overlay is hidden only once the download is complete (state 3).
            progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
        }

        @Override
        public void onDownloadStart(String id) {
            // Uses the same recycling guard as onDownloadProgress. It puts the bar into state 2 at
            // zero progress.
            if (null != template && template.getDownloadPath().equals(id)) {
                progressView.setState(2);
                progressView.setProgress(0);
                if (null != detailDialog && detailDialog.isVisible()) {
                    detailDialog.onDownloadStart(id);
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String id, int state) {
            if (null != template && template.getDownloadPath().equals(id)) {
                // The callback state is mapped to a view state here rather than passed through.
                // Callback 2 resets the view to 0 and shows the download error. Callback 0 sets
                // the view to 3 and unzips the archive. Any other value resets the view to 0.
                if (state == 2) {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(activity);
                } else if (state == 0) {
                    progressView.setState(3);
                    ZipUtils.unzip(template.getSavePath(), template.getUnzipPath());
                } else {
                    progressView.setState(0);
                }
                // The dialog is told only after the holder has handled the state, including the
                // unzip.
                if (null != detailDialog && detailDialog.isVisible()) {
                    detailDialog.onDownloadStateChanged(id, state);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // state 0: not downloaded, 1 and 2: downloading, 3: downloaded
            int state = DownloadManager.getState(template.getDownloadPath(), template.getSavePath());
            // Taps during a download in progress are ignored.
            if (state == 2 || state == 1) {
                return;
            } else if (state == 0) {
                // With no network, only a toast is shown and no download starts.
                if (!AppSettings.isNetworkAvailable(activity)) {
                    ToastUtils.show(activity, StringIds.networkUnavailable, 500);
                    return;
                }
                // Marks the cell as pending (1) at once, before any callback arrives. This holder
                // is passed as the listener for the start, progress and state callbacks.
                progressView.setState(1);
                DownloadManager.startDownload(template.getDownloadPath(), template.getSavePath(), true, this);
                // The detail dialog is created only when MediaManager.isVip is set. Otherwise
                // detailDialog keeps its previous value, which may be null.
                if (com.prisario.photoeditor.manager.MediaManager.isVip) {
                    detailDialog = DownloadDialog.newInstance(template);
                    detailDialog.show(activity.getSupportFragmentManager(), detailDialog.getTag());
                }
                return;
            } else if (!ZipUtils.isReady(template.getSavePath(), template.getUnzipPath())) {
                return;
            }

            // Reached only for a template that is downloaded and extracted.
            EventBus.getDefault().post(new TemplateSelectedEvent(template));
        }
    }
}
