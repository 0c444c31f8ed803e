/*
 * Keeps two flags: one blocks both touch paths so no swipe can start, and one picks whether the
 * one-argument setCurrentItem slides.
 */
package com.android.recorder.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off; pages then change only from code.
 */
public class MyViewPager extends ViewPager {

    /**
     * When false, the pager neither intercepts nor handles touches.
     */
    private boolean scroll = true;
    /**
     * Smooth-scroll flag used by the one-argument setCurrentItem.
     */
    private boolean animation = true;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning false without calling the parent when scrolling is off lets child views keep
        // every touch.
        return scroll && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With scrolling off, touches that reach the pager itself are not handled, so dragging
        // does nothing.
        return scroll && super.onTouchEvent(ev);
    }

    /** With false, page changes through setCurrentItem jump without the slide. */
    public void setAnimation(boolean animation) {
        this.animation = animation;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only this overload reads the flag; callers of setCurrentItem(int, boolean) choose the
        // animation themselves.
        super.setCurrentItem(item, animation);
    }
}
