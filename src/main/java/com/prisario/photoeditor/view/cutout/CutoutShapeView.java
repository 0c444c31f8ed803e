/*
 * Lets the user mark a region of a photo and returns that region with transparency outside it.
 * Touches are mapped to bitmap pixels through the inverse of the fit-to-view matrix, and then
 * either extend drawPath (draw action) or move and scale shapeRect (shape action). getOutline
 * picks whichever outline applies, and both onDraw and getResultBitmap use it. The matrix must be
 * rebuilt whenever the photo or the view size changes, which setOriginalBitmap and onSizeChanged
 * do.
 */
package com.prisario.photoeditor.view.cutout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prisario.photoeditor.view.cutout.shape.ShapeEntity;

/**
 * Cuts a photo out by shape. With action 2 a shape lies over the photo, moved with one finger and
 * sized with two; with action 1 the finger draws the outline freely. The result is the photo
 * inside the outline, cropped to the outline's bounds, transparent outside it. Shape and outline
 * are kept in bitmap pixels, so the result does not depend on the view's size.
 */
public class CutoutShapeView extends View {
    /** Action 1: the outline is drawn with the finger. */
    public static final int ACTION_DRAW = 1;
    /** Action 2: the outline is the chosen shape. */
    public static final int ACTION_SHAPE = 2;
    /** Side of a new shape, as a part of the photo's shorter side. */
    private static final float SHAPE_SIZE = 0.6f;
    /** Smallest shape side, in bitmap pixels. */
    private static final float MIN_SHAPE = 20f;

    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint dimPaint = new Paint();
    private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint outlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    /**
     * Shape bounds in bitmap pixels; the shape entity turns them into a path on each request.
     */
    private final RectF shapeRect = new RectF();
    private final Path drawPath = new Path();
    /**
     * Buffer reused by toBitmap; it holds the last touch mapped into bitmap pixels.
     */
    private final float[] point = new float[2];

    private Bitmap sourceBitmap;
    private ShapeEntity shapeEntity;
    private int action = ACTION_SHAPE;
    /**
     * Stays true until a move adds a line, so a bare tap never counts as an outline.
     */
    private boolean pathEmpty = true;
    private float lastX, lastY;
    /**
     * Distance between the first two fingers at the previous scale step; 0 or less means it has
     * not been measured yet.
     */
    private float lastSpan;
    private OnCutoutShapeChangeListener listener;

    public CutoutShapeView(Context context) {
        this(context, null);
    }

