package com.android.recorder.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.recorder.adapter.MediaPagerAdapter;
import com.android.recorder.capture.AdManager;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.dialog.IgnoreBatteryDialog;
import com.android.recorder.dialog.NotificationPermissionDialog;
import com.android.recorder.fragment.BaseFragment;
import com.android.recorder.fragment.ImageGridFragment;
import com.android.recorder.fragment.RecordFragment;
import com.android.recorder.fragment.RecorderListFragment;
import com.android.recorder.fragment.ToolsFragment;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.ActivityLauncher;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.MainMenuController;
import com.android.recorder.settings.MainTabController;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.MyViewPager;
import com.android.recorder.window.FloatWindowController;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

/**
 * The main screen: a pager of the video (3000), photo (3001), tools (3004) and settings (3002)
 * tabs, with the options menu of MainMenuController. A select_type extra picks the tab, both when
 * the activity is created and when it is reused.
 */
public class MainActivity extends BaseActivity implements RecordManager.RecordStateListener {

    private CustomToolbarLayout toolbarLayout;
    private MyViewPager viewPager;
    private MainTabController tabController;
    private MainMenuController menuController;
    private final List<BaseFragment> fragments = new ArrayList<>();
    private NotificationPermissionDialog notificationDialog;
    private boolean selectMode;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        toolbarLayout = findViewById(R.id.custom_tool_bar);
        toolbarLayout.applyToolbar(this, getString(R.string.app_name), 0, null);
        viewPager = findViewById(R.id.view_pager);
        tabController = new MainTabController(this);
        menuController = new MainMenuController(this);
        // One page per tab id, in the controller's order.
        for (int tabId : tabController.getTabIds()) {
            fragments.add(createPage(tabId));
        }
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new MediaPagerAdapter(getSupportFragmentManager(), fragments, tabController.getTitles()));
        tabController.setupWithPager(viewPager);
        tabController.disableTabLongClick();
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectCurrentPage();
                updateUi();
            }
        });
        selectPage(getIntent());
        registerRecorderListener();
        if (Build.VERSION.SDK_INT >= 33 && ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            notificationDialog = new NotificationPermissionDialog(this);
            notificationDialog.show();
        }
        // A start that does not take SplashBeforeActivity's fast path ends here: start what that
        // path starts, the recorder's service and, when drawing over apps is allowed, the floating
        // windows; then the privacy consent, which the app's first screen shows.
        if (RecordManager.getInstance().isRecordSupportedIn(this)) {
            FloatWindowController.getInstance().refreshWindows();
        }
        RecordService.startRecordService();
        AdManager.showPrivacyPolicy(this);
    }

    private BaseFragment createPage(int tabId) {
        switch (tabId) {
            case 3001:
                return new ImageGridFragment();
            case 3004:
                return new ToolsFragment();
            case 3002:
                return new RecordFragment();
            default:
                return new RecorderListFragment();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        selectPage(intent);
    }

    private void selectPage(Intent intent) {
        String type = intent == null ? null : intent.getStringExtra("select_type");
        if (TextUtils.isEmpty(type)) {
            selectCurrentPage();
            return;
        }
        int tabId = ActivityLauncher.getNavigationId(type);
        if (tabController.containsTabId(tabId)) {
            viewPager.setCurrentItem(tabController.indexOfTabId(tabId), false);
        }
        selectCurrentPage();
    }

    private int getCurrentTabId() {
        return tabController.getTabIds()[viewPager.getCurrentItem()];
    }

    private BaseFragment getCurrentFragment() {
        return fragments.get(viewPager.getCurrentItem());
    }

    public void selectCurrentPage() {
        tabController.selectTab(getCurrentTabId());
    }

    /**
     * Enters or leaves select mode for the tab that asks: the tabs are hidden and the pager is
     * locked on that page while selecting, and the toolbar shows the selection.
     */
    public void applyRecordingState(boolean selectMode, int tabId) {
        if (tabId != getCurrentTabId()) {
            return;
        }
        this.selectMode = selectMode;
        tabController.setTabsHidden(selectMode);
        viewPager.setScroll(!selectMode);
        if (!selectMode) {
            toolbarLayout.setTitle(getString(R.string.app_name));
            toolbarLayout.setSubTitle(null);
        }
        menuController.updateMenuVisibility(selectMode, tabId);
    }

    public void showTitleText(String title, String subtitle, String sizeText, boolean allSelected) {
        toolbarLayout.setTitle(title);
        toolbarLayout.setSubTitle(subtitle + "  " + sizeText);
        menuController.updateSelectAllIcon();
    }

    public void updateUi() {
        if (!selectMode) {
            toolbarLayout.setTitle(getString(R.string.app_name));
        }
        menuController.updateMenuVisibility(selectMode, getCurrentTabId());
        menuController.updateSelectAllIcon();
    }

    public void updateSelectionMenu(boolean visible) {
        menuController.setWarningVisible(visible);
    }

    public boolean isCurrentFragmentEditing() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment instanceof RecorderListFragment) {
            return ((RecorderListFragment) fragment).isAllSelected();
        }
        if (fragment instanceof ImageGridFragment) {
            return ((ImageGridFragment) fragment).isAllSelected();
        }
        return false;
    }

    public void registerRecorderListener() {
        RecordManager.getInstance().removeListener(this);
        RecordManager.getInstance().addListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        menuController.initMenuItems(menu);
        menuController.updateMenuVisibility(selectMode, getCurrentTabId());
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        BaseFragment fragment = getCurrentFragment();
        int id = item.getItemId();
        if (id == R.id.warning) {
            AppSettings.getInstance().setMainWarning(System.currentTimeMillis());
            new IgnoreBatteryDialog(this).show();
        } else if (id == R.id.choices_share) {
            if (fragment instanceof RecorderListFragment) {
                ((RecorderListFragment) fragment).showEditDialog();
            } else if (fragment instanceof ImageGridFragment) {
                ((ImageGridFragment) fragment).shareSelected();
            }
        } else if (id == R.id.choices_delete) {
            if (fragment instanceof RecorderListFragment) {
                ((RecorderListFragment) fragment).processSelected();
            } else if (fragment instanceof ImageGridFragment) {
                ((ImageGridFragment) fragment).processSelected();
            }
        } else if (id == R.id.select_all_button || id == R.id.select_all) {
            if (fragment instanceof RecorderListFragment) {
                ((RecorderListFragment) fragment).toggleSelectAll();
            } else if (fragment instanceof ImageGridFragment) {
                ((ImageGridFragment) fragment).toggleSelectAll();
            }
            menuController.updateSelectAllIcon();
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (getCurrentFragment().handleBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        RecordManager.getInstance().removeListener(this);
        if (notificationDialog != null) {
            notificationDialog.dismiss();
        }
        tabController.detachFromPager(viewPager);
        super.onDestroy();
    }

    @Override
    public void onTimeChanged(String elapsedTimeText) {
    }

    @Override
    public void onRecordStarted() {
        updateUi();
    }

    @Override
    public void onRecordResumed() {
    }

    @Override
    public void onRecordPaused() {
    }

    @Override
    public void onRecordStopped(String reason) {
        updateUi();
    }
}
