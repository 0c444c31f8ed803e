/*
 * Shows a centred, dimmed popup with four countdown choices and a cancel row. The choices map to
 * indices -1, 0, 1 and 2, which are shown by check icons one to four. Tapping a choice saves its
 * index through AppSettings and commits at once, while cancel commits the current index unchanged.
 * Committing dismisses the popup and posts a RecordItem of type 6, carrying the index as text, on
 * the default EventBus.
 */
package com.android.recorder.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.event.RecordItem;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.CustomPopup;
import com.lb.library.DimenUtils;
import com.lb.library.ScreenUtils;

import org.greenrobot.eventbus.EventBus;

import tool.video.screen.recorder.R;

/**
 * <pre>
 *     desc  : 倒计时弹框
 * </pre>
 */
public class CountdownPopup implements View.OnClickListener {
    private Context context;//上下文
    private CustomPopup popup;
    private AppCompatImageView checkIcon1, checkIcon2, checkIcon3, checkIcon4;
    /**
     * Holds one of -1, 0, 1 or 2; any other value leaves all check icons as they are.
     */
    private int selectedIndex;

    /**
     * @param context   上下文
     * @param selectedIndex 选中倒计时
     */
    public CountdownPopup(Context context, int selectedIndex) {
        this.context = context;
        this.selectedIndex = selectedIndex;
    }

    private void showPopup() {
        // Leaves 16 dp on each side: at 3 pixels per dp, a 1080 px screen gives 1080 - 96 = 984
        // px.
        int width = ScreenUtils.getScreenWidth(context)
                - 2 * DimenUtils.dp2px(context, 16.0f);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_coundown_layout, null);
        // Binding runs on every show and points the check icon fields at the newly inflated view.
        bindViews(view);
        // The popup is built only on the first show and reused after that.
        if (popup == null) {
            popup = new CustomPopup.CustomPopupBuilder(context)
                    .setContentView(view)
                    .setDimBackground(true)
                    .setDimAmount(0.5f)
                    .setCustomTouch(true)
                    .setNotFullScreen(true)
                    .setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setAnimationStyle(R.style.popup_window_anim_style)
                    .build();

        }
        popup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    private void bindViews(View anchor) {
        LinearLayout ll1 = anchor.findViewById(R.id.ll_1);
        LinearLayout ll2 = anchor.findViewById(R.id.ll_2);
        LinearLayout ll3 = anchor.findViewById(R.id.ll_3);
        LinearLayout ll4 = anchor.findViewById(R.id.ll_4);
        checkIcon1 = anchor.findViewById(R.id.select_check_1);
        checkIcon2 = anchor.findViewById(R.id.select_check_2);
        checkIcon3 = anchor.findViewById(R.id.select_check_3);
        checkIcon4 = anchor.findViewById(R.id.select_check_4);
        ll1.setOnClickListener(this);
        ll2.setOnClickListener(this);
        ll3.setOnClickListener(this);
        ll4.setOnClickListener(this);
        anchor.findViewById(R.id.cancel).setOnClickListener(this);
        // Marks the current choice before the popup appears.
        updateChecks(selectedIndex);
    }

    private void updateChecks(int index) {
        switch (index) {
            // Cases -1 to 1 break to the line after the switch, which clears icon four.
            case -1:
                checkIcon1.setSelected(true);
                checkIcon2.setSelected(false);
                checkIcon3.setSelected(false);
                break;
            case 0:
                checkIcon1.setSelected(false);
                checkIcon2.setSelected(true);
                checkIcon3.setSelected(false);
                break;
            case 1:
                checkIcon1.setSelected(false);
                checkIcon2.setSelected(false);
                checkIcon3.setSelected(true);
                break;
            case 2:
                checkIcon1.setSelected(false);
                checkIcon2.setSelected(false);
                checkIcon3.setSelected(false);
                checkIcon4.setSelected(true);
                // Returns early so that icon four, just selected, is not cleared below.
                return;
            default:
                // For an unknown index no icon changes.
                return;
        }
        checkIcon4.setSelected(false);
    }

    /**
     * 提交选中倒计时
     */
    public void commitSelection() {
        // Must follow show, because popup is only created there.
        popup.dismissPopup();
        // The index is sent as a string, for example "-1" for the first choice.
        EventBus.getDefault().post(new RecordItem(
                6, 0, String.valueOf(selectedIndex)));
    }

    /**
     * 显示弹框
     */
    public void show() {
        showPopup();
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.ll_1) {
            selectedIndex = -1;
            updateChecks(selectedIndex);
            AppSettings.getInstance().setCountDown(selectedIndex);
        } else if (i == R.id.ll_2) {
            selectedIndex = 0;
            updateChecks(selectedIndex);
            AppSettings.getInstance().setCountDown(selectedIndex);
        } else if (i == R.id.ll_3) {
            selectedIndex = 1;
            updateChecks(selectedIndex);
            AppSettings.getInstance().setCountDown(selectedIndex);
        } else if (i == R.id.ll_4) {
            selectedIndex = 2;
            updateChecks(selectedIndex);
            AppSettings.getInstance().setCountDown(selectedIndex);
        } else if (i == R.id.cancel) {
            //取消时不修改选中项，直接提交
        } else {
            // Clicks on any other view do nothing.
            return;
        }
        // Reached for every choice and for cancel, so each of these taps closes the popup and
        // posts the index.
        commitSelection();
    }
}