    public CutoutShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        dimPaint.setColor(0x99000000);
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
        outlinePaint.setColor(0xFFFFFFFF);
    }

    public void setOnCutoutShapeChangeListener(OnCutoutShapeChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A new photo puts the shape back in its middle and drops a drawn outline.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
        drawPath.reset();
        pathEmpty = true;
        resetShapeRect();
        // The matrix depends on the bitmap size as well as the view size, so it is rebuilt here
        // too.
        updateMatrix();
        invalidate();
    }

    public void setShapeEntity(ShapeEntity shapeEntity) {
        this.shapeEntity = shapeEntity;
        invalidate();
    }

    public ShapeEntity getShapeEntity() {
        return shapeEntity;
    }

    /**
     * Switching to drawing starts from an empty outline.
     */
    public void setAction(int action) {
        this.action = action;
        if (action == ACTION_DRAW) {
            drawPath.reset();
            pathEmpty = true;
        }
        invalidate();
    }

    public int getAction() {
        return action;
    }

    /**
     * The outline in bitmap pixels, or null when there is none yet (nothing drawn, or no shape).
     */
    Path getOutline() {
        if (action == ACTION_DRAW) {
            return pathEmpty ? null : drawPath;
        }
        return shapeEntity == null ? null : shapeEntity.getPath(shapeRect);
    }

    /**
     * The photo inside the outline, cropped to the outline's bounds within the photo; the whole
     * photo while there is no outline.
     */
    public Bitmap getResultBitmap() {
        Path outline = getOutline();
        if (sourceBitmap == null || outline == null) {
            // Without an outline the source bitmap itself is returned, not a new one.
            return sourceBitmap;
        }
        RectF bounds = new RectF();
        outline.computeBounds(bounds, true);
        // Bounds are cut down to the photo; an outline lying wholly off the photo returns the
        // whole photo.
        if (!bounds.intersect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight())) {
            return sourceBitmap;
        }
        int left = Math.round(bounds.left);
        int top = Math.round(bounds.top);
        // Example: bounds from 10.4 to 50.6 give left 10 and right 51, so width 41. A width or
        // height is never less than 1.
        int width = Math.max(1, Math.round(bounds.right) - left);
        int height = Math.max(1, Math.round(bounds.bottom) - top);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Shifts drawing so the top-left of the outline's bounds lands at the result's origin.
        canvas.translate(-left, -top);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The path lays down coverage, and SRC_IN then keeps photo pixels only where that coverage
        // is, with its anti-aliased edge.
        canvas.drawPath(outline, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
        return result;
    }

    private void resetShapeRect() {
        if (sourceBitmap == null) {
            shapeRect.setEmpty();
            return;
        }
        float w = sourceBitmap.getWidth();
        float h = sourceBitmap.getHeight();
        float side = Math.min(w, h) * SHAPE_SIZE;
        // Example: a 1000x600 photo gives side 360 and the rect (320, 120, 680, 480).
        shapeRect.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
    }

    /** Fits the photo in the view, centred. */
    private void updateMatrix() {
        matrix.reset();
        if (sourceBitmap != null && getWidth() > 0 && getHeight() > 0) {
            // CENTER scales uniformly to fit the photo inside the view and centres it.
            matrix.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        // With no photo or a zero size the matrix stays identity, so the inverse is identity too.
        matrix.invert(inverse);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap == null) {
            return;
        }
        canvas.drawBitmap(sourceBitmap, matrix, bitmapPaint);
        Path outline = getOutline();
        if (outline == null) {
            return;
        }
        Path viewOutline = new Path();
        outline.transform(matrix, viewOutline);
        RectF image = new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        matrix.mapRect(image);
        // Outside the outline the photo is dimmed; the outline itself is cleared out of the dimming.
        int layer = canvas.saveLayer(image, null);
        canvas.drawRect(image, dimPaint);
        canvas.drawPath(viewOutline, clearPaint);
        canvas.restoreToCount(layer);
        canvas.drawPath(viewOutline, outlinePaint);
    }

    private void toBitmap(float x, float y) {
        point[0] = x;
        point[1] = y;
        inverse.mapPoints(point);
    }

    private static float span(MotionEvent event) {
        float dx = event.getX(0) - event.getX(1);
        float dy = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (sourceBitmap == null) {
            return false;
        }
        // The primary pointer is mapped first, and every case below reads point.
        toBitmap(event.getX(), event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (action == ACTION_DRAW) {
                    drawPath.reset();
                    drawPath.moveTo(point[0], point[1]);
                    // A new stroke starts empty; a tap with no move leaves no outline.
                    pathEmpty = true;
                }
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The starting span is taken only when the second finger lands, not when a third
                // one does.
                if (action == ACTION_SHAPE && event.getPointerCount() == 2) {
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (action == ACTION_DRAW) {
                    drawPath.lineTo(point[0], point[1]);
                    pathEmpty = false;
                } else if (event.getPointerCount() >= 2) {
                    scaleShape(event);
                } else {
                    moveShape(point[0] - lastX, point[1] - lastY);
                }
                lastX = point[0];
                lastY = point[1];
                invalidate();
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The finger left on the photo goes on moving the shape from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                toBitmap(event.getX(remaining), event.getY(remaining));
                lastX = point[0];
                lastY = point[1];
                break;
            case MotionEvent.ACTION_UP:
                if (action == ACTION_DRAW) {
                    if (!pathEmpty) {
                        drawPath.close();
                        changed();
                    }
                } else {
                    // In shape mode every finished gesture counts as a change, even a tap.
                    changed();
                }
                invalidate();
                break;
        }
        return true;
    }

    /** Moves the shape, keeping its centre on the photo. */
    private void moveShape(float dx, float dy) {
        // Example: on a photo 800 wide, a centre at 790 moved by 30 is clamped to 800 and shifts
        // by only 10. Half of the shape may hang off the photo.
        float cx = Math.max(0, Math.min(sourceBitmap.getWidth(), shapeRect.centerX() + dx));
        float cy = Math.max(0, Math.min(sourceBitmap.getHeight(), shapeRect.centerY() + dy));
        shapeRect.offset(cx - shapeRect.centerX(), cy - shapeRect.centerY());
    }

    /** Sizes the shape about its centre by how far the two fingers moved apart. */
    private void scaleShape(MotionEvent event) {
        float span = span(event);
        // The first step without a measured span only records it.
        if (lastSpan <= 0) {
            lastSpan = span;
            return;
        }
        float scale = span / lastSpan;
        lastSpan = span;
        // The width is scaled with a floor of MIN_SHAPE, and the height keeps the rect's aspect.
        // Example: 200x100 spread by 1.5 becomes 300x150; shrunk by 0.05 it becomes 20x10.
        float half = Math.max(MIN_SHAPE, shapeRect.width() * scale) / 2;
        float halfHeight = half * shapeRect.height() / shapeRect.width();
        float cx = shapeRect.centerX();
        float cy = shapeRect.centerY();
        shapeRect.set(cx - half, cy - halfHeight, cx + half, cy + halfHeight);
    }

    private void changed() {
        if (listener != null) {
            listener.enableSave();
        }
    }

    public interface OnCutoutShapeChangeListener {
        /** The outline changed, so there is a new cut to save. */
        void enableSave();
    }
}
