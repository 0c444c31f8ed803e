/*
 * Builds an AlertDialog that tells the user the microphone is unavailable. Its single confirm
 * button dismisses it. The window is set up once in the constructor: transparent background,
 * centered, dimmed to 0.3, and not closed by touches outside. It also becomes an overlay window
 * when the app may draw over other apps. show() does nothing if the dialog is already showing, and
 * after showing it sets the width to 90% of the screen.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

import com.lb.library.ScreenUtils;
import prisario.util.permission.OverlayPermission;

import tool.video.screen.recorder.R;

public class MicUnavailableDialog {

    private final Context context;
    private final AlertDialog dialog;

    public MicUnavailableDialog(Context context) {
        this.context = context;
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.DialogStyle);
        builder.setView(createView());
        dialog = builder.create();
        // The dialog can be closed only by the confirm button or the back key, not by tapping
        // outside it.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.dimAmount = 0.3F;
            // Show above other apps when the overlay permission is granted
            if (OverlayPermission.canDrawOverlays(context)) {
                // From API 26, TYPE_APPLICATION_OVERLAY is the overlay type apps may use. Older
                // releases use TYPE_SYSTEM_ALERT.
                params.type = Build.VERSION.SDK_INT >= 26 ?
                        WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
            }
            // FLAG_DIM_BEHIND is what makes the dimAmount of 0.3 take effect.
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(params);
        }
    }

    @SuppressLint("InflateParams")
    private View createView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_mic_unavailable, null);
        contentView.findViewById(R.id.confirm).setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                dismiss();
            }
        });
        return contentView;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    /**
     * The width is 90% of the screen, for example 972px on a 1080px screen. It is public, so it
     * can be called again after the screen size changes.
     */
    public void updateWidth() {
        Window window = dialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = ScreenUtils.getScreenWidthByRatio(context, 0.9F);
            window.setAttributes(params);
        }
    }

    public void show() {
        if (isShowing()) return;
        dialog.show();
        // The width is applied after show(), once the dialog's window has been created and laid
        // out.
        updateWidth();
    }
}
