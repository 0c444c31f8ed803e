/*
 * Shows grouped screenshot images in a three-column grid and lets the user open, multi-select,
 * delete and share them. loadData fetches the groups from RecorderFileDao. onDataLoaded copies
 * them into items, hands them to the adapter and switches between the grid and the empty view.
 * Select mode lives in the adapter's selection manager: setSelectMode toggles it, tells
 * MainActivity, and refreshes the selection title and the bottom spacer. The spacer under the grid
 * takes the navigation-bar height only when the list is scrolled to its end outside select mode,
 * and a RefreshEvent leaves select mode and reloads.
 */
package com.android.recorder.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.GalleryActivity;
import com.android.recorder.activity.MainActivity;
import com.android.recorder.adapter.ImageGroupAdapter;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.model.entity.ImageGroupEntity;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.DialogUtils;
import com.android.recorder.settings.FileSizeUtils;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.settings.SystemUtils;
import com.lb.library.CollectionUtils;
import com.lb.library.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ImageGridFragment extends BaseFragment implements ImageGroupAdapter.ImageItemListener {
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * onItemClick indexes this list with the adapter's parentPosition, so it must keep the order
     * that was given to adapter.setGroups.
     */
    private final List<ImageGroupEntity> items = new ArrayList<>();
    private ImageGroupAdapter adapter;
    private ShareDialog shareDialog;
    private View bottomSpace;
    /**
     * Set by onResume and cleared by onPause; onDataLoaded changes select mode and recording state
     * only while this is true.
     */
    private boolean resumed;
    private View emptyView;

    @Override
    protected Object loadData() {
        // The returned list is what onDataLoaded later casts back to a List of ImageGroupEntity.
        return RecorderFileDao.getInstance().queryImageGroups();
    }

    @Override
    public boolean handleBackPressed() {
        // Back is consumed only in edit mode, where it leaves select mode; otherwise false lets
        // the caller handle Back.
        if (adapter != null && adapter.getSelectionManager().getEditMode()) {
            setSelectMode(false);
            return true;
        }
        return false;
    }

    @Override
    protected void initViews(View rootView, LayoutInflater inflater, Bundle savedInstanceState) {
        recyclerView = rootView.findViewById(R.id.recyclerview);
        bottomSpace = rootView.findViewById(R.id.bottom_space);
        emptyView = rootView.findViewById(R.id.empty_view);
        // initList must run first so the adapter exists before the load started here delivers its
        // data.
        initList();
        runInBackground();
    }

    @Override
    protected boolean usesEventBus() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_shot_layout;
    }

    private void initList() {
        // The span lookup below reads adapter, which is assigned a few lines later but before any
        // layout pass asks for span sizes.
        layoutManager = new GridLayoutManager(getContext(), 3);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // the last item takes the whole row
                if (position == adapter.getItemCount() - 1) {
                    // Returning the full span count of 3 makes the final position fill its own
                    // row; with 7 items, positions 0–5 fill two rows and position 6 takes the
                    // third alone.
                    return 3;
                }
                return 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageGroupAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setItemListener(this);
        // Recomputes the bottom spacer on every scroll so it only gets height once the last item
        // is visible.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                updateBottomSpace(View.VISIBLE);
            }

            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                updateBottomSpace(View.VISIBLE);
            }
        });
    }

    @Override
    protected void onDataLoaded(Object obj) {
        List<ImageGroupEntity> list = (List) obj;
        // Clearing first makes a reload replace the previous groups rather than append to them.
        items.clear();
        if (CollectionUtils.size(list) > 0) {
            items.addAll(list);
        }
        // Any exception from these view updates ends the method silently, skipping updateUi and
        // super.onDataLoaded.
        try {
            adapter.setGroups(items);
            // With no groups, the empty view is shown and the grid hidden with INVISIBLE, which
            // keeps its layout space.
            if (CollectionUtils.size(items) == 0) {
                emptyView.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            // Only while resumed: a reload leaves edit mode, or, when not editing, resets
            // MainActivity's recording state with false.
            if (resumed) {
                if (adapter.getSelectionManager().getEditMode()) {
                    setSelectMode(false);
                } else {
                    ((MainActivity) activity).applyRecordingState(false,
                            3001);
                }
            }
            ((MainActivity) activity).updateUi();
            super.onDataLoaded(obj);
        } catch (Exception e) {
        }
    }

    /**
     * 全选
     */
    public void toggleSelectAll() {
        // Selects all or none depending on whether everything is already selected, then refreshes
        // the title counts.
        adapter.setAllSelected(!isAllSelected());
        updateSelectionTitle();
    }

    public void processSelected() {
        // With nothing selected, only a toast is shown and no dialog opens.
        if (CollectionUtils.size(adapter.getSelectionManager().getFiles()) == 0) {
            ToastUtils.show(activity, R.string.no_image_selected);
            return;
        }
        // Select mode ends only once the delete dialog reports completion.
        DialogUtils.createListDeleteDialog(activity, adapter.getSelectionManager().getFiles(),
                false, new RecorderFileActions.CompleteListener() {
            @Override
            public void onComplete() {
                setSelectMode(false);
            }
        });
    }

    /**
     * 是否全选
     */
    public boolean isAllSelected() {
        return adapter.isAllSelected();
    }

    /**
     * Entering select mode selects every item and collapses the spacer; leaving clears the
     * selection and recomputes the spacer with VISIBLE.
     */
    public void setSelectMode(boolean selectMode) {
        ((MainActivity) activity).applyRecordingState(selectMode,
                3001);
        ImageGroupAdapter mAdapter = adapter;
        if (selectMode) {
            mAdapter.selectAll();
            updateSelectionTitle();
        } else {
            mAdapter.deselectAll();
        }
        updateBottomSpace(selectMode ? View.GONE : View.VISIBLE);
    }

    public void shareSelected() {
        if (CollectionUtils.size(adapter.getSelectionManager().getFiles()) == 0) {
            ToastUtils.show(activity, R.string.no_image_selected);
            return;
        }
        // The share dialog is created once and reused; its files, callback and MIME type are set
        // again on each call.
        if (shareDialog == null) {
            shareDialog = new ShareDialog(activity);
        }
        shareDialog.setFiles(adapter.getSelectionManager().getFiles());
        // Any dismissal of the share dialog, whatever its Boolean argument, leaves select mode.
        shareDialog.setCallback(b1 -> onShareDismissed(b1));
        shareDialog.setMimeType("image/*");
        shareDialog.show();
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
    }

    private void onShareDismissed(Boolean b1) {
        setSelectMode(false);
    }

    public boolean isAtBottom() {
        int lastVisiblePosition = layoutManager.findLastVisibleItemPosition();
        int visibleItemCount = layoutManager.getChildCount();
        int totalItemcount = layoutManager.getItemCount();
        // visibleItemCount > 0 guards the empty list, where the last visible position is
        // RecyclerView.NO_POSITION (-1) and the item count is 0, so -1 == 0 - 1 would otherwise
        // report true.
        return visibleItemCount > 0 && lastVisiblePosition == (totalItemcount - 1);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMediaRefresh(RefreshEvent empty) {
        // Select mode is left before reloading so the selection does not outlive the data it came
        // from.
        setSelectMode(false);
        runInBackground();
    }

    protected void updateBottomSpace(int visibility) {
        ViewGroup.LayoutParams params = bottomSpace.getLayoutParams();
        // Height is the navigation-bar height only when not in edit mode, visibility is VISIBLE
        // and the last item is visible, otherwise 0; scrolled to the end outside edit mode gives
        // the bar height, mid-list gives 0.
        params.height =
                adapter.getSelectionManager().getEditMode()
                        ? 0 :
                        (visibility != View.VISIBLE || !isAtBottom() ? 0 :
                                SystemUtils.getNavigationBarHeight(activity));
        bottomSpace.setLayoutParams(params);
    }

    /**
     * Example: 2 of 10 selected, sized 1,048,576 and 3,145,728 bytes. This gives "2 <selected_1>",
     * "2/10", and FileSizeUtils.formatFileSize(4194304) followed by selected_2.
     */
    private void updateSelectionTitle() {
        StringBuilder sb = new StringBuilder();
        // totalCount comes from adapter.getSelectedFiles and selectSize from the selection
        // manager; when they are equal, showTitleText receives true as its last argument.
        int totalCount = CollectionUtils.size(adapter.getSelectedFiles());
        int selectSize = adapter.getSelectionManager().getFiles().size();
        sb.append(selectSize).append(" ")
                .append(getResources().getString(R.string.selected_1));
        String selectCount = sb.toString();
        sb.delete(0, sb.length());
        sb.append(selectSize)
                .append("/")
                .append(totalCount);
        String toSelectCount = sb.toString();
        sb.delete(0, sb.length());
        long totalSize = 0;
        // Byte sizes are summed into a long so totals above about 2 GB do not overflow an int.
        for (int i = 0; i < selectSize; i++) {
            totalSize += adapter.getSelectionManager().getFiles().get(i).getSize();
        }
        sb.append(FileSizeUtils.formatFileSize(totalSize))
                .append(" ").append(getResources().getString(R.string.selected_2));
        String selectSize1 = sb.toString();
        ((MainActivity) activity).showTitleText(selectCount, toSelectCount, selectSize1,
                selectSize == totalCount);
    }

    @Override
    public void onItemClick(View view, int parentPosition, int childPosition) {
        // In edit mode a click only refreshes the title counts.
        if (adapter.getSelectionManager().getEditMode()) {
            updateSelectionTitle();
        } else {
            // parentPosition picks the group in items and childPosition the file inside that
            // group.
            RecorderFile recorderFile = items.get(parentPosition).getFiles().get(childPosition);
            if (recorderFile != null) {
                GalleryActivity.start(activity, recorderFile);
                // After the gallery starts, the file's new flag is cleared, saved through the DAO
                // and the whole grid redrawn to show the change.
                recorderFile.setNew(false);
                RecorderFileDao.getInstance().updateImage(recorderFile);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemLongClick(View view, int parentPosition, int childPosition) {
        if (adapter.getSelectionManager().getEditMode()) {
            setSelectMode(true);
        }
    }
}
