/*
 * Shows a dialog of resolution choices, each with an estimated file size. The size uses a fixed
 * bitrate and source short side together with that row's target short side. The constructor
 * inflates the layout, labels the ratio buttons and then builds the dialog. setSelectedIndex
 * disables the choices before the current one and checks the current one, while updateSizeLabels
 * refreshes only the rows from that index on, so set the index before updating the labels.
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

public class ResolutionDialog implements View.OnClickListener {
    private final AlertDialog dialog;
    private final Activity activity;
    private View dialogView;
    private RadioGroup ratioGroup;
    private LinearLayout sizeGroup;
    private final List<String> labels;
    private OnResolutionClickListener listener;
    /**
     * Target short side for each size row, indexed in step with the size views. It needs at least
     * as many entries as the size group has children.
     */
    private final List<Integer> sizes;
    /**
     * Defaults to 0, which leaves every button enabled and every row updated until
     * setSelectedIndex is called.
     */
    private int selectedIndex;

    public ResolutionDialog(Activity activity, List<Integer> sizes, List<String> labels) {
        this.activity = activity;
        this.sizes = sizes;
        this.labels = labels;
        initViews();
        bindRatioButtons();
        dialog = new AlertDialog.Builder(activity, R.style.WhiteTextDarkDialog)
                .setView(dialogView)
                .create();
    }

    /**
     * Unlike the quality dialog, no button is checked here; setSelectedIndex does that. labels
     * needs an entry for each radio child.
     */
    private void bindRatioButtons() {
        for (int i = 0; i < ratioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) ratioGroup.getChildAt(i);
            button.setText(labels.get(i));
            button.setOnClickListener(this);
        }
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        dialogView = LayoutInflater.from(activity).inflate(R.layout.select_resoultion_dialog, null);
        dialogView.findViewById(R.id.btn_cancel).setOnClickListener(this);
        ratioGroup = dialogView.findViewById(R.id.ratio_group);
        sizeGroup = dialogView.findViewById(R.id.size_group);
    }

    /**
     * Sets the width to 90% of the screen after show, so 1440 px becomes 1296.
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
     * Only rows at or after selectedIndex are updated, so earlier rows keep their previous text.
     * Call setSelectedIndex first. Each row's sizes entry is the target short side, while bitrate
     * and sourceShortSide are the same for every row.
     */
    public void updateSizeLabels(long bitrate, long sourceShortSide, long durationMs) {
        for (int i = 0; i < sizeGroup.getChildCount(); i++) {
            if (i >= selectedIndex) {
                TextView sizeView = (TextView) sizeGroup.getChildAt(i);
                long estimatedSize = MediaUtils.estimateFileSize(bitrate, sourceShortSide, sizes.get(i), durationMs);
                String sizeText = FileSizeUtils.formatFileSize(estimatedSize);
                sizeView.setText(sizeText);
            }
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * With three buttons and index 1, button 0 is disabled, button 1 is checked and button 2 stays
     * enabled. An index past the last button disables all of them and checks none.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        for (int i = 0; i < ratioGroup.getChildCount(); i++) {
            RadioButton button = (RadioButton) ratioGroup.getChildAt(i);
            button.setEnabled(i >= selectedIndex);
            if (i == selectedIndex) {
                button.setChecked(true);
            }
        }
    }

    public void setListener(OnResolutionClickListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
        adjustDialogWidth();
    }

    /**
     * Both ratio buttons and cancel arrive here, so the listener must tell them apart by view id.
     * Without a listener, clicks do nothing.
     */
    @Override
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

    public interface OnResolutionClickListener {
        void onClick(View view);
    }
}
