/*
 * Shows a bitmap fitted and centred in the view and samples its pixels under the finger. matrix
 * maps bitmap pixels to view coordinates, inverse maps touches back, and bounds holds the
 * picture's on-screen rectangle; all three are rebuilt whenever the bitmap or the view size
 * changes. Down and move events inside bounds read a pixel, move the cursor and report through
 * onValueChanged, while up or cancel always reports onColorPickerClosed. A colour of
 * Color.TRANSPARENT doubles as "nothing picked yet" and hides the cursor.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Eyedropper over a snapshot of the edited picture. The snapshot is drawn centred and scaled to fit;
 * touching or dragging over it reports the colour under the finger through onValueChanged, and
 * lifting the finger ends the pick through onColorPickerClosed. Touches outside the picture report
 * nothing.
 */
public class ColorPickerView extends View {

    public interface OnColorPickerChangeListener {
        void onColorPickerClosed();

        void onValueChanged(int color);
    }

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Empty while there is no bitmap or no size, which makes every touch miss.
     */
    private final RectF bounds = new RectF();
    private Bitmap bitmap;
    private OnColorPickerChangeListener listener;
    private float cursorX;
    private float cursorY;
    /**
     * Color.TRANSPARENT means no pick yet; the cursor is hidden while it holds this value.
     */
    private int color = Color.TRANSPARENT;
    private final float radius;

    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 24 * context.getResources().getDisplayMetrics().density;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(radius / 6);
        strokePaint.setColor(Color.WHITE);
    }

    public void setOnColorPickerChangeListener(OnColorPickerChangeListener listener) {
        this.listener = listener;
    }

    public void setCurrentBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateMatrix();
        invalidate();
    }

    /** Starts a new pick with the cursor in the middle of the picture and no colour chosen yet. */
    public void startPick() {
        // Recomputed first so the cursor is centred on the current picture; with no bitmap or no
        // size the bounds are empty and the cursor lands at (0, 0).
        updateMatrix();
        cursorX = bounds.centerX();
        cursorY = bounds.centerY();
        color = Color.TRANSPARENT;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    private void updateMatrix() {
        matrix.reset();
        bounds.setEmpty();
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 2000x1000 bitmap in a 1000x1000 view scales by 0.5 and sits at y 250 to 750,
        // so bounds become (0, 250, 1000, 750).
        matrix.setRectToRect(src, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(bounds, src);
        // Only reached once a valid fit exists, so inverse always corresponds to the current
        // matrix when pick uses it.
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        canvas.drawBitmap(bitmap, matrix, bitmapPaint);
        // A picked pixel that is exactly transparent also hides the cursor, since it equals the
        // no-pick value.
        if (color != Color.TRANSPARENT) {
            cursorPaint.setColor(color);
            canvas.drawCircle(cursorX, cursorY, radius, cursorPaint);
            canvas.drawCircle(cursorX, cursorY, radius, strokePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // Down and move share the same path, so a tap picks as well as a drag.
                pick(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) {
                    // Fires on every lift, even if no touch landed inside the picture; getColor
                    // then still returns Color.TRANSPARENT.
                    listener.onColorPickerClosed();
                }
                return true;
            default:
                // Every event is consumed so the view keeps receiving the rest of the gesture.
                return true;
        }
    }

    private void pick(float x, float y) {
        // Touches in the letterbox bars are ignored; the cursor and colour keep their last values.
        if (bitmap == null || !bounds.contains(x, y)) {
            return;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        // Clamped to the bitmap so float rounding at the picture's edges cannot index a pixel
        // outside it, e.g. a mapped 2000.0 on a 2000-pixel-wide bitmap becomes 1999.
        int px = Math.min(bitmap.getWidth() - 1, Math.max(0, (int) point[0]));
        int py = Math.min(bitmap.getHeight() - 1, Math.max(0, (int) point[1]));
        cursorX = x;
        cursorY = y;
        color = bitmap.getPixel(px, py);
        invalidate();
        if (listener != null) {
            listener.onValueChanged(color);
        }
    }
}
