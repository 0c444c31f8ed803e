/*
 * Full-screen pager over the recorded images from RecorderFileDao, opened on a given file. init
 * calls runInBackground; the loadData and onDataLoaded overrides supply and consume the image
 * list, and onDataLoaded finishes the screen when it is empty or otherwise lands on the chosen
 * file. The toolbar, bottom bar and navigation-bar spacer hide 3000 ms after being shown, through
 * the TaskScheduler task "ChangeLayoutVisibility". Single taps toggle them, zoom gestures pause or
 * restart the timer, and the delete dialog pauses it until dismissed. Share, edit and delete act
 * on currentIndex, and each RefreshEvent received over EventBus reloads the list.
 */
package com.android.recorder.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.android.recorder.adapter.GalleryAdapter;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.event.RefreshEvent;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.DialogUtils;
import com.android.recorder.settings.SystemUiUtils;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.settings.SystemUtils;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.MyZoomImageView;
import com.lb.library.CollectionUtils;
import com.lb.library.task.TaskScheduler;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import tool.video.screen.recorder.R;

public class GalleryActivity extends BaseActivity implements View.OnClickListener {
    private CustomToolbarLayout toolbar;
    private LinearLayout bottomBar;
    private View navigationBarSpace;
    private ViewPager2 viewPager;
    private GalleryAdapter pagerAdapter;
    private ShareDialog shareDialog;

    private boolean toolbarVisible = true;
    /**
     * Replaced by each loadData call. init sets it to an empty list first, so size checks made
     * before loading see 0.
     */
    List<RecorderFile> files;
    private int currentIndex = 0;
    /**
     * When non-empty, pressing back also opens the page it names through ActivityLauncher.
     */
    private String selectType = null;
    /**
     * Combined with layoutHidden so the spacer is visible only when the system navigation bar
     * shows and the overlay chrome is not hidden.
     */
    private boolean navigationVisible = true;
    private boolean layoutHidden = false;
    /**
     * Starts as the file from the intent and is overwritten on every page change, so a reload
     * triggered by RefreshEvent lands back on the page being viewed.
     */
    private RecorderFile selectedFile = null;

    public static void start(Context context, RecorderFile file) {
        // An empty selectType means back does nothing extra.
        startWithFlags(context, file, "", false);
    }

    public static void startWithFlags(Context context, RecorderFile recorderFile, String selectType, boolean newTask) {
        Intent intent = new Intent(context, GalleryActivity.class);
        if (newTask) {
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK, so
            // callers outside an activity pass true.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("KeySelectFile", recorderFile);
        intent.putExtra("select_type", selectType);
        context.startActivity(intent);
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        toolbar = findViewById(R.id.custom_tool_bar);
        toolbar.applyToolbar(this, "", R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.getToolbar().setTitleTextColor(Color.BLACK);

        bottomBar = findViewById(R.id.gallery_bottom);
        navigationBarSpace = findViewById(R.id.navigation_bar_space);
        // The spacer is sized to the navigation bar height; the cast requires its parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) navigationBarSpace.getLayoutParams();
        params.height = SystemUtils.getNavigationBarHeight(this);
        navigationBarSpace.setLayoutParams(params);

        SystemUtils.setWindowInsetsListener(this, new SystemUtils.NavBarVisibilityListener() {
            @Override
            public void onNavBarVisibilityChanged(boolean visible) {
                navigationVisible = visible;
                navigationBarSpace.setVisibility(navigationVisible && !layoutHidden ? View.VISIBLE : View.GONE);
            }
        });

        findViewById(R.id.ll_share).setOnClickListener(this);
        findViewById(R.id.ll_edit).setOnClickListener(this);
        findViewById(R.id.ll_delete).setOnClickListener(this);

        viewPager = findViewById(R.id.gallery_rv);
        // Keeps up to 3 pages on each side of the current page laid out.
        viewPager.setOffscreenPageLimit(3);

        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // The title is set from the new position before currentIndex changes.
                updateTitleAt(position);
                currentIndex = position;
                // Viewing a page clears its selected flag once, stores it and posts
                // RefreshEvent. onEvent below handles that event and reloads the list.
                if (CollectionUtils.size(files) > 0) {
                    RecorderFile file = files.get(position);
                    selectedFile = file;
                    if (file.isSelected()) {
                        file.setSelected(false);
                        RecorderFileDao.getInstance().updateImage(file);
                        EventBus.getDefault().post(new RefreshEvent());
                    }
                }
            }
        });
        pagerAdapter = new GalleryAdapter(this);
        viewPager.setAdapter(pagerAdapter);

        // 图片单击事件
        setupZoomListener();

