/*
 * Shows a centered, dimmed popup explaining why the app needs a permission. It includes a switch,
 * shown in the on state and disabled, and a button that opens the app's settings page. The popup
 * is built on the first show. Each show inflates and binds a fresh view. When the popup is
 * dismissed, registerRecorderListener is called on the activity, so the activity must be a
 * MainActivity. isShowing() reports whether a popup object exists: it is true from the first show
 * until dismiss() clears it, even if the popup was closed some other way.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.view.CustomPopup;
import com.android.recorder.view.SwitchButton;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;
import prisario.util.permission.PermissionRequest;

public class NotificationPermissionDialog implements View.OnClickListener {
    private CustomPopup dialog;
    private final Activity activity;

    public NotificationPermissionDialog(Activity activity) {
        this.activity = activity;
    }

    private void showDialog() {
        // The width is the screen width minus a 32dp margin on each side. For example, 1080px at
        // density 3 gives 1080 - 192 = 888px.
        int width = ScreenUtils.getScreenWidth(activity) - DimenUtils.dp2px(activity, 32.0F) * 2;
        View view = View.inflate(activity, R.layout.notification_dialog_layout, null);
        bindViews(view);
        if (dialog == null) {
            CustomPopup.CustomPopupBuilder builder = new CustomPopup.CustomPopupBuilder(activity);
            dialog = builder.setContentView(view).setDimBackground(true).setDimAmount(0.5f)
                    .setCustomTouch(true).setNotFullScreen(true).setSize(width, -2).setAnimationStyle(R.style.popup_window_anim_style)
                    .setOnDismissListener(new PopupWindow.OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            ((MainActivity) activity).registerRecorderListener();
                        }
                    }).build();
        }
        dialog.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    @SuppressLint("SetTextI18n")
    private void bindViews(View contentView) {
        contentView.findViewById(R.id.open_setting).setOnClickListener(this);
        TextView title1 = contentView.findViewById(R.id.title_1);
        // The first title puts the app name into the permission_require_tip1 format string.
        String title1String = activity.getResources().getString(R.string.permission_require_tip1, activity.getResources().getString(R.string.app_name));
        title1.setText(title1String);
        TextView title2 = contentView.findViewById(R.id.title_2);
        // The second title joins two tip strings with a blank line between them.
        String title2String = activity.getResources().getString(R.string.permission_require_tip2) + "\n\n" + activity.getResources().getString(R.string.permission_require_tip4);
        title2.setText(title2String);

        SwitchButton switchButton = contentView.findViewById(R.id.icon_2);
        switchButton.setSelected(true);
        switchButton.setBackgroundColorChecked(activity.getResources().getColor(R.color.theme_color));
        // The switch is shown selected in the theme color but disabled, so it only shows the
        // setting to turn on and cannot be toggled.
        switchButton.setEnabled(false);
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismissPopup();
        }
        // The field is cleared even when it was already null, so isShowing() returns false and the
        // next show builds a new popup.
        dialog = null;
    }

    public boolean isShowing() {
        return dialog != null;
    }

    public void show() {
        showDialog();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.open_setting) {
            // A negative request code starts the settings page without waiting for a result.
            PermissionRequest.openAppSettings(activity, -1);
        }
    }
}
