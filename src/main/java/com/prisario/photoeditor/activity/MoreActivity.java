/*
 * Lists downloadable background or sticker groups and either uses or returns the group the user
 * picks. initView reads the resource type and target module from the launch intent, starts a
 * spinner and asks DownloadManager to load the catalog. The listener callbacks move to the UI
 * thread, then either show an empty stub or parse the cached JSON into downloadBean and build the
 * RecyclerView. Tapping the button of a downloaded group acts on it at once, while other taps open
 * the details screen under request code 24, whose result onActivityResult handles. The tapped
 * position survives recreation so its row can be refreshed.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.manager.MediaManager;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.GroupNameUtils;
import com.prisario.photoeditor.utils.ImageLoadUtils;
import com.prisario.photoeditor.utils.ProgressUtils;
import com.prisario.photoeditor.utils.ResourceCache;
import com.prisario.photoeditor.utils.ResourceUtils;
import com.prisario.photoeditor.view.NewTagView;
import com.prisario.photoeditor.view.square.SquareImageView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.ToastUtils;

import editor.lib.loader.LoaderManager;
import app.res.DrawableIds;
import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;

import java.util.List;

public class MoreActivity extends BaseActivity implements View.OnClickListener, DownloadManager.DownloadListener {

    private FrameLayout container;
    private int resourceType; // 资源类型
    private int clickedPosition; // 点击的位置
    private int openModule; // 打开哪个模块
    private CircularProgressDrawable loadingAnimation;//正在加载的动画
    /**
     * Created once in initView and reused for every result set by this activity.
     */
    private Intent resultIntent;
    private ResourceBean downloadBean; // 资源总的数据集合
    private GroupAdapter groupAdapter;
    /**
     * Overwritten on every bind, so it holds the path of the row bound most recently, not of any
     * particular row.
     */
    private String currentPath; // 当前绑定组的资源路径

    /**
     * Both overloads put the same extras; this one delivers the result to the fragment, the other
     * to the activity.
     */
    public static void launchForResult(Fragment fragment, int resourceType, int openModule, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MoreActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_open_module", openModule);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void launchForResult(Activity activity, int resourceType, int openModule, int requestCode) {
        Intent intent = new Intent(activity, MoreActivity.class);
        intent.putExtra("key_resource_type", resourceType);
        intent.putExtra("key_open_module", openModule);
        activity.startActivityForResult(intent, requestCode);
    }


    @Override
    protected int getLayoutId() {
        return LayoutIds.activity_more;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        resourceType = getIntent().getIntExtra("key_resource_type", 0);
        // -1, the default, makes a usable group open photo selection instead of returning a
        // result.
        openModule = getIntent().getIntExtra("key_open_module", -1);
        if (savedInstanceState != null) {
            // Restored so a details result after recreation still refreshes the right row.
            clickedPosition = savedInstanceState.getInt("key_clicked_position");
        }
        Toolbar toolbar = findViewById(ResourceIds.toolbar);
        toolbar.setNavigationOnClickListener(this);
        // Type 0 gets the background title and any other type the sticker title.
        toolbar.setTitle(resourceType == 0 ? StringIds.more_background : StringIds.more_sticker);
        container = findViewById(ResourceIds.container);
        loadingAnimation = ProgressUtils.createProgressDrawable(this);
        findViewById(ResourceIds.loading_view).setBackground(loadingAnimation);
        resultIntent = new Intent();
        // The spinner runs until one of the listener callbacks stops it.
        setLoading(true);
        DownloadManager.loadResources(this, this, true);
    }

    /**
     * 初始化列表
     */
    private void initRecycler() {
        setLoading(false);
        groupAdapter = new GroupAdapter();
        RecyclerView recyclerView = new RecyclerView(this);
        // Rows get 16dp horizontal padding and 8dp spacing, converted to pixels for this display.
        int dp16 = DimenUtils.dp2px(this, 16);
        recyclerView.setPadding(dp16, 0, dp16, 0);
        recyclerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        int dp8 = DimenUtils.dp2px(this, 8);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp8, false, true, dp8, dp8));
        recyclerView.setAdapter(groupAdapter);
    }

    /**
     * 显示空的界面数据
     */
    private void showEmptyStub() {
        setLoading(false);
        ViewStub viewStub = findViewById(ResourceIds.empty_stub);
        // Once inflated, a ViewStub is replaced in the hierarchy and can no longer be found, so a
        // second call does nothing.
        if (viewStub != null) {
            viewStub.inflate();
        }
    }

    @Override
    public void onLoadFailed(final int reason) {
        // Load callbacks may arrive off the main thread, so all view work is posted to the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                ToastUtils.show(MoreActivity.this, reason);
                showEmptyStub();
            }
        });
    }

    @Override
    public void onLoadSuccess() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                // downloadBean must be filled before initRecycler, because the adapter's item
                // count and every bind read from it.
                String data = ResourceCache.getInstance().getJson();
                Gson gson = new Gson();
                downloadBean = gson.fromJson(data, ResourceBean.class);
                initRecycler();
            }
        });
    }

    /**
     * Each holder keeps the group it last bound, and its click handler acts on that group.
     */
    class GroupViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private NewTagView newTagView;
        private SquareImageView previewView;
        private TextView nameText;
        private TextView sizeText;
        private ButtonProgressView progressButton;
        private ResourceBean.GroupBean group;

        public GroupViewHolder(View itemView) {
            super(itemView);
            newTagView = itemView.findViewById(ResourceIds.new_tag);
            previewView = itemView.findViewById(ResourceIds.preview_image);
            nameText = itemView.findViewById(ResourceIds.name_text);
            sizeText = itemView.findViewById(ResourceIds.count_text);
            progressButton = itemView.findViewById(ResourceIds.download_button);
            itemView.setOnClickListener(this);
            progressButton.setOnClickListener(this);
        }

        /**
         * getItemCount returns 0 for types other than 0 and 1, so bind only runs for backgrounds
         * or stickers.
         */
        public void bind(int position) {
            String size = null;
            switch (resourceType) {
                case 0://背景
                    group = downloadBean.getBackgrounds().get(position);
                    size = String.format(getString(StringIds.background_count_format),
                            group.getDataList().size());
                    // For example, a background group named "Nature" is checked under
                    // DownloadManager.rootPath + "/Background/Nature".
                    currentPath = DownloadManager.rootPath + "/Background/" + group.getGroup_name();
                    break;
                case 1://贴纸
                    group = downloadBean.getStickers().get(position);
                    size = String.format(getString(StringIds.sticker_count_format),
                            group.getDataList().size());
                    currentPath = DownloadManager.rootPath + "/Sticker/" + group.getGroup_name();
                    break;
            }
            nameText.setText(GroupNameUtils.getDisplayName(MoreActivity.this, group.getGroup_name()));
            sizeText.setText(size);
            List<ResourceBean.GroupBean.DataListBean> dataList = group.getDataList();
            previewView.setTag(ResourceIds.preview_image, Integer.valueOf(position));
            ImageLoadUtils.loadImage(MoreActivity.this, DownloadPaths.baseUrl + group.getPreview_bg_url(),
                    DrawableIds.image_placeholder, 8, previewView, ResourceIds.preview_image, position);
            // Button state 2 marks a fully downloaded group and 0 a group not yet downloaded;
            // onClick treats only state 2 as ready to use.
            if (ResourceUtils.isDownloaded(dataList, currentPath)) {
                progressButton.setState(2);
            } else {
                progressButton.setState(0);
            }
            newTagView.setVisibility(group.getNewTag() == 1 ? View.VISIBLE : View.GONE);
        }


        public void openDetails(int pos) {
            // The position is stored before launching, so onActivityResult can refresh that row.
            clickedPosition = pos;
            MoreDetailsActivity.start(MoreActivity.this, resourceType, group, 24);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on the download button in state 2 uses the group directly. In any other
            // non-zero state the tap does nothing. In state 0, or on any other part of the row,
            // the details screen opens.
            if (v.getId() == ResourceIds.download_button && progressButton.getState() != 0) {
                if (progressButton.getState() == 2) {
                    String data = group.getGroup_name();
                    // -1 opens photo selection with the group's name as its path, and modules 0,
                    // 1, 2, 4 and 5 return the name as key_use_group. Any other module finishes
                    // with no result set.
                    switch (openModule){
                        case -1://打开照片选择界面
                            PhotoSelectListener selectListener = new PhotoSelectListener();
                            selectListener.setGroupType(resourceType);
                            selectListener.setGroupPath(data);
                            MediaManager.selectPhoto(MoreActivity.this, 0, new PhotoSelectParams()
                                    .setMaxCount(-1).setMode(18).setListener(selectListener));
                            break;
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                        case 5:
                            resultIntent.putExtra("key_use_group", data);
                            setResult(RESULT_OK, resultIntent);
                            break;
                    }
                    finish();
                }
            } else {
                openDetails(position);
            }
        }
    }

    private class GroupAdapter extends RecyclerView.Adapter<GroupViewHolder> {

        private LayoutInflater inflater = MoreActivity.this.getLayoutInflater();

        @Override
        public void onBindViewHolder(GroupViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public GroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GroupViewHolder(inflater.inflate(LayoutIds.item_more_group, parent, false));
        }

        @Override
        public int getItemCount() {
            // Any type other than 0 or 1 gives an empty list.
            switch (resourceType){
                default:
                    return 0;
                case 0://背景
                    return downloadBean.getBackgrounds().size();
                case 1://贴纸
                    return downloadBean.getStickers().size();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The toolbar's navigation icon is the only view that uses this listener, so it acts as
        // Back.
        onBackPressed();
    }

    public void setLoading(boolean loading) {
        if (loading) {
            loadingAnimation.start();
        } else {
            loadingAnimation.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // The details screen may have downloaded files, so the tapped row is refreshed before
            // the result is used, once the list exists. With no group name in the result, the
            // activity stays open.
            case 24://从组详情返回
                if (resultCode == RESULT_OK) {
                    //更新正在点击的item
                    if (groupAdapter != null) {
                        groupAdapter.notifyItemChanged(clickedPosition);
                    }
                    String groupName = data.getStringExtra("key_use_group");
                    if (groupName != null) {
                        switch (openModule) {
                            case -1://打开照片选择界面
                                PhotoSelectListener selectListener = new PhotoSelectListener();
                                selectListener.setGroupType(resourceType);
                                selectListener.setGroupPath(groupName);
                                MediaManager.selectPhoto(this, 0, new PhotoSelectParams()
                                        .setMaxCount(-1).setMode(18).setListener(selectListener));
                                break;
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 5:
                                resultIntent.putExtra("key_use_group", groupName);
                                setResult(RESULT_OK, resultIntent);
                                break;
                        }
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so that initView can restore it after recreation.
        outState.putInt("key_clicked_position", clickedPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LoaderManager.release();
    }
}
