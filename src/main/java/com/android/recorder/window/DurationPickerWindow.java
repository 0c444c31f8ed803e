/*
 * Shows a centred, dimmed overlay where the user picks a recording length on three wheels for
 * hours, minutes and seconds. On start it saves that length, sets it as the recorder's auto-stop
 * time and opens the recording screen. The constructor sizes the window for the current rotation,
 * inflates the wheels and restores the last saved length. Every wheel change goes through
 * updateDuration, which refreshes the label and enables start only for a non-zero time. show and
 * dismiss add and remove the view through the window manager, and rotation resizes it through
 * FloatWindowController.
 */
package com.android.recorder.window;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import prisario.util.permission.OverlayPermission;
import tool.video.screen.recorder.R;

public class DurationPickerWindow extends FrameLayout implements View.OnClickListener {
    private final WindowManager.LayoutParams layoutParams;
    private final WindowManager windowManager;
    private TextView durationText;
    private TextView startButton;
    private WheelPicker hourPicker;
    private WheelPicker minutePicker;
    private WheelPicker secondPicker;

    public DurationPickerWindow(Context context) {
        super(context);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // With overlay permission the window is a system overlay (application-overlay type from
        // Android O, system-alert before); without it, an attached dialog type is used.
        layoutParams.type = OverlayPermission.canDrawOverlays(getContext()) ? (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT) : WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // The initial size follows the display rotation; later changes arrive through
        // onConfigurationChanged, which reads the configuration orientation instead.
        int rotation = FloatWindowController.getInstance().getWindowManager().getDefaultDisplay().getRotation();
        setLayoutParamsSize(rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270);
        layoutParams.dimAmount = 0.7f;
        // The wheels must exist before the saved selection below can be applied to them.
        initViews();
        // The saved length is in seconds, and 0 leaves all wheels at 00. Example: 3725 gives hour
        // 3725/3600 = 1, minute (3725 - 3600)/60 = 2 and second 3725 % 60 = 5, shown as 01:02:05.
        long recordTimed = AppSettings.getInstance().getRecordTimed();
        if (recordTimed != 0) {
            int hour = (int) (recordTimed / 3600L);
            int minute = (int) ((recordTimed - hour * 3600L) / 60L);
            hourPicker.setSelectedItemPosition(hour, false);
            minutePicker.setSelectedItemPosition(minute, false);
            secondPicker.setSelectedItemPosition((int) (recordTimed % 60L), false);
            updateDuration();
        }
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_time_picker, this);
        findViewById(R.id.close).setOnClickListener(this);
        durationText = findViewById(R.id.duration);
        startButton = findViewById(com.prisario.ffmpegtrimlib.R.id.start);
        startButton.setOnClickListener(this);
        hourPicker = findViewById(R.id.hour_time);
        // Each wheel holds two-digit strings, so an item's position equals its value: 0 to 23 for
        // hours, 0 to 59 for minutes and seconds.
        hourPicker.setData(buildNumberList(24));
        hourPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateDuration();
            }
        });
        minutePicker = findViewById(R.id.minute_time);
        minutePicker.setData(buildNumberList(60));
        minutePicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateDuration();
            }
        });
        secondPicker = findViewById(R.id.second_time);
        secondPicker.setData(buildNumberList(60));
        secondPicker.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                updateDuration();
            }
        });
        updateDuration();
    }

    /**
     * Builds "<duration label>: HH:MM:SS" from the strings the three wheels show. When all three
     * positions are 0 it disables and half-fades the start button, so a zero-length recording
     * cannot be started.
     */
    private void updateDuration() {
        StringBuilder builder = new StringBuilder(getContext().getResources().getString(R.string.duration)).
                append(": ").append(hourPicker.getData().get(hourPicker.getCurrentItemPosition())).
                append(":").append(minutePicker.getData().get(minutePicker.getCurrentItemPosition())).
                append(":").append(secondPicker.getData().get(secondPicker.getCurrentItemPosition()));
        durationText.setText(builder);
        if (hourPicker.getCurrentItemPosition() == 0 && minutePicker.getCurrentItemPosition() == 0 && secondPicker.getCurrentItemPosition() == 0) {
            startButton.setEnabled(false);
            startButton.setAlpha(0.5f);
        } else {
            startButton.setEnabled(true);
            startButton.setAlpha(1f);
        }
    }

    /**
     * Width leaves a 32 dp margin on each side, e.g. 1080 px at 3x density gives 1080 - 2 * 96 =
     * 888 px. Landscape height is the screen height minus the status bar and 16 dp top and bottom;
     * portrait height wraps the content.
     */
    private void setLayoutParamsSize(boolean landscape) {
        layoutParams.width = ScreenUtils.getScreenWidth(getContext()) - DimenUtils.dp2px(getContext(), 32f) * 2;
        layoutParams.height = landscape ? ScreenUtils.getScreenHeight(getContext()) - ScreenUtils.getStatusBarHeight(getContext()) - DimenUtils.dp2px(getContext(), 16f) * 2 : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    public void dismiss() {
        if (getParent() != null) {
            windowManager.removeViewImmediate(this);
        }
    }

    /**
     * Returns size zero-padded strings from "00" to size - 1, e.g. 3 gives "00", "01", "02".
     */
    public List<String> buildNumberList(int size) {
        List<String> numberList = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            numberList.add(i < 10 ? "0" + i : String.valueOf(i));
        }
        return numberList;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Back and home close the window. Both the down and up events arrive here, and the second
        // dismiss finds no parent and does nothing; the event still goes on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            dismiss();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Adds the view only when it has no parent, so a second call does not add it twice.
     */
    public void show() {
        if (getParent() == null) {
            windowManager.addView(this, layoutParams);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            dismiss();
        } else if (id == com.prisario.ffmpegtrimlib.R.id.start) {
            dismiss();
            // Computed from wheel positions, e.g. 0 h 1 m 30 s gives 90 seconds, at most 23*3600 +
            // 59*60 + 59 = 86399. Saving it to settings lets the constructor restore it next time,
            // and RecordManager gets it as the auto-stop limit before the recording screen opens.
            long duration = hourPicker.getCurrentItemPosition() * 3600L + minutePicker.getCurrentItemPosition() * 60L + secondPicker.getCurrentItemPosition();
            AppSettings.getInstance().setRecordTimed(duration);
            RecordManager.getInstance().setAutoStopSeconds(duration);
            ScreenRecordActivity.startByType(getContext(), 0);
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        setLayoutParamsSize(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE);
        FloatWindowController.getInstance().updateView(this, layoutParams);
    }
}
