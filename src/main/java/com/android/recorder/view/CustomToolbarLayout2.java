/*
 * Same toolbar behaviour, but the overridden getLayoutResourceId makes the constructor inflate
 * layout_custom_toolbar_content instead of layout_custom_toolbar.
 */
package com.android.recorder.view;

import android.content.Context;
import android.util.AttributeSet;

import tool.video.screen.recorder.R;

public class CustomToolbarLayout2 extends CustomToolbarLayout {
    public CustomToolbarLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbarLayout2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.layout_custom_toolbar_content;
    }
}
