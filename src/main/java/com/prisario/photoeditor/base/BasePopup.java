/*
 * Builds a wrap-content, focusable PopupWindow around a layout the subclass names, which is
 * dismissed by a touch outside.
 */
package com.prisario.photoeditor.base;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the editors' small popups: it inflates getLayoutId() as contentView and shows it
 * wrapped to its content, focusable, and closed by a touch outside.
 */
public abstract class BasePopup extends PopupWindow {
    protected final AppCompatActivity activity;
    protected final View contentView;

    public BasePopup(AppCompatActivity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        // getLayoutId is called from this constructor, before any subclass field initializers run,
        // so it must not depend on subclass fields.
        this.contentView = activity.getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    protected abstract int getLayoutId();
}
