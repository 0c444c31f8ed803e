/*
 * Shows one downloadable resource group: a sized cover image, a grid of its items, and a button
 * that downloads the whole group or, once downloaded, returns the group name to the caller.
 * initView reads the resource type and the parcelled group from the launch intent, then calls
 * initData. initData derives the save folder, lays out the cover and grid, wires the button and
 * sets the button from DownloadManager's stored group state. startDownload requests every item and
 * routes its callbacks to the button and, when visible, a GroupDownloadDialog. Grid cells show the
 * local file once it is downloaded and the remote URL otherwise.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.lib.editor.R;
import app.dialog.download.GroupDownloadDialog;

import java.util.ArrayList;
import java.util.List;

public class ShopDetailsActivity extends BaseActivity {

    /**
     * 0, 1 and 2 pick the toolbar title. 0 also picks the Background folder and the photo-count
     * text; any other value uses the Sticker folder.
     */
    private int resourceType;
    /**
     * Folder for this group's files, set in initData. It is shared by the download request and by
     * each grid item's local path.
     */
    private String savePath;
    private ResourceBean.GroupBean groupBean;

    private ResourceAdapter adapter;

    private TextView titleView;
    private TextView countView;
    private ImageView coverView;
    private RecyclerView recyclerView;
    private ButtonProgressView downloadButton;

    /**
     * Created only on a click by a VIP user, so it may stay null; listener callbacks check it
     * before forwarding.
     */
    private GroupDownloadDialog downloadDialog;

    /**
     * The result arrives at the calling activity with requestCode. The group travels as a
     * parcelable extra.
     */
    public static void startFromActivity(AppCompatActivity from, int resourceType, ResourceBean.GroupBean bean, int requestCode) {
        Intent intent = new Intent(from, ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", bean);
        from.startActivityForResult(intent, requestCode);
    }

    /**
     * Fragment variant with the same extras; the result goes to the fragment.
     */
    public static void startFromFragment(Fragment from, int resourceType, ResourceBean.GroupBean bean, int requestCode) {
        Intent intent = new Intent(from.getActivity(), ShopDetailsActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_group_bean", bean);
        from.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        titleView = findViewById(R.id.tv_details_title);
        countView = findViewById(R.id.tv_details_count);
        coverView = findViewById(R.id.iv_theme_details_cover);
        recyclerView = findViewById(R.id.recycler_view);
        downloadButton = findViewById(R.id.button_progress_view);

        // Type defaults to 0 when absent. initData dereferences the group bean, so that extra is
        // required.
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        groupBean = getIntent().getParcelableExtra("key_group_bean");

        // Types other than 0 to 2 leave the toolbar title unchanged.
        if (resourceType == 0) {
            toolbar.setTitle(R.string.shop_background);
        } else if (resourceType == 1) {
            toolbar.setTitle(R.string.shop_sticker);
        } else if (resourceType == 2) {
            toolbar.setTitle(R.string.shop_frame);
        }
        // Must run after the views and extras above are set, because it reads both.
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop_details;
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_OK with no key_use_group extra, so the caller can tell it apart from
        // using the group.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

    private void initData() {
        countView.setText(resourceType == 0 ?
                String.format(getString(R.string.resource_details_photo_count), groupBean.getDataList().size())
                : String.format(getString(R.string.font_count), groupBean.getDataList().size()));
        // For example, type 1 with group name abc gives rootPath + /Sticker/abc; types 1 and 2
        // share the Sticker folder.
        this.savePath = (resourceType == 0 ? DownloadManager.rootPath
                + "/Background/" : DownloadManager.rootPath + "/Sticker/") + groupBean.getGroup_name();

        titleView.setText(FrameTypeUtils.getGroupTitle(this, groupBean.getGroup_name()));
        // A dark preview URL wins when present, and it also selects the taller cover aspect below.
        boolean darkPreview = groupBean.getPreview_d_bg_url() != null;
        String previewImage = darkPreview ? groupBean.getPreview_d_bg_url() : groupBean.getPreview_bg_url();

        // Posted so the cover is laid out and getWidth is real. Height is width / 1.33 for the
        // dark preview and width / 2.4 otherwise, so 720 px wide gives 541 or 300 px. The cast
        // requires the cover's parent to be a LinearLayout.
        coverView.post(new Runnable() {
            @Override
            public void run() {
                int width = coverView.getWidth();
                int height = (int) (width / (darkPreview ? 1.33f : 2.4f));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) coverView.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                coverView.setLayoutParams(layoutParams);
                ImageLoader.loadImage(ShopDetailsActivity.this, DownloadPaths.baseUrl + previewImage, coverView, 8);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dp2px(this, 8f), true, true));
        // Four columns in landscape, three in portrait.
        int columnSize = ScreenUtils.isLandscape(this) ? 4 : 3;
        recyclerView.setLayoutManager(new GridLayoutManager(this, columnSize));
        adapter = new ResourceAdapter(groupBean.getDataList());
        recyclerView.setAdapter(adapter);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // State 0 starts a download once the network check passes, and state 2 hands the
                // group name back and closes. Clicks in other states are ignored.
                if (downloadButton.getState() == 0) {
                    if (!AppSettings.isNetworkAvailable(ShopDetailsActivity.this)) {
                        ToastUtils.show(ShopDetailsActivity.this, R.string.network_error, 500);
                        return;
                    }
                    // The download starts before the dialog exists, so early callbacks skip the
                    // dialog until it is shown and visible.
                    startDownload();
                    if (MediaManager.isVip) {
                        downloadDialog = GroupDownloadDialog.newInstance(groupBean);
                        downloadDialog.show(getSupportFragmentManager(), downloadDialog.getTag());
                    }
                } else if (downloadButton.getState() == 2) {
                    Intent intent = new Intent();
                    intent.putExtra("key_use_group", groupBean.getGroup_name());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // URLs are built the same way as in startDownload, so the stored-state lookup matches the
        // download request.
        List<String> download = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean data : groupBean.getDataList()) {
            download.add(DownloadPaths.baseUrl + data.getUrl());
        }
        int state = DownloadManager.getGroupState(groupBean.getGroup_name(), savePath, download);
        // Stored state to button: 0 shows idle, 1 shows zero progress, and 2 starts the download
        // again. 3 sets button state 2, which the click handler treats as ready to use. Other
        // values leave the button as laid out.
        switch (state) {
            case 0:
                downloadButton.setState(0);
                break;
            case 1:
                downloadButton.setProgress(0);
                break;
            case 2: {
                startDownload();
                break;
            }
            case 3:
                downloadButton.setState(2);
                break;
        }
    }

    /**
     * Rebuilds the full URL list and downloads every item of the group into savePath. The button
     * shows zero progress at once, before any callback arrives.
     */
    private void startDownload() {
        List<String> download = new ArrayList<>();
        for (int i = 0; i < groupBean.getDataList().size(); i++) {
            download.add(DownloadPaths.baseUrl + groupBean.getDataList().get(i).getUrl());
        }
        DownloadManager.downloadGroup(groupBean.getGroup_name(), download, savePath, new DownloadListener() {
            @Override
            public void onDownloadStart(String folder) {
                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadStart(folder);
                }
            }

            @Override
            public void onDownloadProgress(String folder, long progress, long total) {
                // Float division: 3 of 12 gives 25. A zero total does not throw.
                float percent = (float) progress / total * 100f;
                downloadButton.setProgress(percent);
                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadProgress(folder, progress, total);
                }
            }

            @Override
            public void onDownloadStateChanged(String folder, int state) {
                // States 2 and 1 both return the button to state 0. State 2 also notifies
                // DownloadManager, and state 1 shows a network error. State 0 fills progress to
                // 100. Every state is then passed on to the dialog if it is visible.
                if (state == 2) {
                    downloadButton.setState(0);
                    DownloadManager.notifyGroupDownloaded(ShopDetailsActivity.this);
                } else if (state == 1) {
                    ToastUtils.show(ShopDetailsActivity.this, R.string.network_error_2, 500);
                    downloadButton.setState(0);
                } else if (state == 0) {
                    downloadButton.setProgress(100f);
                }
                if (downloadDialog != null && downloadDialog.isVisible()) {
                    downloadDialog.onDownloadStateChanged(folder, state);
                }
            }
        });
        downloadButton.setProgress(0);
    }

    private class ResourceAdapter extends RecyclerView.Adapter<ResourceHolder> {

        private LayoutInflater inflater;
        private List<ResourceBean.GroupBean.DataListBean> items;

        /**
         * Width of one laid-out cell, measured by the first holder that binds and reused by later
         * binds; 0 means not measured yet.
         */
        private int itemWidth;

        ResourceAdapter(List<ResourceBean.GroupBean.DataListBean> data) {
            this.items = data;
            inflater = getLayoutInflater();
        }

        @Override
        public int getItemCount() {
            // A null list shows an empty grid.
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(ResourceHolder holder, int position) {
            holder.bind(DownloadPaths.baseUrl + items.get(position).getUrl(), position);
        }

        @Override
        public ResourceHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ResourceHolder(inflater.inflate(R.layout.activity_shop_details_item, parent, false));
        }
    }

    class ResourceHolder extends RecyclerView.ViewHolder {

        private String imageUrl;
        private String localPath;

        public ResourceHolder(View view) {
            super(view);

            // Non-background types get 20 dp of padding around the image, while backgrounds fill
            // the cell.
            int inside = resourceType == 0 ? 0 : DimenUtils.dp2px(ShopDetailsActivity.this, 20f);
            view.setPadding(inside, inside, inside, inside);
            // When the group's light flag is 1, each item gets a light backdrop; otherwise the
            // background is cleared.
            view.setBackground(groupBean.getLight() == 1 ?
                    ContextCompat.getDrawable(ShopDetailsActivity.this, R.drawable.shop_details_item_light_bg) : null);
        }

        public void bind(String path, int position) {
            // The file name comes from the URL through DownloadManager and sits inside the group's
            // save folder.
            localPath = savePath + "/" + DownloadManager.getFileName(path);
            int state = DownloadManager.getState(path, localPath);
            // State 3, the same value that marks a downloaded group above, loads the saved file
            // instead of the network URL.
            imageUrl = state == 3 ? localPath : path;
            // Ratio 0 means no fixed aspect. The image loads at whatever size the cell has, and no
            // division by the ratio happens.
            if (groupBean.getPreviewRatio() == 0) {
                ImageLoader.loadImage(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8);
                return;
            }
            // Until a cell is measured, the load is posted so the width is known. The runnable
            // reads imageUrl when it runs, so a holder rebound before then loads its newest image.
            // Height is width / ratio, so 300 px with ratio 1.5 gives 200 px.
            if (adapter.itemWidth == 0) {
                itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        adapter.itemWidth = itemView.getWidth();
                        ImageLoader.loadImageWithRatio(outerActivity(), imageUrl, (ImageView) itemView, 8,
                                outerActivity().groupBean.getPreviewRatio(),
                                (int) (adapter.itemWidth / groupBean.getPreviewRatio()));
                    }
                });
            } else {
                ImageLoader.loadImageWithRatio(ShopDetailsActivity.this, imageUrl, (ImageView) itemView, 8,
                        groupBean.getPreviewRatio(),
                        (int) (adapter.itemWidth / groupBean.getPreviewRatio()));
            }
        }

        /**
         * Enclosing activity, used by the posted runnable for its context and the group bean.
         */
        final ShopDetailsActivity outerActivity() {
            return ShopDetailsActivity.this;
        }
    }

}
