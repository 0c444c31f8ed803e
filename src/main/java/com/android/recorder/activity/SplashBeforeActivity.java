/*
 * Sets up the shared app context and screen size, then either resumes the floating-window
 * recording flow or forwards to WelcomeActivity. It finishes itself in both cases. Which branch
 * runs depends on record support, the float window being visible, and a stored app version equal
 * to 173. This activity writes that value after deciding, so only a launch following one that
 * already stored 173 can take the floating branch.
 */
package com.android.recorder.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.recorder.capture.AdManager;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.ScreenSize;
import com.android.recorder.service.RecordService;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;
import com.lb.library.task.TaskScheduler;

import tool.video.screen.recorder.R;

public class SplashBeforeActivity extends Activity {

    private void startWelcome() {
        Intent intent = new Intent(this, WelcomeActivity.class);
        // The select_type extra is passed on unchanged. It is null if this launch carried none.
        intent.putExtra("select_type", getIntent().getStringExtra("select_type"));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.screen_record_activity);
        AppContext.getInstance().init(getApplication());
        ScreenSize.initScreenSize(this);
        // All three conditions must hold. If any is false, the user goes to WelcomeActivity.
        if (RecordManager.getInstance().isRecordSupportedIn(this) && FloatWindowController.getInstance().isVisible() && AppSettings.getInstance().getAppVersion() == 173) {
            FloatWindowController.getInstance().refreshWindows();
            FloatWindowController.getInstance().refreshMainButton();
            //隐藏Widget
            FloatWindowController.getInstance().setVisible(false);
            RecordService.startRecordService();
            // Ad setup is delayed by 6000 ms, 6 seconds after this launch, and queued under a
            // named task on TaskScheduler.
            TaskScheduler.postDelayed("InitializeADManager", new Runnable() {
                @Override
                public void run() {
                    AdManager.initAds(getApplicationContext());
                }
            }, 6000);
        } else {
            startWelcome();
        }
        // The value is written only after the check above, so this launch's decision used the
        // value stored earlier.
        AppSettings.getInstance().setAppVersion(173);
        // The activity finishes right away on both branches and keeps no screen of its own.
        finish();
    }
}
