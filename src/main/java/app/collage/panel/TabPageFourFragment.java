/*
 * Shows the shop's fonts in a vertical list and lets the user pick or download each one. loadData
 * reads the font list from FontStore, onDataLoaded hands it to the adapter, and each
 * FontLoadedEvent on the event bus starts another load. Each FontHolder asks DownloadManager for
 * its font's download state when it is bound and when it is clicked. State 0 starts a download,
 * and the holder then listens for progress to drive its progress view and, for VIP users, a
 * FontDownloadDialog. A state-change callback of 0 unzips the archive, and fonts reach
 * ShopActivity.onFontSelected, so the host activity must be a ShopActivity.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.model.download.DownloadListener;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import app.config.event.FontLoadedEvent;
import app.config.online.OnlineConfig;
import app.dialog.download.FontDownloadDialog;
import app.photo.editor.data.font.FontStore;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import org.greenrobot.eventbus.Subscribe;

import java.util.List;

/**
 * Lists the fonts of the shop. A bundled ("Local") or downloaded font is picked at once; any
 * other is downloaded first.
 */
public class TabPageFourFragment extends BaseFragment {
    /**
     * Created in onViewCreated, so onDataLoaded relies on the view being built before data
     * arrives.
     */
    private FontAdapter adapter;

    /**
     * Whatever this returns is cast to List<FontEntity> in onDataLoaded, so it must stay a list of
     * FontEntity or null.
     */
    @Override
    protected Object loadData(Object obj) {
        return FontStore.getInstance().getFonts();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        RecyclerView recyclerView = view.findViewById(ResourceIds.recyclerView);
        adapter = new FontAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        // An 8 dp gap converted to pixels for the item spacing and the list's edges.
        int dp8 = DimenUtils.dp2px(hostActivity, 8.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp8, false, true, dp8, dp8));
        recyclerView.setAdapter(adapter);
        // Calls the event handler directly to show the fonts FontStore already has; the event
        // argument is unused, so null is fine here.
        onFontUpdate(null);
        // Asks for fresh font config; when it arrives, a FontLoadedEvent makes onFontUpdate reload
        // the list.
        OnlineConfig.loadFontConfig();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onDataLoaded(Object obj, Object data) {
        // A null result leaves the rows already shown in place.
        if (data == null) return;
        adapter.fonts = (List<FontEntity>) data;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentGroupList;
    }

    /**
     * Event-bus handler: every FontLoadedEvent reloads the whole list and ignores the event's
     * content.
     */
    @Subscribe
    public void onFontUpdate(FontLoadedEvent event) {
        startLoad();
    }

    private class FontAdapter extends RecyclerView.Adapter<FontHolder> {
        private List<FontEntity> fonts;

        @Override
        public int getItemCount() {
            // Before the first load the list is null, so the adapter shows no rows instead of
            // throwing.
            return fonts == null ? 0 : fonts.size();
        }

        @Override
        public FontHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FontHolder(LayoutInflater.from(hostActivity).inflate(LayoutIds.itemShopFont, parent, false));
        }

