/*
 * Gives a photo handle a position, a hit box and a drawing, all from one centre point and the
 * drawable's intrinsic size. The owning view is expected to call setLocation whenever the photo
 * moves; until then x and y are 0. contains and draw both use the same box around that point, so
 * what is drawn matches what is hit. Touch events go straight to the handler together with the
 * view, and the control keeps no touch state of its own.
 */
package com.prisario.photoeditor.view.freestyle.item;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.listener.FreeStyleTouchHandler;

/**
 * A handle drawn at one corner or edge midpoint of the selected photo. A press on it is handed to
 * its touch handler instead of moving the photo.
 */
public class FreestyleControl {
    private final Drawable drawable;
    private final int position;
    private final FreeStyleTouchHandler touchHandler;
    private final int halfWidth;
    private final int halfHeight;
    private float x;
    private float y;

    /**
     * position: 0-3 the midpoints of the left, top, right and bottom edges, 4-7 the LT, RT, LB and
     * RB corners.
     */
    public FreestyleControl(Context context, int drawableId, int position, FreeStyleTouchHandler touchHandler) {
        this.drawable = ContextCompat.getDrawable(context, drawableId);
        this.position = position;
        this.touchHandler = touchHandler;
        // Integer halving: a 49 px wide drawable gives halfWidth 24, so both the hit box and the
        // drawn box are 48 px wide.
        this.halfWidth = drawable.getIntrinsicWidth() / 2;
        this.halfHeight = drawable.getIntrinsicHeight() / 2;
    }

    public int getPosition() {
        return position;
    }

    public FreeStyleTouchHandler getTouchHandler() {
        return touchHandler;
    }

    /** Centres the handle on the given point of the view. */
    public void setLocation(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean contains(float px, float py) {
        // Edges are inclusive: with halfWidth 24 and x = 100, any px from 76 to 124 counts as a
        // hit.
        return px >= x - halfWidth && px <= x + halfWidth && py >= y - halfHeight && py <= y + halfHeight;
    }

    public void draw(Canvas canvas) {
        // The int casts truncate, so x = 100.7 with halfWidth 24 gives left (int) 76.7 = 76 and
        // right (int) 124.7 = 124.
        drawable.setBounds((int) (x - halfWidth), (int) (y - halfHeight), (int) (x + halfWidth), (int) (y + halfHeight));
        drawable.draw(canvas);
    }

    /**
     * Only forwards; any state a drag needs has to live in the handler.
     */
    public void onTouchDown(FreeStyleView view, MotionEvent event) {
        touchHandler.onTouchDown(view, event);
    }

    public void onTouchMove(FreeStyleView view, MotionEvent event) {
        touchHandler.onTouchMove(view, event);
    }

    public void onTouchUp(FreeStyleView view, MotionEvent event) {
        touchHandler.onTouchUp(view, event);
    }
}
