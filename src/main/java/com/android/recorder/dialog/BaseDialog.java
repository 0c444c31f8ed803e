/*
 * Base for dialogs that build themselves in onCreate: subclasses supply a layout id, a window mode
 * and view setup, and onCreate applies them in that order. Each instance sits in a shared static
 * list while it is between onStart and onStop, which lets dismissAll close every open one at once.
 * Results go back through the ResultCallback given to setCallback.
 */
package com.android.recorder.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.lb.library.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

/**
 * <pre>
 *     desc  : dialog基类
 * </pre>
 */
public abstract class BaseDialog<T> extends Dialog {

    /**
     * Dialogs between onStart and onStop, so dismissAll can close them.
     */
    private static final List<BaseDialog<?>> showingDialogs = new ArrayList<>();

    protected Context context;
    /**
     * Stays null until setCallback is called; subclasses deliver their result of type T through
     * it.
     */
    protected ResultCallback<T> callback;

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContext(context);
    }

    public BaseDialog(Context context) {
        this(context, 0);
    }

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    protected abstract int getLayoutId();

    protected abstract void setupViews();

    /**
     * Return 1 for a centred window or 2 for a full-width window at the bottom; any other value
     * leaves the window attributes untouched.
     */
    protected abstract int getWindowMode();




    /**
     * 根据窗口模式设置对话框的样式：1 居中，2 居下
     */
    void applyWindowStyle(int windowMode) {
        Window window;
        WindowManager.LayoutParams params;
        if (windowMode == 1) {
            int width = ScreenUtils.getScreenWidth(context);
            params = getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            // Centred dialogs take 90 percent of the screen width, truncated to an int: a 1080 px
            // screen gives 972 px.
            params.width = (int) (width * 0.9);
            getWindow().setBackgroundDrawable(null);
            window = getWindow();
        } else if (windowMode == 2) {
            window = getWindow();
            params = window.getAttributes();
            params.gravity = Gravity.BOTTOM;
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.horizontalMargin = 0.0F;
            params.windowAnimations = R.style.dialog_anim_flip_style;
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        } else {
            // Unknown modes return before setAttributes, so the theme's window settings stay as
            // they are.
            return;
        }
        window.setAttributes(params);
    }

    /**
     * Closes every BaseDialog that is showing.
     */
    public static void dismissAll() {
        // Iterates over a copy because dismissing can reach onStop, which removes the dialog from
        // showingDialogs while the loop is still running.
        for (BaseDialog<?> dialog : new ArrayList<>(showingDialogs)) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        showingDialogs.add(this);
    }

    @Override
    protected void onStop() {
        showingDialogs.remove(this);
        super.onStop();
    }

    public void setCallback(ResultCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set first so that setupViews, called last, can find its views in it.
        setContentView(getLayoutId());
        applyWindowStyle(getWindowMode());
        setupViews();
    }
}
