/*
 * Shows one downloadable group of backgrounds or stickers, with a preview image, an item count, a
 * grid of item thumbnails and a download button. start() packs the resource type and group into
 * the intent, and initView reads them back. initData then derives the group's local folder, sizes
 * the preview, builds the grid and sets the button from the group's download state. A click on the
 * idle button starts a download, and the callbacks drive the button's progress. A click on the
 * finished button returns the group name to the caller.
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.utils.GroupNameUtils;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.view.recycler.decoration.GridSpacingDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.AppSettings;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import com.prisario.photoeditor.model.download.DownloadListener;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class MoreDetailsActivity extends BaseActivity {

    private GroupAdapter adapter;
    private ResourceBean.GroupBean groupBean;
    /**
     * Local folder for this group, set in initData. startDownload and every PreviewViewHolder.bind
     * read it, so it must be set before the adapter binds.
     */
    private String groupPath;
    private TextView titleText;
    private TextView countText;
    private ImageView previewImage;
    private RecyclerView recyclerView;
    private ButtonProgressView downloadButton;
    private long totalSize;
    /**
     * 0 selects backgrounds and any other value selects stickers; this picks the toolbar title,
     * count text, folder name and item padding.
     */
    private int resourceType;

    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_more_details;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initView(View contentView, Bundle savedInstanceState) {
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        titleText = findViewById(ResourceIds.group_name);
        countText = findViewById(ResourceIds.group_count);
        previewImage = findViewById(ResourceIds.group_preview);
        recyclerView = findViewById(ResourceIds.recycler_view);
        downloadButton = findViewById(ResourceIds.download_button);

        // A missing extra falls back to 0, which means backgrounds.
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        groupBean = (ResourceBean.GroupBean) getIntent().getSerializableExtra("key_group_bean");
        toolbar.setTitle(resourceType == 0 ? StringIds.backgrounds : StringIds.stickers);
        // Must run after groupBean and resourceType are read, because initData depends on both.
        initData();
    }

    /**
     * The extra keys must match the ones initView reads; the request code lets the calling
     * MoreActivity receive the result set on back or on choosing the group.
     */
    public static void start(MoreActivity context, int resource, ResourceBean.GroupBean groupBean, int requestCode) {
        Intent intent = new Intent(context, MoreDetailsActivity.class);
        intent.putExtra("key_resource_type", resource);
        intent.putExtra("key_group_bean", groupBean);
        context.startActivityForResult(intent, requestCode);
    }


    private void initData() {
        if (resourceType == 0) {
            countText.setText(String.format(getString(StringIds.background_count), groupBean.getDataList().size()));
            // For example, a group named "Nature" maps to rootPath + "/Background/Nature";
            // stickers go under "/Sticker/" instead.
            groupPath = DownloadManager.rootPath + "/Background/" + groupBean.getGroup_name();
        } else {
            countText.setText(String.format(getString(StringIds.sticker_count), groupBean.getDataList().size()));
            groupPath = DownloadManager.rootPath + "/Sticker/" + groupBean.getGroup_name();
        }

        titleText.setText(GroupNameUtils.getDisplayName(this, groupBean.getGroup_name()));
        // Surrounding whitespace is trimmed before parsing; a non-numeric value throws
        // NumberFormatException and stops initData here.
        totalSize = Long.parseLong(groupBean.getTotalSize().trim());

        // The detail preview URL is preferred when present and also selects the taller aspect
        // ratio below.
        final boolean isDetailPreview = groupBean.getPreview_d_bg_url() != null;
        final String previewUrl = isDetailPreview ? groupBean.getPreview_d_bg_url() : groupBean.getPreview_bg_url();
        // Posted so that the view has been laid out; before layout getWidth returns 0.
        previewImage.post(new Runnable() {
            @Override
            public void run() {
                int width = previewImage.getWidth();
                // For example, width 1080 gives a height of 812 for a detail preview (1080 / 1.33)
                // and 450 otherwise (1080 / 2.4).
                int height = (int) (width / (isDetailPreview ? 1.33f : 2.4f));
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) previewImage.getLayoutParams();
                layoutParams.width = width;
                layoutParams.height = height;
                previewImage.setLayoutParams(layoutParams);
                ImageLoadUtils.loadImage(MoreDetailsActivity.this, DownloadPaths.baseUrl + previewUrl, DrawableIds.image_placeholder, 8, previewImage);
            }
        });

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setFocusableInTouchMode(false);
        recyclerView.setHasFixedSize(false);
        recyclerView.addItemDecoration(new GridSpacingDecoration(DimenUtils.dp2px(this, 8), true, true));
        // Four columns in landscape and three in portrait.
        int count = ScreenUtils.isLandscape(this) ? 4 : 3;
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, count);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GroupAdapter(groupBean.getDataList());
        recyclerView.setAdapter(adapter);

        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only button states 0 and 2 react to clicks; a click in any other state does
                // nothing.
                if (downloadButton.getState() == 0) {
                    if (AppSettings.isNetworkAvailable(MoreDetailsActivity.this)) {
                        startDownload();
                    } else {
                        ToastUtils.show(MoreDetailsActivity.this, StringIds.network_unavailable, 500);
                    }
                } else if (downloadButton.getState() == 2) {
                    Intent intent = new Intent();
                    // The caller reads the chosen group under key_use_group.
                    intent.putExtra("key_use_group", groupBean.getGroup_name());
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });

        // URLs are built the same way as in startDownload and bind, so the state lookup sees the
        // same file list.
        List<String> fileList = new ArrayList<>();
        for (ResourceBean.GroupBean.DataListBean dataListBean : groupBean.getDataList()) {
            fileList.add(DownloadPaths.baseUrl + dataListBean.getUrl());
        }
        int state = DownloadManager.getGroupState(groupBean.getGroup_name(), groupPath, fileList);
        // Group state 0 leaves the button idle, 1 shows zero progress, 2 resumes the download at
        // once and 3 marks the button finished.
        switch (state) {
            case 0:
                downloadButton.setState(0);
                break;
            case 1:
                downloadButton.setProgress(0);
                break;
            case 2:
                startDownload();
                break;
            case 3:
                downloadButton.setState(2);
                break;
        }
    }

    private void startDownload() {
        List<String> fileList = new ArrayList<>();
        for (int i = 0; i < groupBean.getDataList().size(); i++) {
            fileList.add(DownloadPaths.baseUrl + groupBean.getDataList().get(i).getUrl());
        }

        DownloadManager.downloadGroup(groupBean.getGroup_name(), fileList, groupPath, new DownloadListener() {
            @Override
            public void onDownloadProgress(String groupName, long progress, long total) {
                // For example, 250 of 1000 bytes gives 25; with a total of 0, float division
                // yields NaN or Infinity.
                float per = (float) progress / total * 100;
                downloadButton.setProgress(per);
            }

            @Override
            public void onDownloadStart(String groupName) {
            }

            @Override
            public void onDownloadStateChanged(String groupName, int state) {
                // Result 2 resets the button and passes the error to the downloader's handler.
                // Result 1 shows a failure toast. Other results mark the button done so the group
                // can be chosen.
                if (state == 2) {
                    downloadButton.setState(0);
                    DownloadManager.showDownloadError(MoreDetailsActivity.this);
                } else if (state == 1) {
                    ToastUtils.show(MoreDetailsActivity.this, StringIds.download_failed, 500);
                    downloadButton.setState(0);
                } else {
                    downloadButton.setState(2);
                }
            }
        });
        // Progress is set to 0 once the download is requested, and later progress callbacks raise
        // it.
        downloadButton.setProgress(0);
    }

    @Override
    public void onBackPressed() {
        // Back also reports RESULT_OK, but with no key_use_group extra, so the caller can tell
        // that no group was chosen.
        setResult(RESULT_OK, new Intent());
        this.finish();
        super.onBackPressed();
    }

    /**
     * Binds each item URL to a PreviewViewHolder and holds previewWidth, which is shared by all
     * holders.
     */
    private class GroupAdapter extends RecyclerView.Adapter<PreviewViewHolder> {

        /**
         * Stays 0 until the first holder measures its laid-out width; later binds reuse the cached
         * value.
         */
        private int previewWidth;
        private List<ResourceBean.GroupBean.DataListBean> dataList;
        private LayoutInflater inflater;

        GroupAdapter(List<ResourceBean.GroupBean.DataListBean> dataList) {
            this.dataList = dataList;
            this.inflater = getLayoutInflater();
        }

        @Override
        public void onBindViewHolder(PreviewViewHolder holder, int position) {
            holder.bind(DownloadPaths.baseUrl + dataList.get(position).getUrl(), position);
        }

        @Override
        public int getItemCount() {
            // A null list yields an empty grid.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public PreviewViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PreviewViewHolder(inflater.inflate(LayoutIds.item_more_details, parent, false));
        }
    }

    class PreviewViewHolder extends RecyclerView.ViewHolder {
        private String imageUrl;
        private String imagePath;

        public PreviewViewHolder(View itemView) {
            super(itemView);
            // Backgrounds fill their cell, while stickers get 20dp padding on every side.
            if (resourceType == 0) {
                ((ImageView) itemView).setPadding(0, 0, 0, 0);
            } else {
                int padding = DimenUtils.dp2px(MoreDetailsActivity.this, 20);
                ((ImageView) itemView).setPadding(padding, padding, padding, padding);
            }
            ((ImageView) itemView).setBackground(groupBean.getLight() == 1 ? ContextCompat.getDrawable(MoreDetailsActivity.this, DrawableIds.light_item_background) : null);
        }

        public void bind(String url, final int position) {
            // The local copy's path is the group folder plus the file name that DownloadManager
            // derives from the URL.
            imagePath = groupPath + "/" + DownloadManager.getFileName(url);
            int state = DownloadManager.getState(url, imagePath);
            // a downloaded file (state 3) is shown from local storage
            imageUrl = (state == 3 ? imagePath : url);
            // The same tag id and position are passed to the loader calls below along with the
            // view.
            itemView.setTag(ResourceIds.tag_position, position);

            // A ratio of 0 loads the image without scaling; otherwise the height is width / ratio,
            // so width 300 with ratio 1.5 gives 200.
            if (groupBean.getPreviewRatio() == 0) {
                ImageLoadUtils.loadTaggedImage(MoreDetailsActivity.this, imageUrl, DrawableIds.image_placeholder, 8, (ImageView) itemView, ResourceIds.tag_position, position);
            } else {
                if (adapter.previewWidth == 0) {
                    // The first bind waits for layout to measure the item width and then caches it
                    // on the adapter for later binds.
                    itemView.post(new Runnable() {
                        @Override
                        public void run() {
                            adapter.previewWidth = itemView.getWidth();
                            ImageLoadUtils.loadScaledImage(getActivity(), imageUrl, DrawableIds.image_placeholder, groupBean.getPreviewRatio(), 8, (int) (adapter.previewWidth / groupBean.getPreviewRatio()), (ImageView) itemView, ResourceIds.tag_position, position);
                        }
                    });
                } else {
                    ImageLoadUtils.loadScaledImage(MoreDetailsActivity.this, imageUrl, DrawableIds.image_placeholder, groupBean.getPreviewRatio(), 8, (int) (adapter.previewWidth / groupBean.getPreviewRatio()), (ImageView) itemView, ResourceIds.tag_position, position);
                }
            }

        }

        /**
         * Gives the posted Runnable a handle to the activity, since inside it this refers to the
         * Runnable.
         */
        final MoreDetailsActivity getActivity() {
            return MoreDetailsActivity.this;
        }
    }
}