        // init starts loading, then the chrome is shown and its auto-hide timer is armed.
        init();
        setLayoutVisible(true);
        scheduleHideLayout();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_gallery;
    }

    private void setTitle(String title) {
        toolbar.setTitle(title);
    }

    private void updateTitleAt(int position) {
        // An index past the end of the list, including a null list, gives an empty title rather
        // than an exception.
        if (files != null && files.size() > position) {
            setTitle(files.get(position).getTitle());
        } else {
            setTitle("");
        }
    }

    private void share() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
        }
        shareDialog.setMimeType("image/*");
        // onClick has already checked that currentIndex is inside files.
        shareDialog.setFile(files.get(currentIndex));
        shareDialog.show();
    }

    private void init() {
        files = new ArrayList<>();
        selectedFile = getIntent().getParcelableExtra("KeySelectFile");
        selectType = getIntent().getStringExtra("select_type");
        runInBackground();

    }

    private void toggleLayoutVisibility() {
        // A tap that shows the chrome re-arms the hide timer; a tap that hides it arms nothing.
        setLayoutVisible(!toolbarVisible);
        if (toolbarVisible) {
            scheduleHideLayout();
        }
    }

    private void setLayoutVisible(boolean visible) {
        toolbarVisible = visible;
        if (visible) {
            toolbar.setVisibility(View.VISIBLE);
            bottomBar.setVisibility(View.VISIBLE);
            // Showing restores the spacer only if the navigation bar is visible, while hiding
            // always removes it. Fullscreen then follows layoutHidden.
            if (navigationVisible) {
                navigationBarSpace.setVisibility(View.VISIBLE);
            }
            layoutHidden = false;
        } else {
            toolbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
            navigationBarSpace.setVisibility(View.GONE);
            layoutHidden = true;
        }
        SystemUiUtils.setFullscreen(this, layoutHidden);
    }


    private void showOptionsDialog() {
        // The pending hide is cancelled while the delete dialog is open and re-armed when it is
        // dismissed, so the chrome stays visible behind the dialog.
        TaskScheduler.cancel("ChangeLayoutVisibility");
        DialogUtils.createSingleDeleteDialogWithDismiss(this, files.get(currentIndex), false, null, new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                scheduleHideLayout();
            }
        });
    }

    private void scheduleHideLayout() {
        // Hides the chrome 3000 ms after being called. The name is what the cancel calls use to
        // stop it.
        TaskScheduler.postDelayed("ChangeLayoutVisibility", new Runnable() {
            @Override
            public void run() {
                setLayoutVisible(false);
            }
        }, 3000);
    }

    private void setupZoomListener() {
        MyZoomImageView.ZoomClickListener zoomClickListener = new MyZoomImageView.ZoomClickListener() {
            @Override
            public void onZoomStart() {
            }

            @Override
            public void onSingleTap() {
                toggleLayoutVisibility();
            }

            @Override
            public void onTouchEnd() {
                scheduleHideLayout();
            }

            @Override
            public void onScaleStart() {
                // Cancelling at scale start keeps the chrome from hiding mid-zoom; onTouchEnd
                // re-arms it when the gesture ends.
                TaskScheduler.cancel("ChangeLayoutVisibility");
            }
        };
        pagerAdapter.setZoomListener(zoomClickListener);
    }

    @Override
    protected boolean useEventBus() {
        return true;
    }

    @Override
    protected void onDataLoaded(Object object) {
        // A reload that returns no images, for example after the last one is deleted, closes the
        // screen.
        if (CollectionUtils.size(files) == 0) {
            finish();
            return;
        }
        if (selectedFile != null) {
            // Files are matched by path because each reload returns new RecorderFile objects. If
            // no path matches, the previous index is kept.
            for (int i = 0; i < CollectionUtils.size(files); i++) {
                if (files.get(i).getPath().equals(selectedFile.getPath())) {
                    currentIndex = i;
                    break;
                }
            }
        }
        // Clamps the index into range: with 5 files and currentIndex 7, min(4, 7) gives 4 and
        // max(0, 4) keeps 4.
        currentIndex = Math.max(0, Math.min(files.size() - 1, currentIndex));
        pagerAdapter.setItems(files);
        // Jumps straight to the page without a smooth-scroll animation.
        viewPager.setCurrentItem(currentIndex, false);
        setTitle(files.get(currentIndex).getTitle());
        super.onDataLoaded(object);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (!TextUtils.isEmpty(selectType)) {
            ActivityLauncher.openPageFromShortcut(selectType);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Ignores the bottom-bar buttons while the index is outside the loaded list, such as
        // before any data arrives.
        if (currentIndex >= CollectionUtils.size(files)) {
            return;
        }
        if (id == R.id.ll_share) {
            share();

        } else if (id == R.id.ll_edit) {
            RecorderFileActions.openPhotoEditorWithPermission(this, files.get(currentIndex));

        } else if (id == R.id.ll_delete) {
            showOptionsDialog();

        }
    }

    @Subscribe
    public void onEvent(RefreshEvent event) {
        // Reloads on every RefreshEvent, including the one posted from onPageSelected when a
        // page's selected flag is cleared.
        runInBackground();
    }

    @Override
    protected Object loadData() {
        files = RecorderFileDao.getInstance().queryImages();
        return files;
    }
}
