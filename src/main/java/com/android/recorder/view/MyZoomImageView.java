/*
 * Shows a drawable that can be zoomed and panned by changing a single Matrix. Each change goes
 * through that shared matrix, is clamped by centerImage or fixDragBounds, and is then pushed with
 * setImageMatrix. onMeasure fits the drawable to the view and derives the min, mid and max scales.
 * onTouch feeds a GestureDetector for double and single taps, then a ScaleGestureDetector for
 * pinches, and drags the image by the average position of all pointers. A double tap starts a
 * ZoomAnimator that reposts itself every 16 ms until it reaches the target scale; the animating
 * flag blocks further double taps until it finishes.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

public class MyZoomImageView extends AppCompatImageView implements ScaleGestureDetector.OnScaleGestureListener, View.OnTouchListener {
    /**
     * Set on each drag move: an axis is pannable only when the image is at least as large as the
     * view along it, and fixDragBounds clamps only pannable axes.
     */
    private boolean allowHorizontal;
    private boolean allowVertical;
    private boolean animating = false;
    private boolean dragging;
    private GestureDetector gestureDetector;
    private float lastX;
    private float lastY;
    private float midScale = 2.0f;
    private float minScale = 1.0f;
    /**
     * Pointer count of the previous event; a change resets the drag anchor, so adding or lifting a
     * finger does not make the image jump.
     */
    private int pointerCount;
    private int touchSlop;
    private ZoomClickListener zoomClickListener;
    /**
     * Public, but onMeasure overwrites it with four times minScale whenever a drawable is set.
     */
    public float maxScale = 4.0f;
    Matrix matrix;
    /**
     * Scratch buffer for Matrix.getValues; index 0 is the x scale, which getScale reads.
     */
    float[] matrixValues = new float[9];
    ScaleGestureDetector scaleDetector = null;

    public MyZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Maps the drawable's intrinsic bounds through the current matrix into view coordinates; with
     * no drawable it returns an empty rect at the origin.
     */
    private RectF getMatrixRectF() {
        Matrix matrix2 = this.matrix;
        RectF rect = new RectF();
        Drawable d = getDrawable();
        if (d != null) {
            rect.set(0.0f, 0.0f, (float) d.getIntrinsicWidth(), (float) d.getIntrinsicHeight());
            matrix2.mapRect(rect);
        }
        return rect;
    }

    // Keeps the image inside the view, centering it along an axis where it is smaller than the view
    private void centerImage() {
        float dx;
        float dy;
        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.width() >= ((float) viewWidth)) {
            dx = 0.0f;
            // When the image is at least as wide as the view, only a gap is closed: a gap on the
            // left shifts the image left, and a gap on the right shifts it right.
            if (rect.left > 0.0f) {
                dx = 0.0f - rect.left;
            }
            if (rect.right < ((float) viewWidth)) {
                dx = ((float) viewWidth) - rect.right;
            }
        } else {
            // Narrower than the view, so the centre is moved to the middle: view 1000 and rect
            // 100..700 (width 600) give dx = 500 − 700 + 300 = 100, putting it at 200..800.
            dx = ((((float) viewWidth) * 0.5f) - rect.right) + (rect.width() * 0.5f);
        }
        if (rect.height() >= ((float) viewHeight)) {
            dy = 0.0f;
            if (rect.top > 0.0f) {
                dy = 0.0f - rect.top;
            }
            if (rect.bottom < ((float) viewHeight)) {
                dy = ((float) viewHeight) - rect.bottom;
            }
        } else {
            dy = ((((float) viewHeight) * 0.5f) - rect.bottom) + (rect.height() * 0.5f);
        }
        this.matrix.postTranslate(dx, dy);
    }

    /**
     * Closes edge gaps only on the axes marked pannable by the last drag move. A gap on the left
     * or right also stops blocking the parent from intercepting touches, so a drag past a
     * horizontal edge can pass to the parent.
     */
    private void fixDragBounds() {
        float dx;
        float dy;
        RectF rect = getMatrixRectF();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (rect.top <= 0.0f || !this.allowVertical) {
            dy = 0.0f;
        } else {
            dy = 0.0f - rect.top;
        }
        if (rect.bottom < ((float) viewHeight) && this.allowVertical) {
            dy = ((float) viewHeight) - rect.bottom;
        }
        if (rect.left > 0.0f && this.allowHorizontal) {
            dx = 0.0f - rect.left;
            getParent().requestDisallowInterceptTouchEvent(false);
        } else {
            dx = 0.0f;
        }
        if (rect.right < ((float) viewWidth) && this.allowHorizontal) {
            dx = ((float) viewWidth) - rect.right;
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        this.matrix.postTranslate(dx, dy);
    }

    private void notifySingleTap(MotionEvent e) {
        if (this.zoomClickListener != null) {
            this.zoomClickListener.onSingleTap();
        }
    }

    /**
     * Cycles min → mid → max → min based on the current scale, zooming around the tap point.
     * Example: minScale 0.5 gives mid 1.0 and max 2.0; a tap at 1.0 targets 2.0, and a tap at 2.0
     * goes back to 0.5.
     */
    private void doubleTapZoom(MotionEvent e) {
        ZoomAnimator animRun;
        if (this.zoomClickListener != null) {
            this.zoomClickListener.onZoomStart();
        }
        float centerX = e.getX();
        float centerY = e.getY();
        this.animating = true;
        if (getScale() < this.midScale) {
            animRun = new ZoomAnimator(this.midScale, centerX, centerY);
        } else if (getScale() < this.maxScale) {
            animRun = new ZoomAnimator(this.maxScale, centerX, centerY);
        } else {
            animRun = new ZoomAnimator(this.minScale, centerX, centerY);
        }
        postDelayed(animRun, 16);
    }

    /**
     * The MATRIX scale type is needed for setImageMatrix to take effect; registering the view as
     * its own touch listener routes all events through onTouch.
     */
    private void init(Context context) {
        setScaleType(ImageView.ScaleType.MATRIX);
        setOnTouchListener(this);
        this.matrix = new Matrix();
        this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        this.scaleDetector = new ScaleGestureDetector(context, this);
        this.gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // A double tap during an animation is consumed but ignored, so a second animator
                // is not started while one runs.
                if (MyZoomImageView.this.animating) {
                    return true;
                }
                MyZoomImageView.this.doubleTapZoom(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                MyZoomImageView.this.notifySingleTap(e);
                return super.onSingleTapConfirmed(e);
            }
        });
    }

    /**
     * Compares the Euclidean length of the move with the system touch slop, e.g. dx 3 and dy 4
     * give 5.
     */
    private boolean exceedsSlop(float dx, float dy) {
        return Math.sqrt((double) ((dx * dx) + (dy * dy))) > ((double) this.touchSlop);
    }

    /**
     * The sums are cast to int after each addition, and the division is integer, so the result is
     * in whole pixels: x values 10.7 and 20.6 sum to 10, then 30, giving a midpoint of 15.
     */
    private PointF midPoint(MotionEvent event) {
        int sumX = 0;
        int sumY = 0;
        int pointerCount2 = event.getPointerCount();
        for (int i = 0; i < pointerCount2; i++) {
            sumX = (int) (((float) sumX) + event.getX(i));
            sumY = (int) (((float) sumY) + event.getY(i));
        }
        return new PointF((float) (sumX / pointerCount2), (float) (sumY / pointerCount2));
    }

    /**
     * The matrix only ever gets uniform scales and translations, so the x scale is the zoom level.
     */
    public float getScale() {
        this.matrix.getValues(this.matrixValues);
        return this.matrixValues[0];
    }

    public void relayout() {
        requestLayout();
    }

    /**
     * Each measure resets the matrix to fit and centre the drawable, discarding any zoom or pan;
     * relayout() leads here. Example: view 1080×1920 and image 2160×1080 give minScale min(0.5,
     * 1.78) = 0.5, mid 1.0, max 2.0, and a translation of (0, (1920 − 540) / 2 = 690).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
        Drawable d = getDrawable();
        if (d != null) {
            int intrinsicWidth = d.getIntrinsicWidth();
            int intrinsicHeight = d.getIntrinsicHeight();
            this.minScale = Math.min(((float) widthSize) / ((float) intrinsicWidth), ((float) heightSize) / ((float) intrinsicHeight));
            this.midScale = this.minScale * 2.0f;
            this.maxScale = 4.0f * this.minScale;
            this.matrix.reset();
            this.matrix.postScale(this.minScale, this.minScale);
            this.matrix.postTranslate((((float) widthSize) - (((float) intrinsicWidth) * this.minScale)) / 2.0f, (((float) heightSize) - (((float) intrinsicHeight) * this.minScale)) / 2.0f);
            setImageMatrix(this.matrix);
        }
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        if (this.zoomClickListener != null) {
            this.zoomClickListener.onScaleStart();
        }
        float scale = getScale();
        float scaleFactor = detector.getScaleFactor();
        if (getDrawable() == null) {
            return true;
        }
        // Scales only toward a limit not yet reached, and clamps the factor so the scale lands
        // exactly on that limit: scale 3.8, max 4 and factor 1.1 would give 4.18, so the factor
        // becomes 4 / 3.8 ≈ 1.053.
        if ((scale < this.maxScale && scaleFactor > 1.0f) || (scale > this.minScale && scaleFactor < 1.0f)) {
            if (scaleFactor * scale < this.minScale) {
                scaleFactor = this.minScale / scale;
            }
            if (scaleFactor * scale > this.maxScale) {
                scaleFactor = this.maxScale / scale;
            }
            this.matrix.postScale(scaleFactor, scaleFactor, detector.getFocusX(), detector.getFocusY());
            // Recentring after each pinch step keeps zoom-out from leaving gaps at the edges.
            centerImage();
            setImageMatrix(this.matrix);
        }
        return true;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // When the gesture detector reports the event handled, as with a double tap, the pinch and
        // drag logic skip that event.
        if (this.gestureDetector.onTouchEvent(event)) {
            return true;
        }
        this.scaleDetector.onTouchEvent(event);
        PointF curr = midPoint(event);
        float currentX = curr.x;
        float currentY = curr.y;
        if (this.pointerCount != event.getPointerCount()) {
            this.dragging = false;
            this.lastX = currentX;
            this.lastY = currentY;
        }
        this.pointerCount = event.getPointerCount();
        RectF rect = getMatrixRectF();
        // getAction includes pointer-index bits, so only 0 DOWN, 1 UP, 2 MOVE and 3 CANCEL match;
        // secondary-pointer down and up events fall through to no case.
        switch (event.getAction()) {
            case 0:
                // While the image overflows the view on either axis, the parent is asked not to
                // take over the gesture.
                if (rect.width() > ((float) getWidth()) || rect.height() > ((float) getHeight())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case 1:
            case 3:
                this.pointerCount = 0;
                if (this.zoomClickListener != null) {
                    this.zoomClickListener.onTouchEnd();
                    break;
                }
                break;
            case 2:
                if (rect.width() > ((float) getWidth()) || rect.height() > ((float) getHeight())) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                float dx = currentX - this.lastX;
                float dy = currentY - this.lastY;
                // Once the slop is passed, dragging stays true until the pointer count changes.
                if (!this.dragging) {
                    this.dragging = exceedsSlop(dx, dy);
                }
                if (this.dragging && getDrawable() != null) {
                    this.allowVertical = true;
                    this.allowHorizontal = true;
                    // A zero delta on an axis where the image is smaller than the view keeps that
                    // axis fixed, as centerImage left it.
                    if (rect.width() < ((float) getWidth())) {
                        this.allowHorizontal = false;
                        dx = 0.0f;
                    }
                    if (rect.height() < ((float) getHeight())) {
                        this.allowVertical = false;
                        dy = 0.0f;
                    }
                    this.matrix.postTranslate(dx, dy);
                    fixDragBounds();
                    setImageMatrix(this.matrix);
                }
                // The anchor moves on every MOVE, so each step applies only the delta since the
                // previous event.
                this.lastX = currentX;
                this.lastY = currentY;
                break;
        }
        return true;
    }

    public void setOnZoomClickListener(ZoomClickListener zoomClickListener2) {
        this.zoomClickListener = zoomClickListener2;
    }

    public interface ZoomClickListener {
        void onScaleStart();

        void onSingleTap();

        void onTouchEnd();

        void onZoomStart();
    }

    // Animates the scale step by step towards the target scale
    private class ZoomAnimator implements Runnable {
        private float focusX;
        private float focusY;
        private float scaleStep;
        private float targetScale;
        /**
         * Per-frame multipliers: the scale grows or shrinks by 7% every 16 ms.
         */
        private float zoomInFactor = 1.07f;
        private float zoomOutFactor = 0.93f;

        public ZoomAnimator(float targetScale2, float focusX2, float focusY2) {
            this.targetScale = targetScale2;
            this.focusX = focusX2;
            this.focusY = focusY2;
            // Picks the direction; when the current scale already equals the target, neither
            // branch runs and scaleStep keeps its default.
            if (MyZoomImageView.this.getScale() < targetScale2) {
                this.scaleStep = this.zoomInFactor;
            }
            if (MyZoomImageView.this.getScale() > targetScale2) {
                this.scaleStep = this.zoomOutFactor;
            }
        }

        @Override
        public void run() {
            MyZoomImageView.this.matrix.postScale(this.scaleStep, this.scaleStep, this.focusX, this.focusY);
            MyZoomImageView.this.centerImage();
            MyZoomImageView.this.setImageMatrix(MyZoomImageView.this.matrix);
            float f = MyZoomImageView.this.getScale();
            // Reposts until the target is passed; the final postScale by target / current then
            // lands exactly on it. Example: from 1.0 to 2.0 at 1.07 per step, the scale passes 2.0
            // after 11 steps (1.07^11 ≈ 2.105), and deltaScale ≈ 0.95 brings it back.
            if ((this.scaleStep > 1.0f && f < this.targetScale) || (this.scaleStep < 1.0f && f > this.targetScale)) {
                MyZoomImageView.this.postDelayed(this, 16);
                return;
            }
            float deltaScale = this.targetScale / f;
            MyZoomImageView.this.matrix.postScale(deltaScale, deltaScale, this.focusX, this.focusY);
            MyZoomImageView.this.centerImage();
            MyZoomImageView.this.setImageMatrix(MyZoomImageView.this.matrix);
            // Clearing the flag lets the next double tap start a new animation.
            MyZoomImageView.this.animating = false;
        }
    }
}
