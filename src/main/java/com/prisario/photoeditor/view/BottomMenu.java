/*
 * Centres its label both horizontally and vertically; everything else, including the selected
 * state, is plain AppCompatTextView behaviour.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * One entry of a bottom mode bar: a centred label that is shown highlighted while selected
 * (see ViewUtils.setMenuSelected).
 */
public class BottomMenu extends AppCompatTextView {

    public BottomMenu(Context context) {
        this(context, null);
    }

    public BottomMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super has read the XML attributes, so it overrides any gravity given there.
        setGravity(Gravity.CENTER);
    }
}