        @Override
        public void onBindViewHolder(FontHolder holder, int position) {
            holder.bind(fonts.get(position));
        }
    }

    /**
     * One font row. It is its own click listener and download listener, so download callbacks
     * update the row's progress view directly.
     */
    private class FontHolder extends RecyclerView.ViewHolder implements View.OnClickListener, DownloadListener {
        private final ImageView preview;
        private final DownloadProgressView progressView;
        private FontEntity font;
        /**
         * Only set when a VIP user starts a download; otherwise it stays null and the callbacks
         * skip the dialog.
         */
        private FontDownloadDialog fontDialog;

        FontHolder(View itemView) {
            super(itemView);
            preview = itemView.findViewById(ResourceIds.fontPreview);
            progressView = itemView.findViewById(ResourceIds.fontProgress);
            itemView.setOnClickListener(this);
        }

        void bind(FontEntity font) {
            this.font = font;
            // Bundled fonts use their thumbnail path as given, and other fonts get
            // DownloadPaths.baseUrl put in front of it.
            boolean local = "Local".equals(font.getLanguage());
            ImageLoader.loadImage(hostActivity, local ? font.getThumbPath() : DownloadPaths.baseUrl + font.getThumbPath(), preview);
            // Bundled fonts are forced to state 3, the only state that hides the progress view.
            int state = local ? 3 : DownloadManager.getState(font.getDownloadPath(), font.getSavePath());
            progressView.setState(state);
            progressView.setVisibility(state == 3 ? View.GONE : View.VISIBLE);
            // A row bound while its font is in state 1 or 2 registers again, so a recycled row
            // keeps getting progress for a running download.
            if (state == 1 || state == 2) {
                DownloadManager.addListener(font.getDownloadPath(), this);
            }
        }

        @Override
        public void onClick(View v) {
            if ("Local".equals(font.getLanguage())) {
                ((ShopActivity) hostActivity).onFontSelected(font);
                return;
            }
            int state = DownloadManager.getState(font.getDownloadPath(), font.getSavePath());
            // States 1 and 2 ignore clicks, so a second tap cannot start the same download twice.
            if (state == 1 || state == 2) {
                return;
            }
            if (state == 0) {
                // Without a network the user gets a toast and nothing is started.
                if (!AppSettings.isNetworkAvailable(hostActivity)) {
                    ToastUtils.show(hostActivity, StringIds.noNetwork, 500);
                    return;
                }
                // Shows state 1 at once, before DownloadManager reports anything.
                progressView.setState(1);
                DownloadManager.startDownload(font.getDownloadPath(), font.getSavePath(), true, this);
                if (MediaManager.isVip) {
                    fontDialog = FontDownloadDialog.newInstance(font);
                    fontDialog.show(hostActivity.getSupportFragmentManager(), fontDialog.getTag());
                }
                return;
            }
            // Any other state picks the font only when ZipUtils.isReady confirms the archive and
            // its unzipped folder; otherwise the click does nothing.
            if (ZipUtils.isReady(font.getSavePath(), font.getUnzipPath())) {
                ((ShopActivity) hostActivity).onFontSelected(font);
            }
        }

        @Override
        public void onDownloadStart(String path) {
            // The holder may have been rebound to another font, so callbacks for any other
            // download path are ignored.
            if (font != null && path.equals(font.getDownloadPath())) {
                progressView.setState(2);
                if (fontDialog != null && fontDialog.isVisible()) {
                    fontDialog.onDownloadStart(path);
                }
            }
        }

        @Override
        public void onDownloadProgress(String path, long loaded, long total) {
            if (font != null && path.equals(font.getDownloadPath())) {
                progressView.setState(2);
                // Progress is a fraction of the whole; for example, 250 of 1000 bytes sets 0.25.
                progressView.setProgress(loaded / (float) total);
                if (fontDialog != null && fontDialog.isVisible()) {
                    fontDialog.onDownloadProgress(path, loaded, total);
                }
            }
        }

        @Override
        public void onDownloadStateChanged(String path, int state) {
            if (font != null && path.equals(font.getDownloadPath())) {
                // A state of 0 unzips the saved archive and hides the progress view. Any other
                // state resets the view to 0 and shows the download error; in both cases an open
                // dialog gets the same callback.
                if (state == 0) {
                    ZipUtils.unzip(font.getSavePath(), font.getUnzipPath());
                    progressView.setState(3);
                    progressView.setVisibility(View.GONE);
                } else {
                    progressView.setState(0);
                    DownloadManager.showDownloadError(hostActivity);
                }
                if (fontDialog != null && fontDialog.isVisible()) {
                    fontDialog.onDownloadStateChanged(path, state);
                }
            }
        }
    }
}
