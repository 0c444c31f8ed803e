/*
 * Shows the images of one sticker group in a four-column grid with a download button, and switches
 * the grid between remote URLs and local files according to the group's download state.
 * refreshState reads DownloadManager.getGroupState and sets the button and the adapter from it.
 * startDownload fetches the URL list into the group directory and calls refreshState again on each
 * state change. Tapping an image before the group is downloaded opens ShopDetailsActivity with
 * request code 38, and its result triggers refreshState. After the download, a tap posts a
 * StickerSelectEvent with the tapped path.
 */
package app.collage.panel;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.dialog.download.GroupDownloadDialog;
import app.config.event.StickerSelectEvent;
import app.photo.editor.adapter.ImageListAdapter;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FileUtils;
import com.lb.library.AppSettings;
import com.lb.library.ToastUtils;
import com.prisario.photoeditor.model.download.DownloadListener;
import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroupFragment extends BaseFragment implements View.OnClickListener {
    private RecyclerView recyclerView;
    private ImageListAdapter resourceAdapter;
    /**
     * Built by FileUtils.getResourcePaths from the same data list as urls, and shown in place of
     * urls once the group is downloaded.
     */
    private List<String> localPaths;
    /**
     * Cleared in onViewCreated before it is refilled, so a recreated view does not add the URLs
     * twice.
     */
    private final List<String> urls = new ArrayList<>();
    /**
     * Set only by refreshState, true just for state 3. The image click reads it to choose between
     * opening the shop and posting a selection.
     */
    private boolean downloaded;
    private ButtonProgressView progressView;
    /**
     * Created only for VIP users when the button starts a download; the other uses check it for
     * null and visibility.
     */
    private GroupDownloadDialog dialog;
    private ResourceBean.GroupBean group;
    private String groupDir;

    public static ResourceGroupFragment newInstance(ResourceBean.GroupBean group) {
        ResourceGroupFragment fragment = new ResourceGroupFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_group_bean", group);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.resourceGroupLayout;
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater layoutInflater, Bundle bundle) {
        // Consume touches so they do not reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // The group must be present in the arguments, since its name and data list are read
        // straight away.
        group = getArguments().getParcelable("key_group_bean");
        // A group named "Cats" gives rootPath + "/Sticker/Cats" as the target directory for the
        // download.
        groupDir = DownloadManager.rootPath + "/Sticker/" + group.getGroup_name();
        urls.clear();
        for (ResourceBean.GroupBean.DataListBean photo : group.getDataList()) {
            urls.add(DownloadPaths.baseUrl + photo.getUrl());
        }
        localPaths = FileUtils.getResourcePaths(group.getDataList(), group.getGroup_name(), 1);

        recyclerView = view.findViewById(ResourceIds.groupListId);
        progressView = view.findViewById(ResourceIds.downloadButtonId);

        progressView.setOnClickListener(this);
        recyclerView.setHasFixedSize(true);
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 4);
        recyclerView.setLayoutManager(layoutManager);
        resourceAdapter = new ImageListAdapter(hostActivity, new ImageListAdapter.OnImageClickListener() {
            @Override
            public void onItemClick(String url) {
                if (!downloaded) {
                    // The download dialog is dismissed and dropped before the shop screen opens,
                    // so no stale dialog receives callbacks.
                    if (dialog != null) {
                        dialog.dismissAllowingStateLoss();
                        dialog = null;
                    }
                    ShopDetailsActivity.startFromFragment(ResourceGroupFragment.this, 1, group, 38);
                } else {
                    EventBus.getDefault().post(new StickerSelectEvent(2, url));
                }
            }
        });
        recyclerView.setAdapter(resourceAdapter);
        // Runs last because it needs both progressView and resourceAdapter in place.
        refreshState();
    }

    public void refreshState() {
        // downloaded is set before the switch so each branch passes the current value to the
        // adapter. The default branch covers state 0 and any value not listed. State 2 starts the
        // download again automatically.
        int state = DownloadManager.getGroupState(group.getGroup_name(), groupDir, urls);
        downloaded = state == 3;
        switch (state) {
            default:
                progressView.setVisibility(View.VISIBLE);
                resourceAdapter.setItems(urls, downloaded);
                progressView.setState(0);
                break;
            case 1:
                progressView.setVisibility(View.VISIBLE);
                resourceAdapter.setItems(urls, downloaded);
                progressView.setProgress(0);
                break;
            case 2:
                progressView.setVisibility(View.VISIBLE);
                resourceAdapter.setItems(urls, downloaded);
                startDownload();
                break;
            case 3:
                progressView.setVisibility(View.GONE);
                resourceAdapter.setItems(localPaths, downloaded);
                break;
        }
    }

    public void startDownload() {
        progressView.setProgress(0);
        // downloadGroup receives a new list, not the urls field itself.
        final List<String> downloadList = new ArrayList<>(urls);
        DownloadManager.downloadGroup(group.getGroup_name(), downloadList, groupDir, new DownloadListener() {
            @Override
            public void onDownloadStart(String url) {
                if (dialog != null && dialog.isVisible()) {
                    dialog.onDownloadStart(url);
                }
            }

            @Override
            public void onDownloadProgress(String url, long current, long total) {
                // Progress is a percentage here: 512 of 1024 bytes gives 50.
                progressView.setProgress(current / (float) total * 100);
                if (dialog != null && dialog.isVisible()) {
                    dialog.onDownloadProgress(url, current, total);
                }
            }

            @Override
            public void onDownloadStateChanged(String url, int state) {
                // The state is refreshed before the messages, so the button and the grid already
                // show the new state when the toast appears.
                refreshState();
                if (state == 2) {
                    DownloadManager.showNetworkError(hostActivity);
                } else if (state == 1) {
                    ToastUtils.show(hostActivity, StringIds.downloadFailed, 500);
                }
                if (dialog != null && dialog.isVisible()) {
                    dialog.onDownloadStateChanged(url, state);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 38 is the request code that onItemClick passes to ShopDetailsActivity.
        if (requestCode == 38) {
            refreshState();
        }
    }

    @Override
    public void onClick(View v) {
        // Taps count only while the button is in state 0. Other states ignore them, so a running
        // download is not started twice.
        if (progressView.getState() == 0) {
            if (!AppSettings.isNetworkAvailable(hostActivity)) {
                ToastUtils.show(hostActivity, StringIds.noNetwork, 500);
                return;
            }
            if (MediaManager.isVip) {
                dialog = GroupDownloadDialog.newInstance(group);
                dialog.show(hostActivity.getSupportFragmentManager(), dialog.getTag());
            }
            startDownload();
        }
    }
}
