/*
 * Invisible relay that turns a started intent into a broadcast: it reads the "key_action" string
 * and the optional "key_operate_type" int, sends a broadcast with that action and type, and closes
 * itself 300 ms later through its run method.
 */
package com.android.recorder.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lb.library.LogUtil;
import com.lb.library.MainHandler;

import tool.video.screen.recorder.R;

public class NotificationEmptyActivity extends BaseActivity {
    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        String action = getIntent().getStringExtra("key_action");
        // -1 means the extra was absent; in that case no type is put on the broadcast.
        int key = getIntent().getIntExtra("key_operate_type", -1);
        LogUtil.debug("DebugLog", getClass().getSimpleName() + " Action = " + action);
        LogUtil.debug("DebugLog", getClass().getSimpleName() + " Type = " + key);
        Intent intent = new Intent(action);
        // lets the broadcast reach receivers of apps in the background
        intent.addFlags(0x01000000);
        if (key != -1) {
            intent.putExtra("key_operate_type", key);
        }
        sendBroadcast(intent);
        // Posts this activity as a Runnable; run finishes it after 300 ms unless it has already
        // been destroyed.
        MainHandler.getInstance().postDelayed(this, 300L);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        // The bars are made transparent before the base creation runs, so the screen shows no
        // visible chrome.
        makeBarsTransparent();
        return super.interceptCreate(savedInstanceState);
    }

    @Override
    public void run() {
        if (!isDestroyed())
            finish();
    }
}
