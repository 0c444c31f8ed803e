/*
 * Base for dialog fragments tied to a host activity. onAttach stores the host, onCreate drops the
 * title bar, and onStart styles the window every time the dialog starts: it sets the background
 * from getWindowBackground, passes the window's layout parameters through setupWindowParams and
 * writes them back. Subclasses change the look by overriding those two methods.
 */
package com.prisario.base.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;

import com.lb.library.ScreenUtils;

/**
 * A DialogFragment attached to an activity of type T. Subclasses supply the content view in
 * onCreateView and may change the window background and its layout parameters.
 */
public abstract class BaseDialogFragment<T extends Activity> extends DialogFragment {

    /** The host activity, valid while the dialog is attached. */
    protected T activity;

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Unchecked cast: a host of the wrong type is not caught here, only where activity is
        // first used as a T.
        this.activity = (T) getActivity();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to come before the dialog is created, which happens after onCreate; theme 0
        // keeps the default theme.
        setStyle(STYLE_NO_TITLE, 0);
    }

    protected Drawable getWindowBackground() {
        return new ColorDrawable(Color.TRANSPARENT);
    }

    /** Centred, 85% of the screen width, content height, dimmed behind. */
    protected void setupWindowParams(WindowManager.LayoutParams layoutParams) {
        layoutParams.gravity = Gravity.CENTER;
        // Reads activity, so it is only valid while the fragment is attached, which holds during
        // onStart.
        layoutParams.width = ScreenUtils.getScreenWidthByRatio(activity, 0.85f);
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.dimAmount = 0.5f;
        layoutParams.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
    }

    @Override
    public void onStart() {
        super.onStart();
        // There is no dialog when the fragment is shown embedded, and no window before the dialog
        // makes one; in both cases the window keeps its defaults.
        if (getDialog() == null) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        window.setBackgroundDrawable(getWindowBackground());
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        setupWindowParams(layoutParams);
        window.setAttributes(layoutParams);
    }
}
