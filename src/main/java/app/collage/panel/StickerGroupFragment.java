/*
 * Shows one sticker group in a 4-column grid, with a button that downloads all of the group's
 * files into a folder for that group. refreshState asks DownloadManager.getGroupState for the
 * state. The state decides whether the grid shows remote URLs or local paths, whether the button
 * is visible, and whether a download starts. Each download state change calls refreshState again.
 * Before the download, tapping an image opens the shop details page. After it, tapping posts a
 * DecorateSelectEvent with the local path. VIP users also get a GroupDownloadDialog that receives
 * the forwarded callbacks.
 */
package app.collage.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;
import org.greenrobot.eventbus.EventBus;
import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.GroupDownloadDialog;
import app.config.event.DecorateSelectEvent;
import app.photo.editor.adapter.ImageListAdapter;

import java.util.ArrayList;
import java.util.List;

public class StickerGroupFragment extends BaseFragment implements View.OnClickListener {
    private ImageListAdapter adapter;
    private ResourceBean.GroupBean group;
    /**
     * Built as DownloadManager.rootPath + "/Sticker/" + the group name. The same value goes to
     * both getGroupState and downloadGroup.
     */
    private String groupDir;
    /**
     * Local files from FileUtils.getResourcePaths. The grid shows them only when the group state
     * is 3.
     */
    private List<String> downloadedPaths;
    private ButtonProgressView downloadButton;
    /**
     * True only when the last getGroupState result was 3. It decides whether tapping an image
     * selects it or opens the shop page.
     */
    private boolean downloaded;
    private GroupDownloadDialog detailDialog;
    private RecyclerView recyclerView;
    /**
     * Remote URLs, baseUrl plus each item URL, in data-list order. The list is cleared before it
     * is refilled, so rebuilding the view does not append duplicates.
     */
    private final List<String> urls = new ArrayList<>();

    /**
     * Stores the group under "key_group_bean", the key onViewCreated reads back.
     */
    public static StickerGroupFragment newInstance(ResourceBean.GroupBean group) {
        StickerGroupFragment fragment = new StickerGroupFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_group_bean", group);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragment_sticker_group;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle savedInstanceState) {
        // The root consumes every touch it receives, so touches on empty parts of the panel do not
        // reach the parent views.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        group =  getArguments().getParcelable("key_group_bean");
        group =  getArguments().getParcelable("key_group_bean");
        groupDir = DownloadManager.rootPath + "/Sticker/" +
                group.getGroup_name();
        urls.clear();
        for (ResourceBean.GroupBean.DataListBean bean : group.getDataList()) {
            urls.add(DownloadPaths.baseUrl + bean.getUrl());
        }
        downloadedPaths = FileUtils.getResourcePaths(group.getDataList(), group.getGroup_name(), 1);
        recyclerView = view.findViewById(ResourceIds.sticker_recycler);
        downloadButton = view.findViewById(ResourceIds.download_button);
        downloadButton.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(hostActivity, 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        // Before the download, the tap dismisses any open detail dialog and opens the shop details
        // page with request code 38. After the download, it posts the tapped path.
        adapter = new ImageListAdapter(hostActivity, new ImageListAdapter.OnImageClickListener() {
            @Override
            public void onItemClick(String path) {
                if (!StickerGroupFragment.this.downloaded) {
                    if (detailDialog != null) {
                        detailDialog.dismissAllowingStateLoss();
                        detailDialog = null;
                    }
                    ShopDetailsActivity.startFromFragment(StickerGroupFragment.this, 2, group, 38);
                    return;
                }
                EventBus.getDefault().post(new DecorateSelectEvent(path));
            }
        });
        recyclerView.setAdapter(adapter);
        // Runs after the adapter is created, because every branch of refreshState calls
        // adapter.setItems.
        refreshState();
    }

    /**
     * State 1 shows URLs and resets the progress. State 2 shows URLs and starts a download. State
     * 3 hides the button and shows the local paths. Any other state shows URLs with the button in
     * state 0.
     */
    public void refreshState() {
        int state = DownloadManager.getGroupState(group.getGroup_name
                (), groupDir, urls);
        this.downloaded = state == 3;
        if (state != 1) {
            if (state != 2) {
                if (state != 3) {
                    this.downloadButton.setVisibility(View.VISIBLE);
                    this.adapter.setItems(this.urls, this.downloaded);
                    this.downloadButton.setState(0);
                    return;
                }
                this.downloadButton.setVisibility(View.GONE);
                this.adapter.setItems(this.downloadedPaths, this.downloaded);
                return;
            }
            this.downloadButton.setVisibility(View.VISIBLE);
            this.adapter.setItems(this.urls, this.downloaded);
            // Because state 2 starts a download, any call to refreshState can start one.
            startDownload();
            return;
        }
        this.downloadButton.setVisibility(View.VISIBLE);
        this.adapter.setItems(this.urls, this.downloaded);
        this.downloadButton.setProgress(0.0f);
    }

    public void startDownload() {
        this.downloadButton.setProgress(0.0f);
        // Passes a copy, so clearing the urls field later does not change the list being
        // downloaded.
        ArrayList arrayList = new ArrayList<>(this.urls);
        DownloadManager.downloadGroup(this.group.getGroup_name(),  arrayList, this.groupDir, new
                DownloadListener() {

                    @Override
                    public void onDownloadStart(String url) {
                        if (detailDialog != null &&
                                StickerGroupFragment.this.detailDialog.isVisible()) {
                            StickerGroupFragment.this.detailDialog.onDownloadStart(url);
                        }
                    }

                    @Override
                    public void onDownloadProgress(String url, long current, long total) {
                        // Scaled to 0 to 100 for the button, so 3 of 4 bytes gives 75.
                        downloadButton.setProgress(((float) current) / ((float) total) * 100.0f);
                        if (detailDialog != null && StickerGroupFragment.this.detailDialog.isVisible()) {
                            StickerGroupFragment.this.detailDialog.onDownloadProgress(url, current,
                                    total);
                        }
                    }

                    @Override
                    public void onDownloadStateChanged(String url, int state) {
                        // The button and grid are updated first. Then state 2 shows the download
                        // error and state 1 shows the "download failed" toast.
                        StickerGroupFragment.this.refreshState();
                        if (state == 2) {
                            DownloadManager.showDownloadError(hostActivity);
                        } else if (state == 1) {
                            ToastUtils.show(hostActivity, StringIds.downloadFailed, 500);
                        }
                        if (detailDialog != null && detailDialog.isVisible
                                ()) {
                            StickerGroupFragment.this.detailDialog.onDownloadStateChanged(url, state);
                        }
                    }
                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 38 is the request code passed to ShopDetailsActivity in onItemClick, so returning from
        // the shop page refreshes the download state.
        if (requestCode == 38) {
            refreshState();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps count only while the button is in state 0. The detail dialog is created before
        // startDownload, so the field is already set when callbacks are forwarded.
        if (this.downloadButton.getState() == 0) {
            if (!AppSettings.isNetworkAvailable(this.hostActivity)) {
                ToastUtils.show(this.hostActivity, StringIds.network_unavailable, 500);
                return;
            }
            if (MediaManager.isVip) {
                this.detailDialog = GroupDownloadDialog.newInstance(this.group);
                this.detailDialog.show(this.hostActivity.getSupportFragmentManager(), this.detailDialog.getTag());
            }
            this.startDownload();
        }
    }
}
