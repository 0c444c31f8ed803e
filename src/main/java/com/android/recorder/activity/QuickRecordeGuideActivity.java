/*
 * Shows a one-time guide popup before a quick recording or screenshot, then runs that action and
 * closes. setupViews reads the type extra, builds the popup once, and posts a check to the root
 * view. On first install that check shows the popup and clears the first-install flag; otherwise
 * it runs doOperation at once. Pressing OK dismisses the popup, and its dismiss listener runs
 * doOperation and ends the activity.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomPopup;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;

public class QuickRecordeGuideActivity extends BaseActivity implements View.OnClickListener {

    private CustomPopup popup;
    /**
     * Intent extra "type", default 0: 0 starts a screen recording, 1 a screenshot, and any other
     * value starts nothing.
     */
    private int type;

    @Override
    protected boolean interceptCreate(Bundle savedInstanceState) {
        makeBarsTransparent();

        return super.interceptCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @SuppressLint("InflateParams")
    @Override
    protected void setupViews(View rootView, Bundle savedInstanceState) {
        type = getIntent().getIntExtra("type", 0);

        LinearLayout root = rootView.findViewById(R.id.root);
        View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_quick_recorde_layout, null);
        // Dimming follows the first-install flag read here, before the posted check clears it, so
        // the popup is dimmed whenever it is actually shown.
        if (popup == null) {
            popup = new CustomPopup.CustomPopupBuilder(this)
                    .setContentView(contentView)
                    .setNotFullScreen(true)
                    .setDimBackground(AppSettings.getInstance().isFirstInstall())
                    .setDimAmount(0.5f)
                    .setOutsideTouchable(false)
                    .setSize((int) (ScreenUtils.getScreenWidth(this) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            doOperation();
                            AndroidUtil.end(QuickRecordeGuideActivity.this);
                        }
                    }).build();
        }
        // Posted so the popup is shown only after root is attached and laid out, because
        // showAtLocation needs the view's window.
        root.post(new Runnable() {
            @Override
            public void run() {
                // The guide is shown only once; afterwards the operation runs directly
                if (AppSettings.getInstance().isFirstInstall()) {
                    popup.showAtLocation(root, Gravity.CENTER, 0, 0);
                    AppSettings.getInstance().setFirstInstall(false);
                } else {
                    doOperation();
                }
            }
        });
        contentView.findViewById(R.id.ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            if (popup != null) {
                popup.dismissPopup();
            }
        }
    }

    private void doOperation() {
        switch (type) {
            case 0:
                // needCheck false skips the microphone prompt that startByType would run for
                // recordings.
                ScreenRecordActivity.startCapture(this, 0, false, false);
                break;
            case 1:
                ScreenRecordActivity.startByType(this, 1);
                break;
            default:
                break;
        }
        AndroidUtil.end(this);
    }
}
