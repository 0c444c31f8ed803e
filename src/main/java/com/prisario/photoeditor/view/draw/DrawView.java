/*
 * Shows a photo with an editable stroke layer and lets the user draw with the current DrawPen or
 * pinch to zoom and pan. Three matrices map coordinates: baseMatrix fits the bitmap into the view,
 * userMatrix holds the pinch zoom and pan, and displayMatrix is base followed by user. Pen input
 * is mapped through the inverse of userMatrix and drawn live; on lift it is rendered through the
 * inverse of baseMatrix into cacheBitmap at the photo's pixel size and saved to DrawHistory.
 * setCacheFilePath loads a history state back into that layer, and exportBitmap merges it with the
 * photo.
 */
package com.prisario.photoeditor.view.draw;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.utils.GeometryUtils;
import com.prisario.photoeditor.utils.MatrixUtils;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.ColorPen;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.draw.pen.FreehandPen;
import com.lb.library.LogUtil;
import com.lb.library.ToastUtils;

import app.res.StringIds;

import java.util.ArrayList;
import java.util.List;

public class DrawView extends View implements ValueAnimator.AnimatorUpdateListener {
    /**
     * Set on every canvas in onDraw so scaled bitmaps are drawn with anti-aliasing and bitmap
     * filtering.
     */
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DrawPen pen;
    private Bitmap originalBitmap;
    /**
     * Stroke layer with the same width and height as originalBitmap; null means no strokes yet.
     */
    private Bitmap cacheBitmap;

    private DrawConfig drawConfig = new DrawConfig();
    private int viewWidth, viewHeight;
    private Matrix baseMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    /**
     * Must be rebuilt from baseMatrix and userMatrix after either changes, as onPinchZoom,
     * onAnimationUpdate and fitImageToView do.
     */
    private Matrix displayMatrix = new Matrix();
    /**
     * The bitmap's rectangle in view coordinates under displayMatrix; it clips live strokes and
     * decides how the settle animation pans.
     */
    private RectF imageBounds = new RectF();
    private Matrix downMatrix = new Matrix();
    private ValueAnimator animator;
    private Paint paint;

    private int pointerCount;
    private PointF firstPoint = new PointF();
    private PointF secondPoint = new PointF();
    /**
     * Midpoint of the two fingers during a pinch, reused by onAnimationUpdate as the scale centre;
     * animateResetScale moves it to the origin.
     */
    private PointF pivotPoint = new PointF();
    private float[] touchPoint = new float[2];

    /**
     * Set once a second finger touches during the gesture; single-finger moves stop drawing from
     * then on.
     */
    private boolean multiTouchActive;
    /**
     * True once the stroke has moved, meaning it must be committed on lift or when a second finger
     * arrives.
     */
    private boolean drawPending;

