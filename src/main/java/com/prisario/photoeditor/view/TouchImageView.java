/*
 * Shows its drawable fitted and centred, then applies a user zoom and pan on top. applyMatrix
 * rebuilds the image matrix from a fresh fit matrix followed by zoomMatrix, so the fit adapts to
 * the current size while zoomMatrix only carries the gestures. Pinching scales zoomMatrix about
 * the fingers within 1 to maxZoomRatio, scrolling pans it only while zoomed, and a confirmed
 * single tap goes through performClick. A new drawable or a new view size resets the zoom.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image view that shows its image whole and centred, and lets the user pinch it up to the
 * maximum zoom and drag it while zoomed. A tap is a click.
 */
public class TouchImageView extends AppCompatImageView {
    /**
     * Holds only the pinch and pan, in view coordinates, applied after the fit.
     */
    private final Matrix zoomMatrix = new Matrix();
    private float zoom = 1f;
    private float maxZoomRatio = 3f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // The target is clamped and the step is taken relative to the current zoom: at
                // zoom 2 with a scale factor of 2 and a maximum of 3, the target is 3 and the
                // matrix scales by 1.5.
                float target = Math.max(1f, Math.min(maxZoomRatio, zoom * detector.getScaleFactor()));
                float factor = target / zoom;
                zoom = target;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                // Back at 1 the matrix is cleared so leftover pan from earlier drags does not
                // leave the image off-centre.
                if (zoom == 1f) {
                    zoomMatrix.reset();
                }
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (zoom > 1f) {
                    zoomMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
    }

    public void setMaxZoomRatio(float maxZoomRatio) {
        // Affects only later pinches; a current zoom above the new maximum is kept until the next
        // pinch clamps it.
        this.maxZoomRatio = maxZoomRatio;
    }

    /**
     * Back to the whole image, centred.
     */
    public void resetScale() {
        zoom = 1f;
        zoomMatrix.reset();
        applyMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The superclass constructor may call this before field initialisers run, when zoomMatrix
        // is still null, so the reset is skipped then.
        if (zoomMatrix != null) {
            resetScale();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Any resize drops back to the whole image, since the old zoom was taken against the old
        // fit.
        resetScale();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event; returning true keeps the whole gesture coming to this
        // view.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() == 0 || getHeight() == 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        // Example: a 2000x1000 drawable in a 1000x1000 view scales by 0.5 and shifts down 250 px
        // to centre.
        Matrix fit = new Matrix();
        fit.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        // Post-concatenated so the zoom acts on the already fitted image in view pixels, matching
        // the gesture focus coordinates.
        fit.postConcat(zoomMatrix);
        setImageMatrix(fit);
    }
}
