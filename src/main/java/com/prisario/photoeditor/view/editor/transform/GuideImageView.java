/*
 * An image view in matrix mode that can overlay lines at the thirds, turns a two-finger twist into
 * angle steps for a listener, and renders its drawable through the current image matrix into a new
 * bitmap. The view itself never changes the matrix when it detects a twist; it only passes the
 * change in degrees between consecutive move events to the listener.
 */
package com.prisario.photoeditor.view.editor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows an image through its image matrix with a 3x3 guide grid over it. A two-finger twist
 * reports the turned angle to the rotate listener; cropBitmap renders what the view shows at a
 * larger scale.
 */
public class GuideImageView extends AppCompatImageView {
    public interface OnRotateListener {
        void onRotate(float degree);
    }

    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showGuide;
    private OnRotateListener onRotateListener;
    /**
     * NaN means there is no previous angle, so the first move of a twist only records its angle.
     */
    private float lastAngle = Float.NaN;

    public GuideImageView(Context context) {
        this(context, null);
    }

    public GuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        // Translucent white, with alpha 0x99.
        guidePaint.setColor(0x99FFFFFF);
        guidePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
    }

    public void setShowGuide(boolean showGuide) {
        this.showGuide = showGuide;
        invalidate();
    }

    public void setOnRotateListener(OnRotateListener onRotateListener) {
        this.onRotateListener = onRotateListener;
    }

    /**
     * Renders the view's content into a width x height bitmap, the view scaled up by scale.
     */
    public Bitmap cropBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        // A drawable that is not a BitmapDrawable leaves the result fully transparent.
        if (drawable instanceof BitmapDrawable) {
            Canvas canvas = new Canvas(result);
            canvas.scale(scale, scale);
            // The image matrix positions the bitmap as on screen, and the canvas scale enlarges
            // that. A scale of 2 with an output twice the view's size gives the view's content at
            // double resolution. The guide lines are not included.
            canvas.drawBitmap(((BitmapDrawable) drawable).getBitmap(), getImageMatrix(),
                    new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showGuide) {
            float w = getWidth();
            float h = getHeight();
            // i = 1 and 2 give lines at one third and two thirds of each side.
            for (int i = 1; i < 3; i++) {
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, guidePaint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With fewer than two fingers the angle is forgotten, so the next twist starts fresh; the
        // event is still consumed.
        if (event.getPointerCount() < 2) {
            lastAngle = Float.NaN;
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            // The angle in degrees, in -180..180, of the line from the first pointer to the
            // second.
            float angle = (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
            if (!Float.isNaN(lastAngle) && onRotateListener != null) {
                onRotateListener.onRotate(angle - lastAngle);
            }
            lastAngle = angle;
        } else {
            // A pointer going down or up resets the angle, so a change of fingers is not reported
            // as a turn.
            lastAngle = Float.NaN;
        }
        return true;
    }
}
