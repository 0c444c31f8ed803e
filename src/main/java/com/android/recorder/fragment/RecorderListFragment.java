/*
 * Shows recorded files grouped in a one-column grid and loads the groups from RecorderFileDao
 * through BaseFragment's background cycle, both when the view is first built and on each
 * RefreshEvent. It acts as the adapter's item listener and as the listener for the per-file popup
 * menu. The last tapped file is kept in selectedFile, so later menu and share actions apply to it.
 * Selection mode lives in the adapter's selection manager, and setSelectionMode keeps the host in
 * step with it; the host is cast to MainActivity throughout. A spacer under the list gets
 * action-bar height only when the last item is visible and selection mode is off.
 */
package com.android.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.CompressActivityEx;
import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.VideoPlayActivity;
import com.android.recorder.adapter.ImageGroupAdapter;
import com.android.recorder.capture.AdManager;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.dialog.FileOperationMenu;
import com.android.recorder.dialog.RenameDialog;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.DialogUtils;
import com.android.recorder.settings.FileSizeUtils;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.view.loadingview.LoadingView;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;
import com.lb.library.LogUtil;
import com.lb.library.MainHandler;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecorderListFragment extends BaseFragment implements ImageGroupAdapter.ImageItemListener, FileOperationMenu.OperationListener {

    protected RecyclerView recyclerView;

    protected View bottomSpace;

    protected View emptyView;

    protected ImageGroupAdapter adapter;

    /**
     * Cleared and refilled on each load and handed to the adapter. It is also read by position in
     * onItemClick and by the delayed visibility check.
     */
    protected final List<ImageGroupEntity> items = new ArrayList<>();

    /**
     * The loading view is forced visible in onPreLoad only while this is true. A RefreshEvent
     * clears it, so later reloads do not show the loader again.
     */
    protected boolean firstLoad = true;

    protected GridLayoutManager layoutManager;

    protected LoadingView loadingView;

    /**
     * The file from the most recent non-edit-mode tap. It is null until then, and share and
     * operation actions dereference it.
     */
    protected RecorderFile selectedFile;

    protected FileOperationMenu popupMenu;

    private void setupRecycler() {
        // Span count 1 gives a single-column list.
        this.layoutManager = new GridLayoutManager(getContext(), 1);
        this.recyclerView.setLayoutManager(this.layoutManager);

        this.adapter = new ImageGroupAdapter(this.activity);
        this.adapter.setMediaType(getMediaType());
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.setItemListener(this);

        // The spacer is recomputed on every scroll step and state change, so it appears as soon as
        // the last item scrolls into view.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerview, int newState) {
                super.onScrollStateChanged(recyclerview, newState);
                updateBottomSpace(View.VISIBLE);
            }

            @Override
            public void onScrolled(RecyclerView recyclerview, int dx, int dy) {
                super.onScrolled(recyclerview, dx, dy);
                updateBottomSpace(View.VISIBLE);
            }
        });
    }

    /**
     * The dialog's result value is ignored, and any result leaves selection mode.
     */
    private void onDialogResult(Boolean result) {
        setSelectionMode(false);
    }

    /**
     * One StringBuilder is emptied between three strings: a title, a count subtitle and a size
     * summary. For example, 2 selected out of 5 with sizes 1000 and 500 gives "2 …", "2/5" and the
     * formatted 1500. The last argument to the host is true when the selected count equals the
     * total.
     */
    private void updateSelectionTitle() {
        StringBuilder sb = new StringBuilder();
        // The total is the size of adapter.getSelectedFiles(), while the selected count comes from
        // the selection manager.
        int totalSize = CollectionUtils.size(this.adapter.getSelectedFiles());
        int selectedCount = this.adapter.getSelectionManager().getFiles().size();
        sb.append(selectedCount).append(" ").append(getResources().getString(R.string.selected_1));

        String title = sb.toString();
        int length = sb.length();
        sb.delete(0, length);

        sb.append(selectedCount).append("/").append(totalSize);
        String subtitle = sb.toString();

        length = sb.length();
        sb.delete(0, length);
        long size = 0L;
        for (int i = 0; i < selectedCount; i++) {
            size += this.adapter.getSelectionManager().getFiles().get(i).getSize();
        }
        sb.append(FileSizeUtils.formatFileSize(size)).append(" ").append(getResources().getString(R.string.selected_2));

        ((MainActivity) this.activity).showTitleText(title, subtitle, sb.toString(), selectedCount == totalSize);
    }

    private void showShareDialog() {
        ShareDialog shareDialog = new ShareDialog(this.activity);
        shareDialog.setMimeType(this.selectedFile.getMimeType().contains("audio") ? "audio/*" : "video/*");
        shareDialog.setFile(this.selectedFile);
        shareDialog.show();
    }

    /**
     * Runs on the executor thread, and its list is passed to onDataLoaded on the UI thread.
     */
    @Override
    protected Object loadData() {
        return RecorderFileDao.getInstance().queryVideoGroups();
    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only to leave selection mode, and only after the adapter exists.
        if (this.adapter != null && this.adapter.getSelectionManager().getEditMode()) {
            setSelectionMode(false);
            return true;
        }
        return false;
    }

    @Override   //BaseFragment
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        this.recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler);
        this.bottomSpace = rootView.findViewById(R.id.bottom_space);
        this.emptyView = rootView.findViewById(R.id.empty_view);
        this.loadingView = (LoadingView) rootView.findViewById(R.id.loading);
        setupRecycler();

        // Posting defers showing the loader and starting the load until the view's message queue
        // runs this, which is after the view is attached.
        loadingView.post(new Runnable() {
            @Override
            public void run() {
                firstLoad = true;
                loadingView.setVisibility(View.VISIBLE);
                runInBackground();
            }
        });
    }

    @Override
    protected void onDataLoaded(Object obj) {
        // The unchecked cast requires loadData to have returned a list of ImageGroupEntity.
        List<ImageGroupEntity> list = (List) obj;
        this.items.clear();
        if (CollectionUtils.size(list) > 0) {
            this.items.addAll(list);
        }
        try {
            // Views swap 500 ms later, but the runnable reads items when it runs, so it reflects
            // any load that finished in between. An empty list shows the empty view, otherwise the
            // list is shown.
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (CollectionUtils.size(items) <= 0) {
                        emptyView.setVisibility(View.VISIBLE);
                        loadingView.setVisibility(View.INVISIBLE);
                        recyclerView.setVisibility(View.INVISIBLE);
                    } else {
                        loadingView.setVisibility(View.INVISIBLE);
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                    }
                }
            }, 500);
            // The adapter gets new groups at once, ahead of the delayed visibility change.
            adapter.setGroups(this.items);
            // A reload during selection mode exits it. Otherwise the host gets the non-selection
            // state and the spacer is recomputed.
            if (this.adapter.getSelectionManager().getEditMode()) {
                setSelectionMode(false);
            } else {
                ((MainActivity) this.activity).applyRecordingState(false, getDelayMillis());
                updateBottomSpace(View.VISIBLE);
            }
            ((MainActivity) this.activity).updateUi();
            ((MainActivity) this.activity).selectCurrentPage();
        } catch (Exception e) {
        }
    }

    @Override
    protected void onPreLoad() {
        // Only the first load forces the loader visible.
        if (this.firstLoad) {
            ImageView imageView = this.loadingView;
            if (imageView != null && imageView.getVisibility() != View.VISIBLE) {
                this.loadingView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    protected int getLayoutId() {
        return R.layout.main_recorder_layout;
    }

    public void toggleSelectAll() {
        // Inverts the adapter's current all-selected state, then refreshes the title counts.
        this.adapter.setAllSelected(!isAllSelected());
        updateSelectionTitle();
    }

    public void processSelected() {
        // An empty selection only shows a toast. Otherwise a delete confirmation runs, and
        // selection mode is left when it completes.
        if (CollectionUtils.size(this.adapter.getSelectionManager().getFiles()) == 0) {
            ToastUtils.show(this.activity, R.string.no_video_selected);
        } else {
            DialogUtils.createListDeleteDialog(this.activity, this.adapter.getSelectionManager().getFiles(), true, new RecorderFileActions.CompleteListener() {
                @Override
                public void onComplete() {
                    setSelectionMode(false);
                }
            });
        }
    }

    /**
     * Delay passed to the host's recording-state call and to each popup menu. Subclasses may
     * override it.
     */
    protected int getDelayMillis() {
        return 3000;
    }

    protected String getMediaType() {
        return "type_video";
    }

    public boolean isAllSelected() {
        return this.adapter.isAllSelected();
    }

    public boolean isLastItemVisible() {
        // The childCount guard matters for an empty list. There findLastVisibleItemPosition
        // returns RecyclerView.NO_POSITION (-1), which would equal itemCount - 1 = -1. With 10
        // items and position 9 visible, the result is true.
        int lastVisibleItemPosition = this.layoutManager.findLastVisibleItemPosition();
        int childCount = this.layoutManager.getChildCount();
        int itemCount = this.layoutManager.getItemCount();
        return childCount > 0 && lastVisibleItemPosition == itemCount - 1;
    }

    /**
     * Delivered on the main thread. It clears firstLoad, leaves selection mode, then reloads in
     * the background.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoLoadEvent(RefreshEvent event) {
        LogUtil.debug("DevLog", "视频界面数据加载");
        this.firstLoad = false;
        setSelectionMode(false);
        runInBackground();
    }

    protected void updateBottomSpace(int visibility) {
        ViewGroup.LayoutParams layoutParams = this.bottomSpace.getLayoutParams();
        // The spacer gets action-bar height only outside selection mode, with View.VISIBLE passed
        // and the last item visible. Otherwise its height is 0.
        layoutParams.height = (this.adapter.getSelectionManager().getEditMode() || visibility != View.VISIBLE || !isLastItemVisible()) ? 0 : (int) SystemUtils.getActionBarHeight(this.activity);
        // Reassigning the params makes the new height take effect on the next layout pass.
        this.bottomSpace.setLayoutParams(layoutParams);
    }

    public void setSelectionMode(boolean enabled) {
        ((MainActivity) this.activity).applyRecordingState(enabled, getDelayMillis());
        if (enabled) {
            this.adapter.selectAll();
            updateSelectionTitle();
        } else {
            this.adapter.deselectAll();
        }
        // GONE while enabled forces the spacer to 0, and VISIBLE lets updateBottomSpace decide.
        updateBottomSpace(enabled ? View.GONE : View.VISIBLE);
    }

    public void showEditDialog() {
        // Returns after a toast when nothing is selected, so the MIME choice below always sees at
        // least one file.
        if (CollectionUtils.size(this.adapter.getSelectionManager().getFiles()) == 0) {
            ToastUtils.show(this.activity, R.string.no_video_selected);
            return;
        }
        ShareDialog shareDialog = new ShareDialog(this.activity);
        shareDialog.setFiles(this.adapter.getSelectionManager().getFiles());
        shareDialog.setCallback(result -> onDialogResult(result));
        boolean hasAudio = false;
        boolean hasVideo = false;
        for (RecorderFile file : this.adapter.getSelectionManager().getFiles()) {
            if (file.getMimeType().contains("audio")) {
                hasAudio = true;
            } else {
                hasVideo = true;
            }
        }
        shareDialog.setMimeType(hasAudio && hasVideo ? "*/*" : (hasAudio ? "audio/*" : "video/*"));
        shareDialog.show();
    }

    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onItemClick(View view, int groupPosition, int childPosition) {
        // In edit mode a tap only refreshes the title counts. Outside it, the clicked child view
        // decides between the menu, share and play.
        if (this.adapter.getSelectionManager().getEditMode()) {
            updateSelectionTitle();
        } else {
            // groupPosition and childPosition index the same items list that was given to the
            // adapter.
            RecorderFile recorderFile = this.items.get(groupPosition).getFiles().get(childPosition);
            if (recorderFile == null) return;
            this.selectedFile = recorderFile;
            int id = view.getId();
            if (id == R.id.more) {
                this.popupMenu = new FileOperationMenu(this.activity, view, getDelayMillis(), recorderFile);
                this.popupMenu.setListener(this);
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int screenHeight = ScreenUtils.getScreenHeight(this.activity);
                // When less than 240dp lies below the item's top, the menu is shifted up by 240dp
                // minus that space plus 64dp. For example, at density 3 with screenHeight 2000 and
                // y 1900, 720 - 2000 + 1900 + 192 gives show(-812).
                if (((float) (screenHeight - location[1])) < DimenUtils.dp2px(this.activity, 240.0f)) {
                    this.popupMenu.show(-((int) (((DimenUtils.dp2px(this.activity, 240.0f) - ((float) screenHeight)) + ((float) location[1])) + ((float) DimenUtils.dp2px(this.activity, 64.0f)))));
                    return;
                } else {
                    this.popupMenu.show(0);
                    return;
                }
            } else if (id == R.id.share) {
                showShareDialog();
            } else if (recorderFile.getMimeType().contains("audio")) {
                SystemUtils.playAudio(this.activity, recorderFile.getPath());
                // Clears the file's selected flag, saves it with updateVideo, and redraws the list
                // before returning.
                recorderFile.setSelected(false);
                RecorderFileDao.getInstance().updateVideo(recorderFile);
                this.adapter.notifyDataSetChanged();
            } else if (VideoPlayActivity.isPaused()) {
                recorderFile.setSelected(false);
                RecorderFileDao.getInstance().updateVideo(recorderFile);
                this.adapter.notifyDataSetChanged();
                // After the ad, the runnable finds the tapped file's index by path in
                // adapter.getSelectedFiles() and opens the player list at that index. If the path
                // is absent, nothing opens.
                AdManager.showFeatureAd(this.activity, true, new Runnable() {
                    @Override
                    public void run() {
                        ArrayList<RecorderFile> files = (ArrayList<RecorderFile>) RecorderListFragment.this.adapter.getSelectedFiles();
                        int index = 0;
                        while (true) {
                            if (index >= CollectionUtils.size(files)) {
                                break;
                            } else if (files.get(index).getPath().equals(recorderFile.getPath())) {
                                VideoPlayActivity.openList(RecorderListFragment.this.activity, files, index, "", true);
                                break;
                            } else {
                                index++;
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int groupPosition, int childPosition) {
        // Acts only when edit mode is already on, and calls setSelectionMode(true), which selects
        // all and refreshes the title.
        if (this.adapter.getSelectionManager().getEditMode()) {
            setSelectionMode(true);
        }
    }

    @Override
    public void onOperationClick(View view) {
        // Each action targets selectedFile from the tap that opened this menu. Play only acts for
        // audio, and the popup is dismissed after every branch.
        int id = view.getId();
        if (id == R.id.trim) {
            RecorderFileActions.trimVideo(this.activity, this.selectedFile,"");
        } else if (id == R.id.edit) {
            RecorderFileActions.openVideoEditor(this.activity, this.selectedFile);
        } else if (id == R.id.compress) {
            CompressActivityEx.startWithRecorderFile(this.activity, this.selectedFile);
        } else if (id == R.id.share) {
            showShareDialog();
        } else if (id == R.id.rename) {
            RenameDialog renameDialog = new RenameDialog(this.activity);
            renameDialog.setRecorderFile(this.selectedFile);
            if (!renameDialog.isShowing()) {
                renameDialog.show();
            }
        } else if (id == R.id.delete) {
            DialogUtils.createSingleDeleteDialog(this.activity, this.selectedFile, true);
        } else if (id == R.id.play && this.selectedFile.getMimeType().contains("audio")) {
            SystemUtils.playAudio(this.activity, this.selectedFile.getPath());
            this.selectedFile.setSelected(false);
            RecorderFileDao.getInstance().updateVideo(this.selectedFile);
            this.adapter.notifyDataSetChanged();
        }
        this.popupMenu.dismiss();
    }
}
