/*
 * Shows a centered, dimmed popup that asks the user to exempt the app from battery optimization.
 * The "set" button starts the exemption request through BatteryOptimizationHelper, and the "close"
 * button only closes the popup. Both then dismiss it. The content view and the popup are created
 * on the first show and reused after that. When the popup is dismissed, the context is cast to
 * MainActivity so its selection menu can be updated, so the context passed in must be a
 * MainActivity.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.settings.BatteryOptimizationHelper;
import com.android.recorder.view.CustomPopup;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;

public class IgnoreBatteryDialog implements View.OnClickListener {

    private final Context context;
    private View contentView;
    private CustomPopup dialog;

    public IgnoreBatteryDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private void showDialog() {
        // The width is the screen width minus a 16dp margin on each side. For example, a 1080px
        // screen at density 3 gives 1080 - 96 = 984px.
        int width = ScreenUtils.getScreenWidth(context) - DimenUtils.dp2px(context, 16.0F) * 2;
        // Both checks pass only on the first call. Later calls skip building and just show the
        // same popup again.
        if (contentView == null) {
            contentView = LayoutInflater.from(context).inflate(R.layout.ignore_battery_dialog_layout, null);
            bindViews(contentView);
            if (dialog == null) {
                CustomPopup.CustomPopupBuilder builder = new CustomPopup.CustomPopupBuilder(context);
                dialog = builder.setContentView(contentView).setDimBackground(true).setDimAmount(0.5f)
                        .setCustomTouch(true).setNotFullScreen(true).setSize(width, -2).setAnimationStyle(R.style.popup_window_anim_style)
                        .setOnDismissListener(new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                ((MainActivity) context).updateSelectionMenu(false);
                            }
                        }).build();
            }
        }
        // contentView is passed only as the window token for showAtLocation, and the popup is
        // centered on the screen.
        dialog.showAtLocation(contentView, Gravity.CENTER, 0, 0);

    }


    private void bindViews(View contentView) {
        contentView.findViewById(R.id.close).setOnClickListener(this);
        contentView.findViewById(R.id.set).setOnClickListener(this);
        TextView tvDialogSubtitle = contentView.findViewById(R.id.subtitle);
        tvDialogSubtitle.setText(context.getResources().getString(R.string.avoid_stop_subtitle));
    }

    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismissPopup();
        }
    }

    public void show() {
        showDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set:
                BatteryOptimizationHelper.requestBatteryOptimizationExemption(context);
                break;
            case R.id.close:
                break;
            // Taps from any other view return without dismissing. Only close and set reach
            // dismissDialog.
            default:
                return;
        }
        dismissDialog();
    }
}
