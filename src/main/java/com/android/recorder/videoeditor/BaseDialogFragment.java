/*
 * Base class for dialogs that size and place their own window when shown. onAttach stores the host
 * activity, which the default width hook needs. onStart then applies gravity, size, dim,
 * animation, background and outside-touch behaviour from overridable hooks, and
 * onConfigurationChanged re-applies only width and height. Subclasses must supply the background
 * drawable and may override the other hooks, such as making the dialog bottom-aligned.
 */
package com.android.recorder.videoeditor;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.lb.library.ScreenUtils;

import tool.video.screen.recorder.R;

public abstract class BaseDialogFragment extends androidx.fragment.app.DialogFragment {

    protected Activity activity;

    protected boolean isCancelableOnTouchOutside() {
        return true;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    protected boolean isBottomAligned() {
        return false;
    }

    /**
     * 95% of the current screen width. It needs activity to be set, so it is valid only after
     * onAttach.
     */
    protected int getDialogWidth() {
        return ScreenUtils.getScreenWidthByRatio(activity, 0.95f);
    }

    protected int getDialogHeight() {
        return LinearLayout.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Bottom-aligned dialogs slide in with the translate style; centred ones use the scale style.
     * getGravity below keeps the same pairing.
     */
    protected int getAnimationStyle() {
        return isBottomAligned() ? R.style.dialog_anim_translate_style : R.style.dialog_anim_scale_style;
    }

    protected abstract Drawable getBackgroundDrawable();

    protected int getGravity() {
        return isBottomAligned() ? Gravity.BOTTOM : Gravity.CENTER;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the hooks, so subclasses can reach resources and the screen size through it.
        this.activity = getActivity();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            return;
        }
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        window.setAttributes(lp);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar is shown. The dialog draws only the inflated content over the subclass
        // background.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog);
        setShowsDialog(true);
        setCancelable(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        if (lp == null) {
            return;
        }

        // The window attributes are read, changed and written back as one object. A null window or
        // null attributes leaves the default dialog look.
        lp.gravity = getGravity();
        lp.width = getDialogWidth();
        lp.height = getDialogHeight();
        // A zero margin keeps the hook's width from being narrowed further.
        lp.horizontalMargin = 0;
        lp.dimAmount = getDimAmount();
        lp.windowAnimations = getAnimationStyle();

        getDialog().getWindow().setAttributes(lp);
        getDialog().getWindow().setBackgroundDrawable(getBackgroundDrawable());

        getDialog().setCanceledOnTouchOutside(isCancelableOnTouchOutside());
    }
}
