/*
 * Modal dialog that shows trimming progress as a bar and a percent label. updateProgress writes
 * into views bound in onCreateView, so it may only be called once the view exists; the caller
 * checks isVisible first.
 */
package com.android.recorder.videoeditor;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import tool.video.screen.recorder.R;

public class CutProgressDialog extends BaseDialogFragment {
    private ProgressBar progressBar;
    private TextView progressText;

    public static CutProgressDialog newInstance() {
        return new CutProgressDialog();
    }

    @SuppressLint("SetTextI18n")
    public void updateProgress(int progress) {
        progressText.setText(progress + "%");
        progressBar.setProgress(progress);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.video_dialog_cut_progress, container, false);
        progressBar = view.findViewById(R.id.progressBar);
        // The label is looked up with an id from a different package's R class, so the layout must
        // contain a view with that id.
        progressText = view.findViewById(com.prisario.ffmpegtrimlib.R.id.text);
        return view;
    }

    @Override
    protected Drawable getBackgroundDrawable() {
        // The drawable is resolved against the activity theme, so themed attributes inside it take
        // effect.
        return ResourcesCompat.getDrawable(activity.getResources(), R.drawable.dialog_background, activity.getTheme());
    }
}
