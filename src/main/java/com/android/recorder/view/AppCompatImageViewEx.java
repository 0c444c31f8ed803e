/*
 * Image view whose performClick override just returns the AppCompatImageView result, so clicks
 * behave as in the superclass.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class AppCompatImageViewEx extends AppCompatImageView {
    public AppCompatImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AppCompatImageViewEx(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }
}
