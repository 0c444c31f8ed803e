/*
 * Shows storage use for the current recording location in a bottom popup, with a second page for
 * choosing between two storages. The view tree and popup are built on the first show and reused;
 * each show returns to the info page and refreshes from static values held in RecordSettings. The
 * select button switches pages. A storage row click, on Android R and later, stores the SD-card
 * choice in SdCardPrefs, re-initializes StorageManager2 and refreshes MainActivity when that is
 * the context; below R it opens a folder picker instead. Every click is refused with a toast while
 * recording is not idle or a countdown runs. A dismiss request while the selection page shows goes
 * back to the info page instead of closing.
 */
package com.android.recorder.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.activity.MainActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.settings.StorageInfo;
import com.android.recorder.settings.StorageUtils;
import com.android.recorder.view.CustomPopup;
import com.android.recorder.view.RecorderProgressBar2;
import com.android.recorder.view.StorageRoundView;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.ToastUtils;

import prisario.util.permission.DocumentTreePermission;
import app.storage.SdCardPrefs;
import app.storage.StorageManager2;
import tool.video.screen.recorder.R;

public class StorageDialog implements View.OnClickListener {
    private final Context context;
    /**
     * Stays null until the first show, and updateStorageInfo does nothing until then.
     */
    private View rootView;
    private View storageInfoLayout;
    private View storageSelectLayout;
    private StorageRoundView roundView;
    private StorageRoundView internalProgress;
    private StorageRoundView externalProgress;
    private TextView storageUsedText;
    private TextView usedPercentText;
    private RecorderProgressBar2 progressBar;
    private TextView usedSizeText;
    private TextView totalText;
    private TextView remainText;
    private TextView usedText;
    private TextView internalTitle;
    private TextView externalTitle;
    private TextView internalInfo;
    private TextView externalInfo;
    private View selectStorageButton;
    private AppCompatImageView storageIcon;
    private AppCompatImageView internalCheck;
    private AppCompatImageView externalCheck;
    /**
     * Created once together with rootView and reused for every later show.
     */
    private CustomPopup popup;

    public StorageDialog(Context context) {
        this.context = context;
    }

