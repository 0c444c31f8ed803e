/*
 * Draws its own horizontal dividers between vertically stacked children, replacing
 * LinearLayoutCompat's drawing. onDraw calls drawDividersVertical, which asks the overridden
 * hasDividerBeforeChildAt for each child index and for the end position, then positions each
 * divider with drawHorizontalDivider. An extra inset, read once from a styled attribute, pulls one
 * horizontal end of each divider inward: the right end in LTR, the left end in RTL. A middle
 * divider is skipped above a child that is gone or has any tag.
 */
package com.android.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.android.recorder.StyleAttrIds;

public class MyLinearLayoutCompat extends LinearLayoutCompat {

    private final Drawable dividerDrawable;
    private final int dividerInset;

    public MyLinearLayoutCompat(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, StyleAttrIds.linearLayoutDivider);
        // Index 0 is the first attribute of StyleAttrIds.linearLayoutDivider; when it is unset,
        // the inset falls back to the divider padding.
        this.dividerInset = typedArray.getDimensionPixelSize(0, getDividerPadding());
        typedArray.recycle();
        // Captured once here; all drawing uses this reference rather than calling
        // getDividerDrawable again.
        this.dividerDrawable = getDividerDrawable();
    }

    void drawDividersVertical(Canvas canvas) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            // Gone children and children without a divider before them get nothing.
            if (!(child == null || child.getVisibility() == View.GONE || !hasDividerBeforeChildAt(i))) {
                LinearLayout.LayoutParams lp = (LayoutParams) child.getLayoutParams();
                // The divider ends exactly where the child's top margin begins: top = child top −
                // top margin − divider height, e.g. top 200, margin 8, height 2 gives 190.
                drawHorizontalDivider(canvas, (child.getTop() - lp.topMargin) - this.dividerDrawable.getIntrinsicHeight());
            }
        }
        // The end divider sits just below the last child's bottom margin; with no children,
        // getChildAt(−1) yields null and it is placed one divider height above the bottom padding.
        if (hasDividerBeforeChildAt(count)) {
            View child2 = getChildAt(count - 1);
            int b;
            if (child2 == null) {
                b = (getHeight() - getPaddingBottom()) - this.dividerDrawable.getIntrinsicHeight();
            } else {
                LinearLayout.LayoutParams lp2 = (LayoutParams) child2.getLayoutParams();
                b = lp2.bottomMargin + child2.getBottom();
            }
            drawHorizontalDivider(canvas, b);
        }
    }

    void drawHorizontalDivider(Canvas canvas, int top) {
        // 1 is View.LAYOUT_DIRECTION_RTL. In RTL the left bound is the start padding plus the
        // inset and the right bound stops at the end padding; in LTR the left bound uses the
        // divider padding and the right bound is pulled in by the inset.
        if (getLayoutDirection() == 1) {
            this.dividerDrawable.setBounds(getPaddingStart() + this.dividerInset, top, getWidth() - getPaddingEnd(), this.dividerDrawable.getIntrinsicHeight() + top);
        } else {
            this.dividerDrawable.setBounds(getPaddingStart() + getDividerPadding(), top, (getWidth() - getPaddingEnd()) - this.dividerInset, this.dividerDrawable.getIntrinsicHeight() + top);
        }
        this.dividerDrawable.draw(canvas);
    }

    @Override
    protected boolean hasDividerBeforeChildAt(int index) {
        // getShowDividers bits are the SHOW_DIVIDER flags: 1 beginning, 2 middle, 4 end.
        if (index == 0) {
            return (getShowDividers() & 1) != 0;
        }
        if (index == getChildCount()) {
            return (getShowDividers() & 4) != 0;
        }
        if ((getShowDividers() & 2) == 0) {
            return false;
        }
        View childAt = getChildAt(index);
        if (childAt == null) {
            return false;
        }
        // Children tagged "no_top" get no divider above them
        if (childAt.getVisibility() != View.GONE && childAt.getTag() != null && childAt.getTag().equals("no_top")) {
            return false;
        }
        // A gone child, or a child with any non-null tag, also gets no middle divider, not only
        // the "no_top" tag.
        if (childAt.getVisibility() == View.GONE || childAt.getTag() != null) {
            return false;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Only the dividers are drawn; super.onDraw is not called.
        if (getDividerDrawable() != null) {
            drawDividersVertical(canvas);
        }
    }
}
