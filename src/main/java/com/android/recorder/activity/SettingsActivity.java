/*
 * Hosts the recording settings fragment under a toolbar with a back icon and passes results of
 * screens it starts on to that fragment or to storage. After request 4001 it waits 1.5 seconds,
 * stores whether overlay drawing is now allowed and has the fragment rebuild its items; after 9001
 * it hands the returned intent to FileCopier.takePermission. The fragment's first visible position
 * survives recreation.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.android.recorder.fragment.RecordFragment;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.view.CustomToolbarLayout;
import com.lb.library.MainHandler;

import prisario.util.permission.OverlayPermission;
import app.storage.FileCopier;

import tool.video.screen.recorder.R;

public class SettingsActivity extends BaseActivity {


    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        CustomToolbarLayout toolbarLayout = findViewById(R.id.custom_tool_bar);
        toolbarLayout.setupToolbar(this, getResources().getString(R.string.settings));
        toolbarLayout.setBackIcon(R.drawable.vector_back_black, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbarLayout.getToolbar().setTitleTextColor(Color.BLACK);
        toolbarLayout.setAppWallVisibility(View.VISIBLE);
        // The fragment is tagged so onActivityResult can find it by RecordFragment.TAG.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment, new RecordFragment(),
                RecordFragment.TAG).commit();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_settings;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 4001) {
            MainHandler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The overlay check runs inside the delayed task, so it sees the permission as
                    // it stands 1500 ms after the result arrives.
                    RecordManager.getInstance().setRecordSupported(OverlayPermission.canDrawOverlays(SettingsActivity.this));
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(RecordFragment.TAG);
                    if (fragment instanceof RecordFragment) {
                        ((RecordFragment) fragment).rebuildItems();
                    }
                }
            }, 1500);
        } else if (requestCode == 9001) {
            FileCopier.takePermission(this, data);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the position saved under "ScrollToLanguage", falling back to the top at 0.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof RecordFragment) {
            ((RecordFragment) fragment).scrollToPosition(savedInstanceState.getInt("ScrollToLanguage", 0));
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fragment);
        if (fragment instanceof RecordFragment) {
            outState.putInt("ScrollToLanguage", ((RecordFragment) fragment).getFirstVisiblePosition());
        }
    }

    /**
     * The resultCode argument is used as the request code, so the caller's onActivityResult
     * receives this screen's result under that value.
     */
    public static void start(Activity activity, int resultCode) {
        Intent intent = new Intent(activity, SettingsActivity.class);
        activity.startActivityForResult(intent, resultCode);
    }
}
