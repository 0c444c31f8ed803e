/*
 * First-run screen that keeps the user here until storage permission is held, then opens
 * MainActivity and closes itself. While the guide flag in AppSettings is unset, it shows a confirm
 * layout with a two-page pager. When the guide has already been accepted, it shows neither. The
 * agree button, onResume, a permission result and a return from app settings with code 3001 each
 * check the permission and, if it is held, open the main screen. Each denial shows a dialog whose
 * button asks the system again the first time and opens app settings after that; coming back from
 * settings still without permission closes the screen.
 */
package com.android.recorder.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.recorder.adapter.MediaPagerAdapter;
import com.android.recorder.fragment.BaseFragment;
import com.android.recorder.fragment.MainGuideStep1Fragment;
import com.android.recorder.fragment.MainGuideStep2Fragment;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomToolbarLayout;
import com.android.recorder.view.MyViewPager;
import com.lb.library.AndroidUtil;
import com.lb.library.StatusBarUtil;

import prisario.util.permission.PermissionRequest;
import prisario.util.permission.PermissionRequestBuilder;
import prisario.util.permission.StoragePermission;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class MainGuideActivity extends BaseActivity implements View.OnClickListener {
    private View confirmGuideLayout;
    private MyViewPager viewPager;
    /**
     * Counts denial dialogs shown so far; each dialog's button uses the value taken before it was
     * shown.
     */
    private int requestCount = 0;

    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        StatusBarUtil.initStatusBar(this);
        CustomToolbarLayout toolbarLayout = (CustomToolbarLayout) findViewById(R.id.custom_tool_bar);
        toolbarLayout.applyToolbar(this, getResources().getString(R.string.app_name), 0, null);
        toolbarLayout.getToolbar().setTitleTextColor(0xFF000000);
        findViewById(R.id.agree).setOnClickListener(this);
        List<BaseFragment> fragments = new ArrayList<>();
        fragments.add(new MainGuideStep1Fragment());
        fragments.add(new MainGuideStep2Fragment());
        confirmGuideLayout = findViewById(R.id.confirm_guide_layout);
        viewPager = (MyViewPager) findViewById(R.id.view_pager);
        // When the guide was already accepted, the pager gets no adapter and the confirm layout
        // stays hidden.
        if (AppSettings.getInstance().isMainGuidShow()) {
            confirmGuideLayout.setVisibility(View.GONE);
            StatusBarUtil.setNavigationBarColor(this, 0, true);
        } else {
            confirmGuideLayout.setVisibility(View.VISIBLE);
            MediaPagerAdapter adapter = new MediaPagerAdapter(getSupportFragmentManager(), fragments, null);
            viewPager.setAdapter(adapter);
            viewPager.setScroll(true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_main_guide_layout;
    }

    /**
     * MainActivity is started before this screen ends, so back from the main screen does not
     * return here.
     */
    public void openMainActivity() {
        AndroidUtil.start(this, MainActivity.class);
        AndroidUtil.end(this);
    }

    /**
     * Stores the accepted flag first; when permission is already held, it returns without
     * recoloring the navigation bar or asking.
     */
    public void acceptAgreement() {
        AppSettings.getInstance().setMainGuidShow(true);
        confirmGuideLayout.setVisibility(View.GONE);
        if (StoragePermission.hasPermission(this))
            return;
        StatusBarUtil.setNavigationBarColor(this, 0, true);
        StoragePermission.requestPermission(this);
    }

    public void showLastGuidePage() {
        // Index 1 is the second guide fragment; the true argument animates the scroll.
        viewPager.setCurrentItem(1, true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001 is the code this class passes to openAppSettings, so this handles the return from
        // the system settings page.
        if (requestCode == 3001) {
            if (StoragePermission.hasPermission(this)) {
                openMainActivity();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.agree) {
            if (StoragePermission.hasPermission(this)) {
                openMainActivity();
            } else {
                StoragePermission.requestPermission(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (StoragePermission.hasPermission(this)) {
            openMainActivity();
        } else {
            final int shownBefore = requestCount;
            PermissionRequestBuilder.of(this).setTitle(R.string.storage_permission_tip)
                    .setMessage(R.string.main_guide_tip)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // With requestCount 0 the system prompt is shown again; from the
                            // second dialog on, the user is sent to app settings, whose return
                            // arrives as code 3001.
                            if (shownBefore < 1) {
                                StoragePermission.requestPermission(MainGuideActivity.this);
                            } else {
                                PermissionRequest.openAppSettings(MainGuideActivity.this, 3001);
                            }
                        }
                    }).build("storage").launchRequest(R.color.theme_color);
            // The button uses the count taken before this dialog, so the first dialog's button sees 0.
            requestCount++;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also covers permission granted outside the app, and opens the main screen at once
        // if permission was held when the screen first appeared.
        if (StoragePermission.hasPermission(this)) {
            openMainActivity();
        }
    }
}