    @SuppressLint("InflateParams")
    private void showPopup() {
        // Inflates and binds only once, so the listeners and the dismiss interceptor are attached
        // a single time.
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.dialog_storage_info, null);
            bindViews(rootView);
            if (popup == null) {
                popup = new CustomPopup.CustomPopupBuilder(context)
                        .setContentView(rootView)
                        .setDimBackground(true)
                        .setDimAmount(0.5f)
                        .setCustomTouch(true)
                        .setNotFullScreen(true)
                        .setSize(ScreenUtils.getScreenWidth(context), LayoutParams.WRAP_CONTENT)
                        .setAnimationStyle(R.style.dialog_anim_translate_style)
                        .setDismissInterceptor(new CustomPopup.DismissInterceptor() {
                            @Override
                            public boolean shouldInterceptDismiss() {
                                // go back to the info page instead of closing while the storage list is shown
                                if (storageSelectLayout.getVisibility() == View.VISIBLE) {
                                    storageInfoLayout.setVisibility(View.VISIBLE);
                                    storageSelectLayout.setVisibility(View.GONE);
                                    return true;
                                }
                                return false;
                            }
                        }).build();
            }
        }
        // Each show starts on the info page, whatever page was showing when the popup last closed.
        storageInfoLayout.setVisibility(View.VISIBLE);
        storageSelectLayout.setVisibility(View.GONE);
        updateStorageInfo();

        // Anchored at the bottom, and setSize above gives it the full screen width.
        popup.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Must run before updateStorageInfo touches any field. Registers this as click listener on the
     * select button and on both storage rows.
     */
    private void bindViews(View rootView) {
        storageInfoLayout = rootView.findViewById(R.id.storage_info_layout);
        roundView = rootView.findViewById(R.id.storage_round_view);
        selectStorageButton = rootView.findViewById(R.id.select_storage);
        selectStorageButton.setOnClickListener(this);
        storageIcon = rootView.findViewById(R.id.storage_icon);
        storageUsedText = rootView.findViewById(R.id.storage_used_text);
        usedPercentText = rootView.findViewById(R.id.storage_used_percent);
        progressBar = rootView.findViewById(R.id.record_progress);
        usedSizeText = rootView.findViewById(R.id.used_2);
        totalText = rootView.findViewById(R.id.total);
        remainText = rootView.findViewById(R.id.remain);
        usedText = rootView.findViewById(R.id.used);

        storageSelectLayout = rootView.findViewById(R.id.storage_select_layout);

        View internalLayout = rootView.findViewById(R.id.internal_storage_layout);
        internalLayout.setOnClickListener(this);
        View externalLayout = rootView.findViewById(R.id.external_storage_layout);
        externalLayout.setOnClickListener(this);
        internalCheck = rootView.findViewById(R.id.internal_storage_check);
        internalTitle = rootView.findViewById(R.id.internal_storage_title);
        internalInfo = rootView.findViewById(R.id.internal_storage_info);
        internalProgress = rootView.findViewById(R.id.internal_storage_progress);
        internalProgress.setLineSize(DimenUtils.dp2px(context, 4));
        internalProgress.setThemeColor(Color.parseColor("#FFFF9D1C"));
        internalProgress.setBackgroundColor(Color.parseColor("#33FF9D1C"));

        externalCheck = rootView.findViewById(R.id.external_storage_check);
        externalTitle = rootView.findViewById(R.id.external_storage_title);
        externalInfo = rootView.findViewById(R.id.external_storage_info);
        externalProgress = rootView.findViewById(R.id.external_storage_progress);
        externalProgress.setLineSize(DimenUtils.dp2px(context, 4));
        externalProgress.setThemeColor(Color.parseColor("#FF6FEBDE"));
        externalProgress.setBackgroundColor(Color.parseColor("#336FEBDE"));
    }

    @SuppressLint("SetTextI18n")
    public void updateStorageInfo() {
        if (rootView == null) {
            return;
        }
        // The ring gets totalBytes and availableBytes and then animates its sweep.
        roundView.setProgress(RecordSettings.totalBytes, RecordSettings.availableBytes);
        roundView.animateSweep();

        String text = context.getString(R.string.storage_used_info, RecordSettings.totalSpaceText, RecordSettings.availableSpaceText);
        // The spans cover the first place where totalSpaceText appears in the formatted string, so
        // that text must appear in it. For example, with "1.2 GB" at the start of the text, the
        // spans cover indices 0 to 6.
        int startIndex = text.indexOf(RecordSettings.totalSpaceText);
        int endIndex = startIndex + RecordSettings.totalSpaceText.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.setting_text_color));
        // The size is 18 in dip, because the second argument is true.
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(18, true);
        StyleSpan styleSpan = new StyleSpan(Typeface.BOLD);
        builder.setSpan(colorSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(sizeSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(styleSpan, startIndex, endIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        storageUsedText.setText(builder);

        // The storage selection button appears only when RecordSettings.items has at least two
        // entries.
        boolean showStorageSelect = CollectionUtils.size(RecordSettings.items) >= 2;
        selectStorageButton.setVisibility(showStorageSelect ? View.VISIBLE : View.GONE);
        boolean isInternalStorage = StorageManager2.getInstance().isInternal();
        storageIcon.setImageResource(isInternalStorage ? R.drawable.ic_phone_2 : R.drawable.ic_sd_card_2);
        // Multiplying by 100 before the integer division keeps the percentage from dropping to 0.
        // With 3000 and 12000 it shows "25%", and the progress bar gets 0.25.
        usedPercentText.setText(RecordSettings.totalBytes * 100L / RecordSettings.availableBytes + "%");
        progressBar.setProgress((float) RecordSettings.totalBytes / RecordSettings.availableBytes);
        usedSizeText.setText(RecordSettings.totalSpaceText);
        totalText.setText(RecordSettings.availableSpaceText);
        remainText.setText(RecordSettings.usedSpaceText);
        usedText.setText(RecordSettings.totalSpaceText);

        // Entry 0 fills the internal row and entry 1 the external row. In each, getStartTime is
        // formatted as the size after the slash, getPauseTime as the size before it, and
        // getTotalTime is passed with the start time to the progress view.
        if (CollectionUtils.size(RecordSettings.items) >= 2) {
            StorageInfo times = RecordSettings.items.get(0);
            long totalBytes = times.getStartTime();
            String totalSpaceText = StorageUtils.formatSize(totalBytes);
            String availableSpaceText = StorageUtils.formatSize(times.getPauseTime());
            long totalTime = times.getTotalTime();
            internalCheck.setSelected(isInternalStorage);
            // The active storage row gets the main text color and the other row the secondary
            // color.
            int color = context.getResources().getColor(isInternalStorage ? R.color.setting_text_color : R.color.setting_sub1_color);
            internalTitle.setTextColor(color);
            internalInfo.setTextColor(color);
            internalInfo.setText(availableSpaceText + " / " + totalSpaceText);
            internalProgress.setProgress(totalTime, totalBytes);

            times = RecordSettings.items.get(1);
            totalBytes = times.getStartTime();
            totalSpaceText = StorageUtils.formatSize(totalBytes);
            availableSpaceText = StorageUtils.formatSize(times.getPauseTime());
            totalTime = times.getTotalTime();
            externalCheck.setSelected(!isInternalStorage);
            color = context.getResources().getColor(isInternalStorage ? R.color.setting_sub1_color : R.color.setting_text_color);
            externalTitle.setTextColor(color);
            externalInfo.setTextColor(color);
            externalInfo.setText(availableSpaceText + " / " + totalSpaceText);
            externalProgress.setProgress(totalTime, totalBytes);
        }
    }

    public void show() {
        showPopup();
    }

    @Override
    public void onClick(View view) {
        // Checked before any click is handled, so neither the page switch nor a storage change can
        // happen during recording or countdown.
        if (!RecordManager.getInstance().isIdle() || FloatWindowController.getInstance().isCountdownRunning()) {
            ToastUtils.show(context, R.string.not_modify_when_recording);
            return;
        }
        int id = view.getId();
        if (id == R.id.select_storage) {
            // INVISIBLE keeps the info page's layout space while the selection page shows.
            storageInfoLayout.setVisibility(View.INVISIBLE);
            storageSelectLayout.setVisibility(View.VISIBLE);
        } else if (id == R.id.internal_storage_layout) {
            // On Android R and later the choice is saved directly as the SD-card preference set to
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SdCardPrefs.getInstance().setSdEnabled(false);
                StorageManager2.getInstance().init("");
                // Only a MainActivity context has its UI refreshed.
                if (context instanceof MainActivity) {
                    ((MainActivity) context).updateUi();
                }
            } else {
                // Below Android R a folder picker opens instead, and no preference is changed
                // here.
                DocumentTreePermission.openFolderPicker(context);
            }
            // Resets the ring with setProgress(0, 360) and redraws it, then returns to the info
            // page.
            roundView.setProgress(0, 360);
            roundView.invalidate();
            storageInfoLayout.setVisibility(View.VISIBLE);
            storageSelectLayout.setVisibility(View.GONE);
        } else if (id == R.id.external_storage_layout) {
            // Same steps as the internal row, but with the SD-card preference set to true.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                SdCardPrefs.getInstance().setSdEnabled(true);
                StorageManager2.getInstance().init("");
                if (context instanceof MainActivity) {
                    ((MainActivity) context).updateUi();
                }
            } else {
                DocumentTreePermission.openFolderPicker(context);
            }
            roundView.setProgress(0, 360);
            roundView.invalidate();
            storageInfoLayout.setVisibility(View.VISIBLE);
            storageSelectLayout.setVisibility(View.GONE);
        }
    }
}
