/*
 * Lets the user pick one of two recording modes. setupViews checks the item that matches the mode
 * stored in AppSettings. If the stored value is neither 0 nor 1, both checks keep their layout
 * state. Tapping the item that is not checked moves the check, stores the new mode, passes it to
 * the callback and closes the dialog 300 ms later. Tapping the item that is already checked does
 * nothing.
 */
package com.android.recorder.dialog;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.settings.AppSettings;
import com.lb.library.MainHandler;

import tool.video.screen.recorder.R;

/**
 * Choice between recording mode 0 (item_1) and 1 (item_2). The choice is saved in AppSettings
 * and reported through the callback.
 */
public class RecordModeDialog extends BaseDialog<Integer>
        implements View.OnClickListener {
    private AppCompatImageView check1Icon;
    private AppCompatImageView check2Icon;

    public RecordModeDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_record_mode;
    }

    @Override
    protected void setupViews() {
        findViewById(R.id.item_1).setOnClickListener(this);
        findViewById(R.id.item_2).setOnClickListener(this);
        check1Icon = findViewById(R.id.check_1);
        check2Icon = findViewById(R.id.check_2);
        AppSettings preferences = AppSettings.getInstance();
        switch (preferences.getRecordingMode()) {
            case 0:
                check1Icon.setSelected(true);
                check2Icon.setSelected(false);
                break;
            case 1:
                check1Icon.setSelected(false);
                check2Icon.setSelected(true);
                break;
        }
    }

    @Override
    protected int getWindowMode() {
        return 1;
    }

    /**
     * The 300 ms delay on the main handler leaves time to see the check move before the dialog
     * closes.
     */
    public void dismissDelayed() {
        MainHandler.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        }, 300L);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.item_1) {
            // Returning early here avoids saving the mode again and firing the callback when
            // nothing changed.
            if (check1Icon.isSelected()) return;
            check1Icon.setSelected(true);
            check2Icon.setSelected(false);
            AppSettings.getInstance().setRecordingMode(0);
            if (callback != null) {
                callback.onResult(0);
            }
            dismissDelayed();
        } else if (id == R.id.item_2) {
            if (check2Icon.isSelected()) return;
            check1Icon.setSelected(false);
            check2Icon.setSelected(true);
            AppSettings.getInstance().setRecordingMode(1);
            dismissDelayed();
            if (callback != null) {
                callback.onResult(1);
            }
        }
    }
}
