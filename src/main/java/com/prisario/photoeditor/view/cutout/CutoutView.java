/*
 * Shows a source photo that the user erases from or restores with a pen, and zooms and pans with
 * two fingers. baseMatrix fits the bitmap into the view, userMatrix holds the zoom and pan, and
 * drawMatrix is base followed by user. One-finger strokes are recorded in pen space, which is view
 * space before userMatrix. When the finger lifts, renderResult bakes the stroke into a full-size
 * editedBitmap through the inverse of baseMatrix, and the snapshot goes to CutoutHistory.
 * setCacheFilePath later loads those snapshots back for undo and redo. A two-finger gesture ends
 * with a short animation that either recentres the image or resets the zoom.
 */
package com.prisario.photoeditor.view.cutout;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.GeometryUtils;
import com.prisario.photoeditor.utils.MatrixUtils;
import com.prisario.photoeditor.view.cutout.pen.BrushPen;
import com.prisario.photoeditor.view.cutout.pen.CutoutPen;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtils;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class CutoutView extends View implements ValueAnimator.AnimatorUpdateListener {

    private Bitmap sourceBitmap;
    private Bitmap segmentBitmap;
    private Bitmap editedBitmap;
    /**
     * Maps bitmap pixels to view pixels at zoom 1; rebuilt only by fitImageToView.
     */
    private Matrix baseMatrix = new Matrix();
    /**
     * Zoom and pan applied after baseMatrix; pen coordinates are stored before this transform.
     */
    private Matrix userMatrix = new Matrix();
    private Matrix drawMatrix = new Matrix();
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0,
            Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Paint bitmapPaint;
    private Paint maskPaint;
    private ValueAnimator animator;
    private int viewWidth, viewHeight;
    private int pointerCount;
    private RectF imageRect = new RectF();
    /**
     * Inverse of userMatrix, computed once per stroke in onPenDown and reused by move and up. This
     * is valid because a second finger ends the stroke before any zoom.
     */
    private Matrix inverseMatrix = new Matrix();
    private float[] touchPoint = new float[2];
    /**
     * Becomes true only after a one-finger move, so a tap with no movement commits nothing.
     */
    private boolean penPending;
    /**
     * Once set, pen input stays off until the next ACTION_DOWN, even after one finger lifts.
     */
    private boolean twoFingerActive;
    private PointF firstDownPoint = new PointF();
    private PointF secondDownPoint = new PointF();
    private PointF pivotPoint = new PointF();

    private CutoutConfigure configure = new CutoutConfigure();
    private CutoutPen pen;

    public CutoutView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CutoutView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Draws through a software layer, so the saveLayer and PorterDuff compositing in onDraw
        // run on the CPU.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setDither(true);

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setDither(true);
        // SRC_IN keeps the source pixels only where the layer below already has alpha, so source
        // shows through only where the pen painted.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // Created with no values; startAnimation supplies named holders before every start.
        animator = ValueAnimator.ofFloat();
        animator.setDuration(150);
        animator.addUpdateListener(this);

        pen = new BrushPen(context);
    }

    /**
     * Builds a bitmap at source size by replaying the current stroke in bitmap coordinates. Pen
     * space is view space before zoom, so inverting baseMatrix maps it to pixels. Example: with
     * scale 0.5 and yOffset 250, pen point (100, 300) becomes (200, 100).
     */
    private Bitmap renderResult() {
        Matrix matrix = new Matrix();
        MatrixUtils.invert(baseMatrix, matrix);
        Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int layerId;
        // A BrushPen is composited over the current image inside one layer. Any other pen paints a
        // mask, and source pixels are drawn back through it with SRC_IN, restoring the original
        // image where it painted.
        if (pen instanceof BrushPen) {
            layerId = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(editedBitmap == null ? sourceBitmap : editedBitmap, 0, 0, bitmapPaint);
            canvas.save();
            canvas.concat(matrix);
            pen.draw(canvas);
            canvas.restore();
        } else {
            canvas.drawBitmap(editedBitmap == null ? sourceBitmap : editedBitmap, 0, 0, bitmapPaint);
            layerId = canvas.saveLayer(0, 0, bitmap.getWidth(), bitmap.getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.save();
            canvas.concat(matrix);
            pen.draw(canvas);
            canvas.restore();
            canvas.drawBitmap(sourceBitmap, 0, 0, maskPaint);
        }
        canvas.restoreToCount(layerId);
        return bitmap;
    }

    private void onPenDown(MotionEvent event) {
        MatrixUtils.invert(userMatrix, inverseMatrix);
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        MatrixUtils.mapPoints(inverseMatrix, touchPoint);
        // Updates the pen size to the current zoom before the stroke starts.
        syncPenScale();
        pen.onDown(touchPoint[0], touchPoint[1]);
        invalidate();
    }

    private void onPenMove(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        MatrixUtils.mapPoints(inverseMatrix, touchPoint);
        pen.onMove(touchPoint[0], touchPoint[1]);
        invalidate();
    }

    /**
     * When the image is wider than the view, any gap at the right or left edge is closed and there
     * is no X animation if none exists. A narrower image is centred instead. Example: view 1000,
     * image width 600 at left 100 gives diff = 100 - 200 = -100, so tx grows by 100 and left
     * becomes 200. The vertical rules mirror this.
     */
    private void animateToBounds() {
        float tx = MatrixUtils.getTranslateX(userMatrix);
        float ty = MatrixUtils.getTranslateY(userMatrix);
        final PropertyValuesHolder pvhX, pvhY;
        if (imageRect.width() > viewWidth) {
            if (imageRect.right < viewWidth) {
                pvhX = PropertyValuesHolder.ofFloat("translateX", tx, tx + viewWidth - imageRect.right);
            } else {
                pvhX = imageRect.left > 0 ? PropertyValuesHolder.ofFloat("translateX", tx, tx - imageRect.left) : null;
            }
        } else {
            float diff = imageRect.left - (viewWidth - imageRect.width()) / 2;
            pvhX = PropertyValuesHolder.ofFloat("translateX", tx, tx - diff);
        }
        if (imageRect.height() > viewHeight) {
            if (imageRect.top > 0) {
                pvhY = PropertyValuesHolder.ofFloat("translateY", ty, ty - imageRect.top);
            } else {
                pvhY = imageRect.bottom < viewHeight ? PropertyValuesHolder.ofFloat("translateY", ty, ty + viewHeight - imageRect.bottom) : null;
            }
        } else {
            float diff = imageRect.top - (viewHeight - imageRect.height()) / 2;
            pvhY = PropertyValuesHolder.ofFloat("translateY", ty, ty - diff);
        }
        startAnimation(null, pvhX, pvhY);
    }

    /**
     * Animates back to zoom 1 and zero translation with pivot (0, 0). Combined with absolute
     * translate targets, the image returns exactly to the baseMatrix fit.
     */
    private void animateReset(float scale) {
        float tx = MatrixUtils.getTranslateX(userMatrix);
        float ty = MatrixUtils.getTranslateY(userMatrix);
        PropertyValuesHolder pvhScale = PropertyValuesHolder.ofFloat("scale", scale, 1.0f);
        PropertyValuesHolder pvhX = PropertyValuesHolder.ofFloat("translateX", tx, 0);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofFloat("translateY", ty, 0);
        pivotPoint.set(0, 0);
        startAnimation(pvhScale, pvhX, pvhY);
    }

    /**
     * Called when the second-to-last finger lifts. Zoomed-in views are kept but pulled into
     * bounds, and any zoom at or below 1 snaps back to the fit.
     */
    private void onScaleEnd() {
        float scale = MatrixUtils.getScale(userMatrix);
        if (scale > 1.0f) {
            animateToBounds();
        } else {
            animateReset(scale);
        }
        invalidate();
    }

    private void onPenUp(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        MatrixUtils.mapPoints(inverseMatrix, touchPoint);
        pen.onUp(touchPoint[0], touchPoint[1]);
        // The stroke is baked into a new editedBitmap and the pen is reset, so onDraw no longer
        // draws the stroke on top of the result.
        editedBitmap = renderResult();
        pen.reset();
        invalidate();
        // When DialogUtil.getAvailableStorage() reports 50000000 or less, this edit gets no undo
        // entry and a toast is shown instead.
        if (DialogUtil.getAvailableStorage() <= 50000000L) {
            ToastUtils.show(getContext(), StringIds.storage_not_enough);
        } else {
            CutoutHistory.getInstance().push(editedBitmap);
        }
    }

    private void onZoomMove(MotionEvent event) {
        float curX0 = event.getX(0);
        float curY0 = event.getY(0);
        float curX1 = event.getX(1);
        float curY1 = event.getY(1);
        // The pivot is the midpoint of the two fingers, so the image scales about the point
        // between them.
        pivotPoint.x = curX0 + (curX1 - curX0) / 2;
        pivotPoint.y = curY0 + (curY1 - curY0) / 2;
        // The pan follows the smaller common movement of the two fingers on each axis.
        float dx = smallerMove(curX0 - firstDownPoint.x, curX1 - secondDownPoint.x);
        float dy = smallerMove(curY0 - firstDownPoint.y, curY1 - secondDownPoint.y);
        float scale = GeometryUtils.calculateScale(firstDownPoint.x, firstDownPoint.y,
                secondDownPoint.x, secondDownPoint.y, curX0, curY0, curX1, curY1);
        float oldScale = MatrixUtils.getScale(userMatrix);
        // Example: oldScale 2 and gesture scale 3 give 6. With a maximum of 4, newScale becomes 4
        // and the applied step becomes 4 / 2 = 2.
        float newScale = oldScale * scale;
        // Clamp the total scale to the configured range
        if (newScale > configure.getMaxScale()) {
            newScale = configure.getMaxScale();
            scale = newScale / oldScale;
        } else if (newScale < configure.getMinScale()) {
            newScale = configure.getMinScale();
            scale = newScale / oldScale;
        }
        // The down points move to the current positions, so each move applies only the change
        // since the previous event.
        firstDownPoint.set(curX0, curY0);
        secondDownPoint.set(curX1, curY1);
        userMatrix.postTranslate(dx, dy);
        userMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        updateImageRect();
        invalidate();
    }

    // Fingers moving in opposite directions on an axis do not pan along it.
    private static float smallerMove(float a, float b) {
        if (a * b <= 0) {
            return 0;
        }
        // Example: a = 10, b = 4 returns 4, and a = 10, b = -3 returns 0.
        return Math.abs(a) < Math.abs(b) ? a : b;
    }

    /**
     * imageRect is the bitmap bounds in view pixels after both matrices. It drives the bounds
     * animation and clips strokes in onDraw.
     */
    private void updateImageRect() {
        if (sourceBitmap == null) {
            return;
        }
        imageRect.set(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        drawMatrix.mapRect(imageRect);
    }

    // Fits the bitmap inside the view, centered along the shorter side
    private void fitImageToView() {
        if (sourceBitmap == null) {
            return;
        }
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        float scaleFactor;
        float xOffset;
        float yOffset;
        float bitmapWidthHeightRatio = (float) bitmapWidth / bitmapHeight;
        float viewWidthHeightRatio = (float) viewWidth / viewHeight;
        baseMatrix.reset();
        // Example: a 2000x1000 bitmap (ratio 2) in a 1000x1000 view (ratio 1) gives scale 0.5 and
        // yOffset = (1000 - 500) / 2 = 250, so the image spans y 250 to 750.
        if (bitmapWidthHeightRatio >= viewWidthHeightRatio) {
            scaleFactor = (float) viewWidth / bitmapWidth;
            yOffset = (viewHeight - viewWidth / bitmapWidthHeightRatio) / 2;
            baseMatrix.postScale(scaleFactor, scaleFactor);
            baseMatrix.postTranslate(0, yOffset);
        } else {
            scaleFactor = (float) viewHeight / bitmapHeight;
            xOffset = (viewWidth - viewHeight * bitmapWidthHeightRatio) / 2;
            baseMatrix.postScale(scaleFactor, scaleFactor);
            baseMatrix.postTranslate(xOffset, 0);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        updateImageRect();
    }

    private void syncPenScale() {
        if (pen == null) {
            return;
        }
        // Divides by the zoom so the stroke keeps its on-screen width. Example: size 40 at zoom 2
        // becomes 20 in pen space.
        pen.setPenSize(configure.getPenSize() / MatrixUtils.getScale(userMatrix));
        pen.setHardness(configure.getHardness());
    }

    private void startAnimation(PropertyValuesHolder pvhScale, PropertyValuesHolder pvhX, PropertyValuesHolder pvhY) {
        // A running animation is cancelled so two animations never fight over userMatrix.
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        List<PropertyValuesHolder> paramList = new ArrayList<>();
        if (pvhScale != null) {
            paramList.add(pvhScale);
        }
        if (pvhX != null) {
            paramList.add(pvhX);
        }
        if (pvhY != null) {
            paramList.add(pvhY);
        }
        // Happens when animateToBounds finds the image already flush on both axes.
        if (paramList.isEmpty()) {
            LogUtil.debug("CutoutView", "startAnimation:  no animation");
            return;
        }
        animator.setValues(paramList.toArray(new PropertyValuesHolder[0]));
        animator.start();
    }

    public Bitmap getResultBitmap() {
        if (editedBitmap != null) {
            return editedBitmap;
        }
        return sourceBitmap;
    }

    public CutoutConfigure getConfigure() {
        return configure;
    }

    public CutoutPen getPen() {
        return pen;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Animated values are absolute targets, so each one becomes a delta against the current
        // matrix. Scale is applied first, and then translation is read back because scaling around
        // the pivot has moved it.
        Object objectScale = animation.getAnimatedValue("scale");
        if (objectScale != null) {
            float newScale = (float) objectScale;
            float oldScale = MatrixUtils.getScale(userMatrix);
            userMatrix.postScale(newScale / oldScale, newScale / oldScale, pivotPoint.x, pivotPoint.y);
        }
        float oldTx = MatrixUtils.getTranslateX(userMatrix);
        float oldTy = MatrixUtils.getTranslateY(userMatrix);
        Object objectX = animation.getAnimatedValue("translateX");
        float dx = objectX != null ? ((float) objectX - oldTx) : 0;
        Object objectY = animation.getAnimatedValue("translateY");
        float dy = objectY != null ? ((float) objectY - oldTy) : 0;
        if (dx != 0 || dy != 0) {
            userMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(userMatrix);
        updateImageRect();
        // postInvalidate works from any thread.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (sourceBitmap == null) {
            return;
        }
        int layerId;
        // Mirrors renderResult, but in view coordinates. The pen uses userMatrix because its
        // points are already in base space.
        if (pen instanceof BrushPen) {
            layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.drawBitmap(editedBitmap == null ? sourceBitmap : editedBitmap, drawMatrix, bitmapPaint);
            canvas.save();
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
        } else {
            if (editedBitmap != null) {
                canvas.drawBitmap(editedBitmap, drawMatrix, bitmapPaint);
            } else {
                canvas.drawBitmap(sourceBitmap, drawMatrix, bitmapPaint);
            }
            layerId = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            canvas.save();
            // Confines the mask stroke to the image so it cannot show outside the picture.
            canvas.clipRect(imageRect);
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
            canvas.drawBitmap(sourceBitmap, drawMatrix, maskPaint);
        }
        canvas.restoreToCount(layerId);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // The fit depends on the view size, so it is rebuilt on every size change.
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return false;
        }
        int action = event.getActionMasked();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The stroke starts on first contact, but penPending stays false until a move.
                pointerCount = 1;
                firstDownPoint.x = event.getX(0);
                firstDownPoint.y = event.getY(0);
                penPending = false;
                twoFingerActive = false;
                onPenDown(event);
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                firstDownPoint.x = event.getX(0);
                firstDownPoint.y = event.getY(0);
                secondDownPoint.x = event.getX(1);
                secondDownPoint.y = event.getY(1);
                // A second finger commits the stroke drawn so far, then switches the gesture to
                // zoom.
                if (penPending) {
                    penPending = false;
                    onPenUp(event);
                }
                twoFingerActive = true;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                // Scaling ends once fewer than two fingers remain.
                if (twoFingerActive && pointerCount <= 1) {
                    onScaleEnd();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (pointerCount >= 2 && twoFingerActive) {
                    onZoomMove(event);
                } else if (!twoFingerActive) {
                    penPending = true;
                    onPenMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (penPending) {
                    onPenUp(event);
                }
        }
        return true;
    }

    /**
     * null goes back to the original, which matches undo returning null. Otherwise the snapshot is
     * loaded into a reused buffer at source size, so sourceBitmap must already be set.
     */
    public void setCacheFilePath(String path) {
        if (path == null) {
            editedBitmap = null;
        } else {
            if (editedBitmap == null) {
                editedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            BitmapFiles.load(editedBitmap, path);
        }
        invalidate();
    }

    /**
     * Clears any zoom and refits. If the view is not yet laid out, onSizeChanged refits later.
     */
    public void setOriginalBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        userMatrix.reset();
        fitImageToView();
        invalidate();
    }

    public void setPen(CutoutPen pen) {
        this.pen = pen;
    }

    /**
     * On the first call, editedBitmap becomes the segment, scaled uniformly by the width ratio
     * (e.g. source 2000 wide over segment 500 gives 4). Later calls keep the current edit only
     * where the segment also has alpha, using SRC_IN.
     */
    public void setSegmentBitmap(Bitmap segmentBitmap) {
        this.segmentBitmap = segmentBitmap;
        if (editedBitmap == null) {
            editedBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(editedBitmap);
            Matrix matrix = new Matrix();
            float scale = (float) editedBitmap.getWidth() / segmentBitmap.getWidth();
            matrix.setScale(scale, scale);
            canvas.drawBitmap(segmentBitmap, matrix, null);
        } else {
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(editedBitmap, 0, 0, null);

            Matrix matrix = new Matrix();
            float scale = (float) bitmap.getWidth() / segmentBitmap.getWidth();
            matrix.setScale(scale, scale);

            Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            canvas.drawBitmap(segmentBitmap, matrix, maskPaint);
            editedBitmap = bitmap;
        }
        invalidate();
        // Uses the same storage check as onPenUp: with low space no history entry is made and a
        // toast is shown instead.
        if (DialogUtil.getAvailableStorage() <= 50000000L) {
            ToastUtils.show(getContext(), StringIds.storage_not_enough);
        } else {
            CutoutHistory.getInstance().push(editedBitmap);
        }
    }
}