    public DrawView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        // Its values are replaced on each start in startAnimation; each frame is applied in
        // onAnimationUpdate.
        animator = ValueAnimator.ofFloat();
        animator.setDuration(150);
        animator.addUpdateListener(this);
        pen = new FreehandPen(context);
    }

    /**
     * Zoomed in, the image is only slid so it covers or centres in the view; at or below 1 it
     * animates back to the unzoomed fit.
     */
    private void settleZoom() {
        float scale = MatrixUtils.getScale(userMatrix);
        if (scale > 1.0f) {
            animateToBounds();
        } else {
            animateResetScale(scale);
        }
        invalidate();
    }

    private void onPinchZoom(MotionEvent event) {
        float currentX1 = event.getX(0);
        float currentY1 = event.getY(0);
        float currentX2 = event.getX(1);
        float currentY2 = event.getY(1);
        pivotPoint.x = currentX1 + (currentX2 - currentX1) / 2f;
        pivotPoint.y = currentY1 + (currentY2 - currentY1) / 2f;
        // Per axis, the pan takes the smaller move of the two fingers, or none when they move
        // opposite ways. E.g. +10 and +30 give 10, while -20 and +20 give 0.
        float dx = smallerMove(currentX1 - firstPoint.x, currentX2 - secondPoint.x);
        float dy = smallerMove(currentY1 - firstPoint.y, currentY2 - secondPoint.y);
        float scale = GeometryUtils.calculateScale(firstPoint.x, firstPoint.y,
                secondPoint.x, secondPoint.y, currentX1, currentY1, currentX2, currentY2);
        float currentScale = MatrixUtils.getScale(userMatrix);
        // Keeps the resulting zoom in the configured range, e.g. current 3, step 2 and max 4 give
        // a step of 4/3, landing exactly on 4.
        if (currentScale * scale > drawConfig.getMaxScale()) {
            scale = drawConfig.getMaxScale() / currentScale;
        } else if (currentScale * scale < drawConfig.getMinScale()) {
            scale = drawConfig.getMinScale() / currentScale;
        }
        // Stored so the next move measures pan and scale from this event rather than from the
        // start of the gesture.
        firstPoint.x = currentX1;
        firstPoint.y = currentY1;
        secondPoint.x = currentX2;
        secondPoint.y = currentY2;
        // The pan is applied first, then the scale about the current finger midpoint.
        userMatrix.postTranslate(dx, dy);
        userMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        updateImageBounds();
        invalidate();
    }

    // Fingers moving in opposite directions on an axis do not pan along it.
    private static float smallerMove(float a, float b) {
        if (a * b <= 0) {
            return 0;
        }
        return Math.abs(a) < Math.abs(b) ? a : b;
    }

    private void onPenMove(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        // Mapped with downMatrix, the inverse of userMatrix taken at ACTION_DOWN, so the whole stroke uses
        // one mapping even if the zoom changes.
        MatrixUtils.mapPoints(downMatrix, touchPoint);
        pen.touchMove(touchPoint[0], touchPoint[1]);
        invalidate();
    }

    /**
     * Ends the stroke, burns it into cacheBitmap, clears the pen's live path, then records a
     * history state.
     */
    private void onPenUp(MotionEvent event) {
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        MatrixUtils.mapPoints(downMatrix, touchPoint);
        pen.touchUp(touchPoint[0], touchPoint[1]);
        cacheBitmap = renderPenLayer();
        pen.reset();
        invalidate();
        // the stroke is only written to the history while enough free space is left
        if (DialogUtil.getAvailableStorage() <= 5 * 10_000_000) {
            ToastUtils.show(getContext(), StringIds.storage_not_enough);
        } else {
            DrawHistory.getInstance().saveState(cacheBitmap);
        }
    }

    /**
     * Captures the inverse of userMatrix once for the whole stroke and pushes the current colour,
     * width and opacity into the pen before it starts.
     */
    private void onTouchDown(MotionEvent event) {
        MatrixUtils.invert(userMatrix, downMatrix);
        touchPoint[0] = event.getX();
        touchPoint[1] = event.getY();
        MatrixUtils.mapPoints(downMatrix, touchPoint);
        applyPenConfig();
        pen.touchDown(touchPoint[0], touchPoint[1]);
        invalidate();
    }

    /**
     * A running settle animation is cancelled first; if every holder is null the view is already
     * in place and nothing starts.
     */
    private void startAnimation(PropertyValuesHolder scale, PropertyValuesHolder translateX, PropertyValuesHolder translateY) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
        List<PropertyValuesHolder> list = new ArrayList<>();
        if (scale != null) {
            list.add(scale);
        }
        if (translateX != null) {
            list.add(translateX);
        }
        if (translateY != null) {
            list.add(translateY);
        }
        if (list.isEmpty()) {
            LogUtil.debug("DrawView", "startAnimation:  no animation");
            return;
        }
        animator.setValues(list.toArray(new PropertyValuesHolder[0]));
        animator.start();
    }

    /**
     * Merges photo and stroke layer at the photo's own resolution, whatever the zoom; both bitmaps
     * are drawn at the origin because they share a size.
     */
    public Bitmap exportBitmap() {
        if (originalBitmap == null) return null;
        Bitmap exportBitmap = Bitmap.createBitmap(
                originalBitmap.getWidth(),
                originalBitmap.getHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(exportBitmap);
        canvas.drawBitmap(originalBitmap, 0, 0, paint);
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        }
        return exportBitmap;
    }

    public DrawPen getPen() {
        return pen;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // Animated values are absolute targets: the scale becomes a factor relative to the current
        // zoom, e.g. target 1.5 at current 2 gives 0.75, and the translations become deltas from
        // the current offset.
        Object scaleVal = animation.getAnimatedValue("scale");
        if (scaleVal != null) {
            float currentScale = MatrixUtils.getScale(userMatrix);
            float scale = (float) scaleVal / currentScale;
            userMatrix.postScale(scale, scale, pivotPoint.x, pivotPoint.y);
        }
        // Read after scaling, because scaling about pivotPoint also moves the translation.
        float originalTx = MatrixUtils.getTranslateX(userMatrix);
        float originalTy = MatrixUtils.getTranslateY(userMatrix);
        Object newTxObj = animation.getAnimatedValue("translateX");
        float txDelta = newTxObj != null ? (float) newTxObj - originalTx : 0;
        Object newTyObj = animation.getAnimatedValue("translateY");
        float tyDelta = newTyObj != null ? (float) newTyObj - originalTy : 0;
        if (txDelta != 0 || tyDelta != 0) {
            userMatrix.postTranslate(txDelta, tyDelta);
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        updateImageBounds();
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (originalBitmap == null) return;
        // For a DefaultDrawPen the stroke layer and live pen go into an offscreen layer that is
        // composited over the photo at restoreToCount, so the pen's paint acts on the strokes
        // only; this branch is not clipped.
        if (pen instanceof DefaultDrawPen) {
            canvas.drawBitmap(originalBitmap, displayMatrix, paint);
            int saveCount = canvas.saveLayer(0, 0, getWidth(), getHeight(), null, Canvas.ALL_SAVE_FLAG);
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, displayMatrix, paint);
            }
            canvas.save();
            // Pen coordinates were mapped through the inverse of userMatrix, so userMatrix is
            // reapplied to draw them on screen.
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
            canvas.restoreToCount(saveCount);
        } else {
            canvas.drawBitmap(originalBitmap, displayMatrix, paint);
            if (cacheBitmap != null) {
                canvas.drawBitmap(cacheBitmap, displayMatrix, paint);
            }
            canvas.save();
            canvas.clipRect(imageBounds);
            canvas.concat(userMatrix);
            pen.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // Refit here because the view size is zero until layout, so a fit made earlier is not
        // final.
        fitImageToView();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false here also declines the remaining events of the gesture.
        if (originalBitmap == null) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pointerCount = 1;
                firstPoint.x = event.getX(0);
                firstPoint.y = event.getY(0);
                drawPending = false;
                multiTouchActive = false;
                onTouchDown(event);
                break;
            // A second finger commits a stroke that has already moved and turns the rest of the
            // gesture into a pinch.
            case MotionEvent.ACTION_POINTER_DOWN:
                pointerCount++;
                firstPoint.x = event.getX(0);
                firstPoint.y = event.getY(0);
                secondPoint.x = event.getX(1);
                secondPoint.y = event.getY(1);
                if (drawPending) {
                    drawPending = false;
                    onPenUp(event);
                }
                multiTouchActive = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // After multi-touch, a single remaining finger does nothing until the gesture
                // ends.
                if (pointerCount >= 2 && multiTouchActive) {
                    onPinchZoom(event);
                } else if (!multiTouchActive) {
                    drawPending = true;
                    onPenMove(event);
                }
                break;
            // Only a stroke that has moved is committed; without a move onPenUp is not called.
            case MotionEvent.ACTION_UP:
                pointerCount = 0;
                if (drawPending) {
                    onPenUp(event);
                }
                break;
            // Once fewer than two fingers remain after a pinch, the zoom is settled.
            case MotionEvent.ACTION_POINTER_UP:
                pointerCount--;
                if (multiTouchActive && pointerCount <= 1) {
                    settleZoom();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private void updateImageBounds() {
        if (originalBitmap == null) return;
        imageBounds.set(0, 0, originalBitmap.getWidth(), originalBitmap.getHeight());
        displayMatrix.mapRect(imageBounds);
    }

    private void fitImageToView() {
        if (originalBitmap == null) return;
        float imageWidth = originalBitmap.getWidth();
        float imageHeight = originalBitmap.getHeight();
        float imageAspect = imageWidth / imageHeight;
        float viewAspect = (float) viewWidth / viewHeight;
        baseMatrix.reset();
        // When the image is relatively wider, the width is fitted and the image centred
        // vertically, e.g. 2000x1000 in a 1000x2000 view gives scale 0.5 and dy (2000 - 500) / 2 =
        // 750.
        if (imageAspect >= viewAspect) {
            float fitScale = viewWidth / imageWidth;
            float dy = (viewHeight - viewWidth / imageAspect) / 2f;
            baseMatrix.postScale(fitScale, fitScale);
            baseMatrix.postTranslate(0, dy);
        } else {
            float fitScale = viewHeight / imageHeight;
            float dx = (viewWidth - viewHeight * imageAspect) / 2f;
            baseMatrix.postScale(fitScale, fitScale);
            baseMatrix.postTranslate(dx, 0);
        }
        displayMatrix.set(baseMatrix);
        displayMatrix.postConcat(userMatrix);
        updateImageBounds();
    }

    private void applyPenConfig() {
        if (pen == null) return;
        if (pen instanceof ColorPen) {
            ((ColorPen) pen).setColor(drawConfig.getColor());
        }
        // Pen width is divided by the zoom so strokes keep the same on-screen width, e.g. width 20
        // at zoom 2 becomes 10 in unzoomed coordinates; BrushPen keeps its configured width.
        float scale = pen instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth() / MatrixUtils.getScale(userMatrix);
        pen.setWidth(scale);
        // Converts the percent opacity to the 0 to 255 alpha range, 100 giving 255.
        pen.setAlpha(255 * drawConfig.getPenOpacity() / 100);
    }

    /**
     * Takes a path returned by DrawHistory undo or redo; null removes all strokes. A new layer is
     * sized from originalBitmap, so that must be set first.
     */
    public void setCacheFilePath(String path) {
        if (path == null) {
            cacheBitmap = null;
        } else {
            if (cacheBitmap == null) {
                cacheBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            }
            BitmapFiles.load(cacheBitmap, path);
        }
        invalidate();
    }

    private void animateToBounds() {
        float translateX = MatrixUtils.getTranslateX(userMatrix);
        float translateY = MatrixUtils.getTranslateY(userMatrix);
        float boundsWidth = imageBounds.width();
        float boundsHeight = imageBounds.height();
        PropertyValuesHolder propertyTx = null;
        // If the image is wider than the view, an edge gap is closed by moving that edge to the
        // view edge; otherwise it is centred, e.g. view 1000, width 800 and left 50 shift by +50
        // to left 100.
        if (boundsWidth > viewWidth) {
            if (imageBounds.right < viewWidth) {
                propertyTx = PropertyValuesHolder.ofFloat("translateX", translateX, viewWidth - imageBounds.right + translateX);
            } else if (imageBounds.left > 0) {
                propertyTx = PropertyValuesHolder.ofFloat("translateX", translateX, translateX - imageBounds.left);
            }
        } else {
            propertyTx = PropertyValuesHolder.ofFloat("translateX", translateX, translateX - (imageBounds.left - (viewWidth - boundsWidth) / 2f));
        }
        PropertyValuesHolder propertyTy = null;
        // The same rules apply vertically, with the top gap checked before the bottom.
        if (boundsHeight > viewHeight) {
            if (imageBounds.top > 0) {
                propertyTy = PropertyValuesHolder.ofFloat("translateY", translateY, translateY - imageBounds.top);
            } else if (imageBounds.bottom < viewHeight) {
                propertyTy = PropertyValuesHolder.ofFloat("translateY", translateY, viewHeight - imageBounds.bottom + translateY);
            }
        } else {
            propertyTy = PropertyValuesHolder.ofFloat("translateY", translateY, translateY - (imageBounds.top - (viewHeight - boundsHeight) / 2f));
        }
        startAnimation(null, propertyTx, propertyTy);
    }

    /**
     * Animates userMatrix back to identity, scale 1 about the origin and zero offsets, leaving
     * just the baseMatrix fit.
     */
    private void animateResetScale(float currentScale) {
        float translateX = MatrixUtils.getTranslateX(userMatrix);
        float translateY = MatrixUtils.getTranslateY(userMatrix);
        PropertyValuesHolder scale = PropertyValuesHolder.ofFloat("scale", currentScale, 1);
        PropertyValuesHolder x = PropertyValuesHolder.ofFloat("translateX", translateX, 0);
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translateY", translateY, 0);
        pivotPoint.x = 0;
        pivotPoint.y = 0;
        startAnimation(scale, x, y);
    }

    /**
     * Pen coordinates are unzoomed view coordinates, so the inverse of baseMatrix alone reaches
     * bitmap pixels; the stroke is added to the existing layer, and that same bitmap is returned.
     */
    private Bitmap renderPenLayer() {
        Matrix penMatrix = new Matrix();
        MatrixUtils.invert(baseMatrix, penMatrix);
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(cacheBitmap);
        canvas.save();
        canvas.concat(penMatrix);
        pen.draw(canvas);
        canvas.restore();
        return cacheBitmap;
    }

    /**
     * Read at each touch down through applyPenConfig and on each pinch step for the zoom limits.
     */
    public void setDrawConfigure(DrawConfig config) {
        this.drawConfig = config;
    }

    /**
     * Resets any zoom and refits; cacheBitmap is left as it is.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        userMatrix.reset();
        fitImageToView();
        invalidate();
    }

    /**
     * Takes effect from the next stroke; no redraw is requested.
     */
    public void setPen(DrawPen pen) {
        this.pen = pen;
    }
}
