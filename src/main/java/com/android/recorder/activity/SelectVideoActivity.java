/*
 * Lets the user pick videos from scanned folders, either opening one video straight into an
 * editing screen or gathering several into a reorderable list in a sliding bottom panel for the
 * multi-clip trimmer. The adapter holds the selection, while the file and folder fragments get
 * scan data through the shared registry and call back through the picker callback methods to
 * toggle, query or preview items. A new item flies its thumbnail into the count badge, and the
 * count, next button and tips update when the flight ends. Scan progress and preview results
 * schedule a delayed refresh of both fragments, and destruction resets the registry.
 */
package com.android.recorder.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.animation.BezierEvaluator;
import com.android.recorder.fragment.VideoDirFragment;
import com.android.recorder.fragment.VideoFileFragment;
import com.android.recorder.media.MediaEntity;
import com.android.recorder.model.listener.ImagePickerCallback;
import com.android.recorder.adapter.SelectedVideoAdapter;
import com.android.recorder.capture.RecordingRegistry;
import com.android.recorder.video.VideoScanner;
import com.android.recorder.settings.MediaUtils;
import com.android.recorder.settings.SlidingPanelHelper;
import com.android.recorder.settings.StoragePaths;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.PointImageView;
import com.android.recorder.view.SmoothScrollLayoutManager;
import com.android.recorder.view.loadingview.LoadingView;
import com.android.recorder.view.swipe.ItemTouchCallback;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.prisario.ffmpegtrimlib.util.ObjectUtils;
import com.lb.library.MainHandler;
import com.lb.library.StatusBarUtil;
import com.lb.library.ToastUtils;
import com.lb.library.task.TaskScheduler;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tool.video.screen.recorder.R;

/**
 * 多段拼接
 * 合并
 * 压缩
 * 转MP3
 * 转Gif
 */
