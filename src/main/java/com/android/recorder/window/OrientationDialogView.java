/*
 * Shows a centered, dimmed overlay dialog for choosing the recording orientation: -1 auto, 0
 * landscape, 1 portrait. The value is read from and written to `AppSettings`. On construction the
 * current setting marks one of three check images as selected. Picking a different orientation
 * saves it and posts `FlagHolder`. That choice, cancel, or the back and home keys all close the
 * dialog through `removeHelper` and then call `showRecordWindow`.
 */
package com.android.recorder.window;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.event.FlagHolder;
import com.android.recorder.settings.AppSettings;

import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

public class OrientationDialogView extends RelativeLayout implements View.OnClickListener {
    private WindowManager.LayoutParams params;
    /**
     * This is a snapshot taken when the views are built. It is not refreshed after a choice,
     * because every saving path also removes the dialog.
     */
    private int orientation;

    public OrientationDialogView(Context context) {
        super(context);
        initLayoutParams();
        initViews();
        setOnClickListener(this);
    }

    private void initLayoutParams() {
        params = new WindowManager.LayoutParams();
        params.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        // There is no `FLAG_NOT_FOCUSABLE`, so this window can take key focus, which
        // `dispatchKeyEvent` relies on. `FLAG_DIM_BEHIND` makes the 0.7 `dimAmount` darken what
        // lies behind.
        params.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.dimAmount = 0.7f;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_oritation_layout, this);
        LinearLayout autoLayout = findViewById(R.id.ll_auto);
        LinearLayout landLayout = findViewById(R.id.ll_land);
        LinearLayout portraitLayout = findViewById(R.id.ll_pori);
        // -1: auto, 0: landscape, 1: portrait
        orientation = AppSettings.getInstance().getOrientation();
        AppCompatImageView imageView = findViewById(R.id.select_check1);
        // For the three known values exactly one check is selected; any other stored value leaves
        // all three unselected.
        imageView.setSelected(orientation == -1);
        imageView = findViewById(R.id.select_check2);
        imageView.setSelected(orientation == 0);
        imageView = findViewById(R.id.select_check3);
        imageView.setSelected(orientation == 1);
        setOnClickListener(this);
        autoLayout.setOnClickListener(this);
        landLayout.setOnClickListener(this);
        portraitLayout.setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Both back and home close the dialog and return to the record window, and the event still
        // goes on to `super`.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            FloatWindowController.getInstance().removeHelper();
            FloatWindowController.getInstance().showRecordWindow();
        }
        return super.dispatchKeyEvent(event);
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.ll_auto) {
            // Tapping the orientation that is already set does nothing, and the dialog stays open.
            if (orientation != -1) {
                AppSettings.getInstance().setOrientation(-1);
                EventBus.getDefault().post(new FlagHolder());
                FloatWindowController.getInstance().removeHelper();
                FloatWindowController.getInstance().showRecordWindow();
            }
        } else if (id == R.id.ll_land) {
            if (orientation != 0) {
                AppSettings.getInstance().setOrientation(0);
                EventBus.getDefault().post(new FlagHolder());
                FloatWindowController.getInstance().removeHelper();
                FloatWindowController.getInstance().showRecordWindow();
            }
        } else if (id == R.id.ll_pori) {
            if (orientation != 1) {
                AppSettings.getInstance().setOrientation(1);
                EventBus.getDefault().post(new FlagHolder());
                FloatWindowController.getInstance().removeHelper();
                FloatWindowController.getInstance().showRecordWindow();
            }
        } else if (id == R.id.cancel) {
            // Cancel closes the dialog without touching the stored orientation or posting an
            // event.
            FloatWindowController.getInstance().removeHelper();
            FloatWindowController.getInstance().showRecordWindow();
        }
    }
}
