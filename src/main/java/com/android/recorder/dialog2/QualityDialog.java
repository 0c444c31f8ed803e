/*
 * Shows a dialog of quality choices with an estimated file size beside each. The constructor
 * inflates the layout and labels the radio buttons from the given list, and only then builds the
 * AlertDialog around that view, so both steps must come first. Clicks on any quality button and on
 * cancel go to one listener, which tells them apart by the view it receives.
 */
package com.android.recorder.dialog2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.android.recorder.settings.FileSizeUtils;
import com.android.recorder.settings.MediaUtils;
import com.lb.library.ScreenUtils;

import java.util.List;

import tool.video.screen.recorder.R;

public class QualityDialog implements View.OnClickListener {
    private final AlertDialog dialog;
    private final Activity activity;
    private View dialogView;
    private RadioGroup qualityGroup;
    private LinearLayout sizeGroup;
    private final List<String> qualities;
    private OnQualityClickListener listener;

    public QualityDialog(Activity activity, List<String> qualities) {
        this.activity = activity;
        this.qualities = qualities;
        initViews();
        bindQualityButtons();
        dialog = new AlertDialog.Builder(activity, R.style.WhiteTextDarkDialog)
                .setView(dialogView).create();
    }

    /**
     * The qualities list needs at least as many entries as the radio group has children, or get
     * throws. The first button starts checked.
     */
    private void bindQualityButtons() {
        for (int i = 0; i < qualityGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) qualityGroup.getChildAt(i);
            if (i == 0) {
                button.setChecked(true);
            }
            button.setText(qualities.get(i));
            button.setOnClickListener(this);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.select_quality_dialog, null);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        qualityGroup = dialogView.findViewById(R.id.quality_group);
        sizeGroup = dialogView.findViewById(R.id.size_group);
    }

    /**
     * Sets the window width to 90% of the screen width, so 1080 px becomes 972. show calls this
     * after the dialog is shown.
     */
    private void adjustDialogWidth() {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        float width = ScreenUtils.getScreenWidth(activity);
        params.width = (int) (width * 0.9f);
        window.setAttributes(params);
    }

    /**
     * Each row uses the same sides and duration, with bitrate scaled by that row's ratio. For
     * example, 10,000,000 becomes 5,000,000 for row 1.
     */
    public void updateSizeLabels(long bitrate, long sourceShortSide, long targetShortSide, long durationMs) {
        for (int i = 0; i < sizeGroup.getChildCount(); i++) {
            TextView sizeView = (TextView) sizeGroup.getChildAt(i);
            long estimatedSize = MediaUtils.estimateFileSize((long) (bitrate * getSizeRatio(i)),
                    sourceShortSide, targetShortSide, durationMs);
            String sizeText = FileSizeUtils.formatFileSize(estimatedSize);
            sizeView.setText(sizeText);
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Indexes 0, 1 and 2 map to 0.8, 0.5 and 0.3. Any other index falls into the default shared
     * with case 0 and also gets 0.8, which turns 10,000,000 into 8,000,000.
     */
    public float getSizeRatio(int index) {
        switch (index) {
            case 0:
            default:
                return 0.8f;
            case 1:
                return 0.5f;
            case 2:
                return 0.3f;
        }
    }

    public void setListener(OnQualityClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        adjustDialogWidth();
    }

    /**
     * Cancel is routed here as well, so the listener must check the view id. With no listener set,
     * every click, cancel included, does nothing.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public interface OnQualityClickListener {
        void onClick(View view);
    }
}
