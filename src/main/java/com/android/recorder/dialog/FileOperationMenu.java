/*
 * Shows a small popup of actions for one recorded file, anchored below a view, and passes every
 * tap to a single OperationListener as the tapped view. The popup is inflated and bound on the
 * first show only. Which entries are visible depends on the mode the menu was built with and on
 * the file's MIME type. Register the listener before the user can tap, because taps with no
 * listener are dropped. dismiss() discards the popup, so the next show inflates it again and
 * checks visibility afresh.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.RecorderFileActions;
import com.android.recorder.view.CustomPopup;
import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

/**
 * The anchor, mode and file are fixed per instance, so a new menu is needed for each file row.
 */
public class FileOperationMenu implements View.OnClickListener {
    private final Context context;
    private final View anchorView;
    private final int mode;
    private final RecorderFile file;
    private OperationListener listener;
    private CustomPopup dialog;

    public FileOperationMenu(Context context, View anchorView, int mode, RecorderFile file) {
        this.context = context;
        this.anchorView = anchorView;
        this.mode = mode;
        this.file = file;
    }

    @SuppressLint("InflateParams")
    private void showMenu(int yOffset) {
        // The popup is reused while it exists, so item visibility is fixed when it is first built
        // and later changes to the file are not reflected until dismiss() clears it.
        if (dialog == null) {
            View contentView = LayoutInflater.from(context).inflate(R.layout.main_operation_layout, null);
            bindMenuItems(contentView);
            CustomPopup.CustomPopupBuilder builder = new CustomPopup.CustomPopupBuilder(context);
            // The width is fixed at 160dp, and a height of -2, the WRAP_CONTENT value, lets the
            // popup grow to fit however many entries are visible.
            dialog = builder.setContentView(contentView).setCustomTouch(true)
                    .setNotFullScreen(true).setSize(DimenUtils.dp2px(context, 160.0F), -2)
                    .setAnimationStyle(R.style.popup_window_anim_style).build();
        }
        // Shifting 121dp left means the 160dp popup reaches 39dp past the anchor's left edge, so
        // it opens mostly to the left of the anchor.
        dialog.showAsDropDown(anchorView, -DimenUtils.dp2px(context, 121.0F), yOffset);
    }

    private void bindMenuItems(View contentView) {
        View trim = contentView.findViewById(R.id.trim);
        trim.setOnClickListener(this);
        View edit = contentView.findViewById(R.id.edit);
        edit.setOnClickListener(this);
        View editAd = contentView.findViewById(R.id.edit_ad);
        // The edit_ad entry is hidden when RecorderFileActions reports the video maker installed,
        // and shown otherwise. No click listener is attached to it here.
        boolean videoMakerInstalled = RecorderFileActions.isVideoMakerInstalled(context);
        editAd.setVisibility(videoMakerInstalled ? View.GONE : View.VISIBLE);
        View compress = contentView.findViewById(R.id.compress);
        compress.setOnClickListener(this);
        View play = contentView.findViewById(R.id.play);
        play.setOnClickListener(this);
        // Which entries are offered depends on the list the menu was opened from
        switch (mode) {
            // In mode 3000 the trim and edit entries are hidden for audio files and shown for
            // others, and play is always hidden. In mode 3003 trim and edit are hidden and play is
            // shown. Any other mode keeps the layout's own visibility.
            case 3000:
                if (file.getMimeType().contains("audio")) {
                    trim.setVisibility(View.GONE);
                    edit.setVisibility(View.GONE);
                } else {
                    trim.setVisibility(View.VISIBLE);
                    edit.setVisibility(View.VISIBLE);
                }
                play.setVisibility(View.GONE);
                break;
            case 3003:
                trim.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                play.setVisibility(View.VISIBLE);
                break;
        }
        // This runs after the switch, so in every mode the compress entry is shown only for files
        // whose MIME type contains "video".
        compress.setVisibility(file.getMimeType().contains("video") ? View.VISIBLE : View.GONE);
        contentView.findViewById(R.id.share).setOnClickListener(this);
        contentView.findViewById(R.id.rename).setOnClickListener(this);
        contentView.findViewById(R.id.delete).setOnClickListener(this);
    }

    /**
     * Setting the field to null makes the next show() build a new popup instead of reusing the
     * dismissed one.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismissPopup();
            dialog = null;
        }
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void show(int yOffset) {
        showMenu(yOffset);
    }

    @Override
    public void onClick(View view) {
        // With no listener set, the tap is ignored and the popup stays open.
        if (listener != null) {
            listener.onOperationClick(view);
        }
    }

    public interface OperationListener {
        void onOperationClick(View view);
    }

}
