/*
 * Callback that receives a view's new width and height after its size changes.
 */
package com.lb.library.view;

/**
 * Told the new size of a view when it changes.
 */
public interface OnViewSizeChangeListener {

    void onSizeChanged(int width, int height);
}