public class SelectVideoActivity extends BaseActivity implements SlidingUpPanelLayout.PanelSlideListener, View.OnClickListener,
        ImagePickerCallback {

    private SlidingUpPanelLayout slidingPanelLayout;
    private RecyclerView recyclerView;
    private TextView countText;
    private SelectedVideoAdapter mediaAdapter;
    private LinearLayout containerLayout;
    private TextView dragTipText;
    private RelativeLayout tipsLayout;
    private AppCompatImageView expandButton;
    private View nextButton;
    /**
     * Starts as multiple selection; setupViews switches it to "type_single" for trim, compress,
     * GIF and MP3 operations, and merge or any other value keeps the default.
     */
    private String selectionType = "type_multiple";
    /**
     * Read from the "OperationType" extra; it must be present, because setupViews switches on it
     * and a switch on a null String throws NullPointerException.
     */
    private String operationType;
    /**
     * Per-app heap limit in megabytes from ActivityManager, read once in setupViews and checked by
     * addMedia.
     */
    private int memoryClass;
    private FrameLayout menuLayout;
    private CustomToolbarLayout toolbarLayout;
    protected LoadingView loadingView;

    /**
     * Shows the folder list in the menu frame that the toolbar title toggles;
     * commitAllowingStateLoss lets this run from a posted runnable even if the state was already
     * saved, though such a transaction can be lost on restore.
     */
    private void showVideoDirFragment() {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_menu, new VideoDirFragment(), "VideoDirFragmentTag")
                .commitAllowingStateLoss();
    }

    /**
     * The new fragment gets no arguments, so the names and groups reach it only through the
     * registry, which is written before the transaction.
     */
    private void showVideoFileFragment(List<String> fileNames, Map<String, List<MediaEntity>> fileGroups) {
        RecordingRegistry.getInstance().setData(fileNames, fileGroups);
        getSupportFragmentManager().beginTransaction()
                .replace(com.prisario.ffmpegtrimlib.R.id.container, new VideoFileFragment(), "VideoFileFragmentTag")
                .commitAllowingStateLoss();
    }

    /**
     * Both locations come from getLocationInWindow, and subtracting the container's window
     * position makes them container-local, e.g. a thumbnail at (300, 900) in a container at (0,
     * 200) starts at (300, 700).
     */
    private void animateToList(final MediaEntity media, int[] startLocation, Drawable miniature) {
        int[] offset = new int[2];
        int[] endLocation = new int[2];
        containerLayout.getLocationInWindow(offset);
        countText.getLocationInWindow(endLocation);

        PointImageView img = new PointImageView(this);
        img.setScaleType(ImageView.ScaleType.FIT_XY);
        // RelativeLayout.LayoutParams takes pixels, so the flying image is 60 by 60 pixels
        // whatever the screen density.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(60, 60);
        img.setLayoutParams(layoutParams);
        img.setX(startLocation[0] - offset[0]);
        img.setY(startLocation[1] - offset[1]);

        // With no drawable, Glide loads a 100 by 100 bitmap of the file without disk caching; if
        // the activity is already destroyed, the view gets the null drawable instead.
        if (miniature == null && !isDestroyed()) {
            Glide.with(this).asBitmap().load(media.getPath()).diskCacheStrategy(DiskCacheStrategy.NONE).override(100, 100).into(img);
        } else {
            img.setImageDrawable(miniature);
        }
        // The image is added to the container only for the flight; onFlyAnimationEnd removes it
        // again.
        containerLayout.addView(img);
        PointF startP = new PointF();
        PointF endP = new PointF();
        PointF controlP = new PointF();// 坐标
        startP.x = startLocation[0] - offset[0];
        startP.y = startLocation[1] - offset[1];
        endP.x = endLocation[0] - offset[0];
        endP.y = endLocation[1] - offset[1];
        // The control point takes the end's x and the start's y, e.g. start (300, 700) and end
        // (50, 1500) give (50, 700), so the path bends toward the badge's column before dropping
        // to it.
        controlP.x = endP.x;
        controlP.y = startP.y;
        // ObjectAnimator resolves "mPointF" to a setMPointF setter on PointImageView and feeds it
        // points between startP and endP computed by BezierEvaluator.
        ObjectAnimator objectAnimator = ObjectAnimator.ofObject(img, "mPointF", new BezierEvaluator(controlP)
                , startP, endP);
        objectAnimator.setDuration(500);
        // 动画结束监听器
        objectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            // The item was already added to the adapter before the flight, so ending the animation
            // is what updates the list, badge and button.
            @Override
            public void onAnimationEnd(Animator animation) {
                onFlyAnimationEnd(animation);
            }

            // Cancellation runs the same cleanup, so the temporary image is taken out of the
            // container even when the flight stops early.
            @Override
            public void onAnimationCancel(Animator animation) {
                onFlyAnimationEnd(animation);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        objectAnimator.start();
    }

    /**
     * Posts to the main handler, so callers on any thread can use it; the next button is enabled
     * only while the count is above zero.
     */
    private synchronized void updateSelectedCount(final int size) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                countText.setText(String.valueOf(size));
                nextButton.setEnabled(size != 0);
            }
        });
    }

    /**
     * Refuses silently past the limits with a toast; at 40 items, any device gets the
     * not_add_more_video message and nothing is added.
     */
    private void addMedia(MediaEntity model, int[] startLocation, Drawable miniature) {
        int size = mediaAdapter.getItemCount();
        // Low-memory devices hit a separate limit first
        if (memoryClass < 128 && size > 45) {
            ToastUtils.show(this, getString(R.string.select_over_photo));
            return;
        }
        if (size >= 40) {
            ToastUtils.show(this, getResources().getString(R.string.not_add_more_video));
            return;
        }
        // Added before the animation starts; the badge and list position change only when the
        // flight ends.
        mediaAdapter.addVideo(model);
        animateToList(model, startLocation, miniature);
    }

    /**
     * An empty list hides the drag hint and shows the tips layout; otherwise the reverse.
     */
    private void clearMedia() {
        mediaAdapter.clearVideos();
        updateSelectedCount(mediaAdapter.getItemCount());
        dragTipText.setVisibility(mediaAdapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tipsLayout.setVisibility(mediaAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * The index must be a valid adapter position, as returned by indexOfVideo or passed by the
     * item listener.
     */
    private void removeMedia(int index) {
        mediaAdapter.removeVideoAt(index);
        updateSelectedCount(mediaAdapter.getItemCount());
        dragTipText.setVisibility(mediaAdapter.getItemCount() == 0 ? View.INVISIBLE : View.VISIBLE);
        tipsLayout.setVisibility(mediaAdapter.getItemCount() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Scan start and each tick hide the loading view and schedule a fragment refresh, so lists
     * fill in while scanning goes on; onRefresh does nothing.
     */
    private void registerMediaListener() {
        RecordingRegistry.getInstance().applyCallback(new VideoScanner.ScanListener() {
            @Override
            public void onStart() {
                refreshFragmentsDelayed();
            }

            @Override
            public void onTick() {
                refreshFragmentsDelayed();
            }

            @Override
            public void onRefresh() {
            }
        });
    }

    /**
     * Receives null from onActivityResult, where no flying view exists. It assumes the newest item
     * is last, so it refreshes and scrolls to position size - 1, e.g. the 3rd item gives position
     * 2.
     */
    private void onFlyAnimationEnd(Animator animator) {
        if (animator != null) {
            View view = (View) ((ObjectAnimator) animator).getTarget();
            containerLayout.removeView(view);
        }
        int size = mediaAdapter.getItemCount();
        mediaAdapter.notifyItemChanged(size - 1);
        recyclerView.scrollToPosition(size - 1);
        updateSelectedCount(size);
        // After an add the list has at least one item, so the button, drag hint and tips are set
        // without checking the count.
        nextButton.setEnabled(true);
        dragTipText.setVisibility(View.VISIBLE);
        tipsLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * The type should be one of the strings handled in setupViews; others leave the screen in
     * multiple-selection mode.
     */
    public static void start(Context context, String type) {
        Intent intent = new Intent(context, SelectVideoActivity.class);
        intent.putExtra("OperationType", type);
        context.startActivity(intent);
    }

    /**
     * The 200 ms task is posted under the key "RefreshVideoData" so onBackPressed can cancel it.
     * Fragments are looked up when it runs, and each is refreshed only if its container holds the
     * expected type.
     */
    private void refreshFragmentsDelayed() {
        loadingView.setVisibility(View.GONE);
        TaskScheduler.postDelayed("RefreshVideoData", new Runnable() {
            @Override
            public void run() {
                Fragment fragment = getSupportFragmentManager().findFragmentById(com.prisario.ffmpegtrimlib.R.id.container);
                if (fragment instanceof VideoFileFragment) {
                    ((VideoFileFragment) fragment).refreshData();
                }
                Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
                if (menuFragment instanceof VideoDirFragment) {
                    ((VideoDirFragment) menuFragment).refreshList();
                }
            }
        }, 200);
    }

    /**
     * A fresh RelativeLayout.LayoutParams carries no rules or margins, so only the given width and
     * height apply afterwards.
     */
    private void setTipsHeight(int height) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
        tipsLayout.setLayoutParams(layoutParams);
    }

    /**
     * Items can be picked only once the registry reports it is initialized.
     */
    @Override
    public boolean isSelectable() {
        return RecordingRegistry.getInstance().isInitialized();
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {

    }

    /**
     * Leaving EXPANDED shows the up arrow and shrinks the tips to 120dp; leaving COLLAPSED shows
     * the down arrow and lets tips and list fill the panel. On collapse, a non-empty list is cut
     * back to 167dp.
     */
    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        if (previousState == SlidingUpPanelLayout.PanelState.EXPANDED && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            expandButton.setImageResource(R.drawable.vector_up);
            setTipsHeight((int) getResources().getDimension(R.dimen.dp_120));
        } else if (previousState == SlidingUpPanelLayout.PanelState.COLLAPSED && newState == SlidingUpPanelLayout.PanelState.DRAGGING) {
            expandButton.setImageResource(R.drawable.vector_down);
            setTipsHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            recyclerView.setLayoutParams(layoutParams);
        }
        if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED) {
            if (mediaAdapter.getItemCount() != 0) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dp_167));
                recyclerView.setLayoutParams(layoutParams);
            }
        } else if (newState == SlidingUpPanelLayout.PanelState.ANCHORED) {
            // ANCHORED is turned straight into COLLAPSED, so the panel only rests collapsed or
            // expanded.
            slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        }
    }

    /**
     * Toggles an item: a selected one is removed; an unselected one with an empty path is ignored,
     * with a missing file shows a toast, and otherwise goes through addMedia and its limits.
     */
    @Override
    public void setItemDecor(MediaEntity model, int[] startLocation, Drawable miniature) {
        if (model == null || startLocation == null) return;
        int index = mediaAdapter.indexOfVideo(model);
        if (index != -1) {
            removeMedia(index);
        } else {
            String path = model.getPath();
            if (ObjectUtils.isEmpty(path)) {
                return;
            }
            File file = new File(path);
            if (!file.exists()) {//文件不存在
                ToastUtils.show(getApplicationContext(), getResources().getString(R.string.file_not_exist));
            } else {
                addMedia(model, startLocation, miniature);
            }
        }
    }

    @Override
    public int indexOfItem(MediaEntity model) {
        return mediaAdapter.indexOfVideo(model);
    }

    /**
     * In single mode each operation opens its editor with a timestamped output path: MP4 in the
     * record video folder, MP3 in the recording folder, GIF in the screenshot folder. An unknown
     * operation does nothing. In multiple mode the preview is told whether the item is selected.
     */
    @Override
    public void onItemClicked(MediaEntity model) {
        if (isDestroyed()) {
            return;
        }
        if ("type_single".equals(selectionType)) {
            switch (operationType) {
                case "trim_video":
                    TrimActivityEx.start(this,
                            model.getPath(),
                            StoragePaths.getRecordVideoDirectory() + "/" + MediaUtils.createTimestampName() + ".mp4",
                            model.getDuration(),
                            "");
                    break;
                case "compress_video":
                    CompressActivityEx.startWithMediaEntity(this, model);
                    break;
                case "video_to_mp3":
                    VideoToMp3ActivityEx.openVideoToMp3(this,
                            model.getPath(),
                            StoragePaths.getRecordingDirectory() + "/" + MediaUtils.createTimestampName() + ".mp3",
                            model.getDuration());
                    break;
                case "video_to_gif":
                    VideoToGifActivityEx.openVideoToGift(this,
                            model.getPath(),
                            StoragePaths.getScreenshotDirectory() + "/" + MediaUtils.createTimestampName() + ".gif",
                            model.getDuration());
                    break;
            }
        } else {
            PreviewSingleVideoActivity.start(this, model, indexOfItem(model) != -1, 0);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_select_video;
    }

    /**
     * For request code 0 with data, "MediaEntitySelect" true appends the entity and runs the
     * end-of-flight update without a view; false removes it if present. Both cases record the
     * entity in the registry and schedule a refresh.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && data != null) {
            boolean b = data.getBooleanExtra("MediaEntitySelect", false);
            MediaEntity entity = (MediaEntity) data.getSerializableExtra("MediaEntityData");
            if (b) {
                mediaAdapter.addVideo(entity);
                onFlyAnimationEnd(null);
            } else {
                int index = mediaAdapter.indexOfVideo(entity);
                if (index != -1) {
                    removeMedia(index);
                }
            }
            RecordingRegistry.getInstance().addFile(entity);
            refreshFragmentsDelayed();
        }
    }

    /**
     * Cancels any pending delayed refresh so it does not run against fragments of a screen being
     * left.
     */
    @Override
    public void onBackPressed() {
        TaskScheduler.cancel("RefreshVideoData");
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Clearing also makes both fragments rebind, so their selection marks match the empty
        // list.
        if (id == R.id.iv_clear) {
            clearMedia();
            refreshSelectionState();
        } else if (id == R.id.image_direct) {
            // Toggles between expanded and collapsed with the arrow button, the only way to move
            // the panel since touch is off.
            if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            } else if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            } else if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN) {
                if (slidingPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                    slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                else
                    slidingPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            }
        } else if (id == R.id.button_next) {
            // Sums each clip's trimmed duration when in trim mode, else its full one, e.g. a 10 s
            // clip plus a 30 s clip trimmed to 5 s gives 15 s, and sends the matching paths in
            // list order.
            long total = 0;
            ArrayList<String> paths = new ArrayList<>();
            for (MediaEntity mediaEntity : mediaAdapter.getVideos()) {
                total += mediaEntity.isTrimMode() ? mediaEntity.getTrimDuration() : mediaEntity.getDuration();
                paths.add(mediaEntity.isTrimMode() ? mediaEntity.getTrimPath() : mediaEntity.getPath());
            }
            MultipleTrimActivityEx.openMultipleTrim(this, paths, StoragePaths.getRecordVideoDirectory() + "/" + MediaUtils.createTimestampName() + ".mp4", total);
        }
    }

    @Override
    protected void onDestroy() {
        // The registry is reset here, so the next launch of this screen starts from fresh shared
        // data.
        RecordingRegistry.getInstance().reset();
        super.onDestroy();
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.setStatusBarColor(this, false, -15329770);
        StatusBarUtil.setNavigationBarColor(this, -15329770, false);
        operationType = getIntent().getStringExtra("OperationType");
        // A missing extra throws here; "merge_video" and unknown values leave multiple selection.
        switch (operationType) {
            case "trim_video":
            case "compress_video":
            case "video_to_gif":
            case "video_to_mp3":
                selectionType = "type_single";
                break;
            case "merge_video":
                selectionType = "type_multiple";
                break;
            default:
                break;
        }
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        memoryClass = manager.getMemoryClass();
        toolbarLayout = findViewById(R.id.custom_toolbar_layout);
        toolbarLayout.setBackToolbar(this, getResources().getString(R.string.all),
                -1, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The toolbar title toggles the folder menu; updateGroups hides it again
                        // once a folder is chosen.
                        menuLayout.setVisibility(menuLayout.getVisibility() != View.VISIBLE ? View.VISIBLE : View.GONE);
                    }
                });
        slidingPanelLayout = findViewById(R.id.sliding_up_panel_layout);
        slidingPanelLayout.addPanelSlideListener(this);
        slidingPanelLayout.setCoveredFadeColor(Color.TRANSPARENT);
        // With touch off, the panel moves only through the arrow button in onClick.
        slidingPanelLayout.setTouchEnabled(false);
        SlidingPanelHelper.setShadowDrawable(slidingPanelLayout, null);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        expandButton = findViewById(R.id.image_direct);
        expandButton.setOnClickListener(this);
        countText = findViewById(R.id.text_num);
        nextButton = findViewById(R.id.button_next);
        // Stays disabled until the first item is added or updateSelectedCount sees a non-zero
        // count.
        nextButton.setEnabled(false);
        nextButton.setOnClickListener(this);
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new SmoothScrollLayoutManager(this, 4));
        mediaAdapter = new SelectedVideoAdapter(this);
        mediaAdapter.setItemListener(new SelectedVideoAdapter.SelectedItemListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Only taps on the delete icon remove an item; both fragments are then rebound so
                // their selection marks follow.
                if (view.getId() == R.id.delete_img) {
                    removeMedia(position);
                    refreshSelectionState();
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });
        mediaAdapter.setMoveFailedListener(new SelectedVideoAdapter.MoveFailedListener() {
            @Override
            public void onMoveFailed() {
                ToastUtils.show(SelectVideoActivity.this, R.string.move_media_tip);
            }
        });
        recyclerView.setAdapter(mediaAdapter);
        // The filter accepts every non-negative position, so any item can be dragged or swiped;
        // failed moves show move_media_tip.
        ItemTouchCallback itemTouchCallback = new ItemTouchCallback(new ItemTouchCallback.PositionFilter() {
            @Override
            public boolean isPositionAllowed(int position) {
                return position >= 0;
            }
        }, mediaAdapter);
        itemTouchCallback.setSwipeEnabled(true);
        new ItemTouchHelper(itemTouchCallback).attachToRecyclerView(recyclerView);
        containerLayout = findViewById(com.prisario.ffmpegtrimlib.R.id.container);
        // The drag area is shown only in multiple mode, where the list can be reordered.
        findViewById(R.id.drag_view).setVisibility("type_single".equals(getSelectionType()) ? View.GONE : View.VISIBLE);
        dragTipText = findViewById(R.id.drag_tip);
        tipsLayout = findViewById(R.id.rl_tips);
        menuLayout = findViewById(R.id.fragment_menu);
        loadingView = findViewById(R.id.loading);
        // The scan listener is registered before the fragments exist; the fragments are added in a
        // posted runnable, so after setupViews has returned.
        registerMediaListener();
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                showVideoFileFragment(RecordingRegistry.getInstance().getFileNames(), RecordingRegistry.getInstance().getFileGroups());
                showVideoDirFragment();
            }
        });
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public String getSelectionType() {
        return selectionType;
    }

    @Override
    public void setActionBarHeight(View view) {

    }

    /**
     * Only rebinds the fragments' adapters to redraw selection state, unlike
     * refreshFragmentsDelayed, which reloads their data.
     */
    public void refreshSelectionState() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(com.prisario.ffmpegtrimlib.R.id.container);
        if (fragment instanceof VideoFileFragment) {
            ((VideoFileFragment) fragment).refreshAdapter();
        }
        Fragment menuFragment = getSupportFragmentManager().findFragmentById(R.id.fragment_menu);
        if (menuFragment instanceof VideoDirFragment) {
            ((VideoDirFragment) menuFragment).refreshAdapter();
        }
    }

    /**
     * Called with a chosen folder's groups: titles the toolbar with a non-empty path, swaps in a
     * new file fragment for those groups and closes the folder menu.
     */
    @Override
    public void updateGroups(List<String> fileNames, Map<String, List<MediaEntity>> fileGroups, String dirPath) {
        if (isDestroyed()) {
            return;
        }
        if (!ObjectUtils.isEmpty(dirPath)) {
            toolbarLayout.setMenuTitle(dirPath);
        }
        showVideoFileFragment(fileNames, fileGroups);
        menuLayout.setVisibility(View.GONE);
    }
}
