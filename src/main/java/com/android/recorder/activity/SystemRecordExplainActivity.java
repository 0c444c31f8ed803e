/*
 * Exists to show an explanation popup centred over its root and then close itself. setupViews
 * builds the popup, posts its display to the root view, and wires the OK button. Either dismissing
 * the popup or tapping OK ends the activity through AndroidUtil.end. Transparent bars are
 * requested in interceptCreate, before the base class creates the screen.
 */
package com.android.recorder.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.annotation.Nullable;

import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomPopup;
import com.lb.library.AndroidUtil;
import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;

public class SystemRecordExplainActivity extends BaseActivity {

    private CustomPopup explainDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, SystemRecordExplainActivity.class);
        // NEW_TASK lets callers start this from a Context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @SuppressLint("InflateParams")
    @Override
    protected void setupViews(View view, Bundle savedInstanceState) {
        AppSettings.getInstance().setCancelReorderShown(false);
        LinearLayout root = (LinearLayout) view.findViewById(R.id.root);
        // The popup supplies the container, so the view is inflated with no parent.
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_explain_layout, null);
        // Outside touches do not dismiss the popup, so the user leaves through OK or another
        // dismiss path. The width is 80% of the screen, so 1080 px gives 864 px, and the height
        // wraps the content.
        explainDialog = new CustomPopup.CustomPopupBuilder(this)
                .setContentView(dialogView)
                .setNotFullScreen(true)
                .setDimBackground(true)
                .setDimAmount(0.5f)
                .setOutsideTouchable(false)
                .setSize((int) (ScreenUtils.getScreenWidth(this) * 0.8f), ViewGroup.LayoutParams.WRAP_CONTENT)
                .setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Any dismissal of the popup ends the activity, so it never stays open
                        // behind a closed dialog.
                        AndroidUtil.end(SystemRecordExplainActivity.this);
                    }
                })
                .build();
        // Showing is deferred until the root view has been attached and laid out. showAtLocation
        // needs the anchor's window.
        root.post(new Runnable() {
            @Override
            public void run() {
                explainDialog.showAtLocation(root, Gravity.CENTER, 0, 0);
            }
        });

        dialogView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AndroidUtil.end(SystemRecordExplainActivity.this);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.screen_record_activity;
    }

    @Override
    protected boolean interceptCreate(@Nullable Bundle savedInstanceState) {
        // Bars are made transparent before the base class continues creation.
        makeBarsTransparent();
        return super.interceptCreate(savedInstanceState);
    }
}
