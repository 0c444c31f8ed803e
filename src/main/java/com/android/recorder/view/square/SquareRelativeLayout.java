/*
 * Relative layout that takes its own width from the parent's measure specs and then measures
 * itself and its children in an exact box whose height is that width times a ratio read from
 * styled attributes, 1 by default.
 */
package com.android.recorder.view.square;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.recorder.StyleAttrIds;

public class SquareRelativeLayout extends RelativeLayout {

    private float ratio=1;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrIds.squareLayoutAttrs);
        // Index 1 of the styled attribute array; 1 when the attribute is absent.
        ratio = a.getFloat(1, 1f);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(0, widthMeasureSpec);
        int height = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(width, height);

        int childSize = getMeasuredWidth();
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childSize, MeasureSpec.EXACTLY);
        // The first setMeasuredDimension only makes the width readable; super.onMeasure with exact
        // specs sets the final size, e.g. width 200 and ratio 1.5 give 200 x 300.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec((int)(childSize*ratio), MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
