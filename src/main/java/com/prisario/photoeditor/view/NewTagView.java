/*
 * Builds a small red badge with rounded corners and white 10sp text entirely in code, and sets its
 * text from the shop_new_tag string resource.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import app.lib.editor.R;

/**
 * The "new" badge of a shop group.
 */
public class NewTagView extends AppCompatTextView {

    public NewTagView(Context context) {
        this(context, null);
    }

    public NewTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFFE53935);
        background.setCornerRadius(4 * density);
        // Replaces any background given in XML, since it is set after super reads the attributes.
        setBackground(background);
        setGravity(Gravity.CENTER);
        setTextColor(0xFFFFFFFF);
        // Sized in sp so the badge text follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        int padding = (int) (4 * density);
        // Padding only on the sides; the height comes from the text itself.
        setPadding(padding, 0, padding, 0);
        setText(R.string.shop_new_tag);
    }
}
