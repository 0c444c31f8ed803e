/*
 * Draws a draggable crop frame over a dimmed backdrop and reports the chosen region as the
 * fraction trimmed from each side of the view. The region lives in four static corner points that
 * every instance shares. onMeasure resets them to a centered square when they fall outside the
 * view, and updateRects derives eight mask rectangles from them. A press picks a handle from a 3x3
 * grid over the region. Each move then passes its step through clampDelta, which keeps the region
 * inside the view and at least minSize on the sides it changes, and moveRegion shifts the affected
 * corners, rebuilds the masks and redraws.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class RegionView extends View {
    /**
     * The corners are static, so every RegionView shares one region and it outlasts any single
     * view. The -1 start puts topLeftPoint outside the view, which forces onMeasure to lay out a
     * default square on its first pass. The points must stay an axis-aligned rectangle: topLeft
     * and bottomLeft share x, and topLeft and topRight share y. moveRegion keeps this by moving
     * paired points together.
     */
    private static final PointF topLeftPoint = new PointF(-1, -1);

    private static final PointF topRightPoint = new PointF();

    private static final PointF bottomLeftPoint = new PointF();

    private static final PointF bottomRightPoint = new PointF();

    /**
     * Pointer position from the previous event. Each ACTION_MOVE applies only the step since then
     * and then overwrites these.
     */
    private float lastTouchX;
    private float lastTouchY;

    /**
     * Bounds for clamping and for the outer mask edges, taken from the measured size. Both stay 0
     * until the first onMeasure.
     */
    private float viewWidth;
    private float viewHeight;

    /**
     * Handle chosen on ACTION_DOWN. It is null when the press landed outside the region, which
     * makes moveRegion ignore the rest of that gesture.
     */
    private CropHandle activeHandle;
    /**
     * Output buffer of clampDelta, read by moveRegion right after. Index 0 holds the clamped x
     * step and index 1 the clamped y step.
     */
    private final float[] moveDelta = new float[2];

    /**
     * Three mask rectangles lie above the region, one on each side and three below. updateRects
     * recomputes them from the corners.
     */
    private final RectF topLeftRect = new RectF();
    private final RectF topRect = new RectF();
    private final RectF topRightRect = new RectF();
    private final RectF leftRect = new RectF();
    private final RectF rightRect = new RectF();
    private final RectF bottomLeftRect = new RectF();
    private final RectF bottomRect = new RectF();
    private final RectF bottomRightRect = new RectF();

    /**
     * Pixel sizes converted from dp. Field initializers run after View's constructor has returned,
     * so getContext() is already set here.
     */
    private final int minSize = DimenUtils.dp2px(getContext(), 144.0F);
    private final Paint maskPaint = new Paint();
    private final Paint borderPaint;
    private final float lineWidth = DimenUtils.dp2px(getContext(), 1.0F);
    private final float cornerStrokeWidth = DimenUtils.dp2px(getContext(), 4.0F);
    private final float cornerLength = DimenUtils.dp2px(getContext(), 30.0F);

    private OnRegionSizeChangeListener sizeChangeListener;

    public RegionView(Context context, AttributeSet set) {
        this(context, set, 0);
    }

    public RegionView(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        maskPaint.setAntiAlias(true);
        maskPaint.setStyle(Paint.Style.FILL);
        // Half-transparent black, so the area outside the region is dimmed but still visible.
        maskPaint.setColor(0x80000000);
        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.FILL);
        // The frame lines and the thick handle marks in drawFrame share this one paint and its
        // theme color.
        borderPaint.setColor(getResources().getColor(R.color.theme_color));
    }

    // The region is split into a 3x3 grid; the touched cell decides which handle is dragged.
    private void selectHandle(float x, float y) {
        // Stays null when the touch is outside the region, whose edges count as inside.
        CropHandle selectedHandle = null;
        if (x >= topLeftPoint.x && x <= bottomRightPoint.x && y >= topLeftPoint.y && y <= bottomRightPoint.y) {
            // Cell boundaries sit at one and two thirds of the region's size, the same lines
            // drawFrame draws as its grid. For a region spanning x 60 to 960, the columns split at
            // 360 and 660, so a touch at x 500 falls in the middle column.
            float oneThirdWidth = topLeftPoint.x + (bottomRightPoint.x - topLeftPoint.x) / 3;
            float twoThirdWidth = topLeftPoint.x + (bottomRightPoint.x - topLeftPoint.x) * 2 / 3;
            float oneThirdHeight = topLeftPoint.y + (bottomRightPoint.y - topLeftPoint.y) / 3;
            float twoThirdHeight = topLeftPoint.y + (bottomRightPoint.y - topLeftPoint.y) * 2 / 3;
            // The comparisons use <=, so a touch exactly on a grid line goes to the cell above it
            // or to its left.
            if (y <= oneThirdHeight) {
                if (x <= oneThirdWidth) {
                    selectedHandle = CropHandle.TOP_LEFT;
                } else if (x <= twoThirdWidth) {
                    selectedHandle = CropHandle.TOP;
                } else {
                    selectedHandle = CropHandle.TOP_RIGHT;
                }
            } else if (y <= twoThirdHeight) {
                if (x <= oneThirdWidth) {
                    selectedHandle = CropHandle.LEFT;
                } else if (x <= twoThirdWidth) {
                    selectedHandle = CropHandle.CENTER;
                } else {
                    selectedHandle = CropHandle.RIGHT;
                }
            } else {
                if (x <= oneThirdWidth) {
                    selectedHandle = CropHandle.BOTTOM_LEFT;
                } else if (x <= twoThirdWidth) {
                    selectedHandle = CropHandle.BOTTOM;
                } else {
                    selectedHandle = CropHandle.BOTTOM_RIGHT;
                }
            }
        }
        activeHandle = selectedHandle;
    }

    private void drawMasks(Canvas canvas) {
        canvas.drawRect(topLeftRect, maskPaint);
        canvas.drawRect(topRect, maskPaint);
        canvas.drawRect(topRightRect, maskPaint);
        canvas.drawRect(leftRect, maskPaint);
        canvas.drawRect(rightRect, maskPaint);
        canvas.drawRect(bottomLeftRect, maskPaint);
        canvas.drawRect(bottomRect, maskPaint);
        canvas.drawRect(bottomRightRect, maskPaint);
    }

    private void drawFrame(Canvas canvas) {
        // The thin pass comes first. It draws the outer border, inset by half the line width so
        // the stroke lies just inside the region, then two horizontal and two vertical lines at
        // the thirds.
        borderPaint.setStrokeWidth(lineWidth);
        canvas.drawLine(topLeftPoint.x, topLeftPoint.y + lineWidth / 2, topRightPoint.x,
                topRightPoint.y + lineWidth / 2, borderPaint);
        canvas.drawLine(topRightPoint.x - lineWidth / 2, topRightPoint.y, bottomRightPoint.x - lineWidth / 2,
                bottomRightPoint.y, borderPaint);
        canvas.drawLine(bottomRightPoint.x, bottomRightPoint.y - lineWidth / 2, bottomLeftPoint.x,
                bottomLeftPoint.y - lineWidth / 2, borderPaint);
        canvas.drawLine(bottomLeftPoint.x + lineWidth / 2, bottomLeftPoint.y, topLeftPoint.x + lineWidth / 2,
                topLeftPoint.y, borderPaint);
        canvas.drawLine(topLeftPoint.x, topLeftPoint.y + (bottomLeftPoint.y - topLeftPoint.y) / 3, topRightPoint.x,
                topLeftPoint.y + (bottomLeftPoint.y - topLeftPoint.y) / 3, borderPaint);
        canvas.drawLine(topLeftPoint.x, topLeftPoint.y + (bottomLeftPoint.y - topLeftPoint.y) * 2 / 3, topRightPoint.x,
                topLeftPoint.y + (bottomLeftPoint.y - topLeftPoint.y) * 2 / 3, borderPaint);
        canvas.drawLine(topLeftPoint.x + (topRightPoint.x - topLeftPoint.x) / 3, topLeftPoint.y, topLeftPoint.x
                + (topRightPoint.x - topLeftPoint.x) / 3, bottomLeftPoint.y, borderPaint);
        canvas.drawLine(topLeftPoint.x + (topRightPoint.x - topLeftPoint.x) * 2 / 3, topLeftPoint.y, topLeftPoint.x
                + (topRightPoint.x - topLeftPoint.x) * 2 / 3, bottomLeftPoint.y, borderPaint);
        // The paint is shared, so the width must be switched before the thick pass. Each corner
        // gets an L of two cornerLength strokes and each edge midpoint gets a single centered
        // stroke. All of them are inset by half the thick width so they stay inside the region.
        borderPaint.setStrokeWidth(cornerStrokeWidth);
        canvas.drawLine(topLeftPoint.x + cornerStrokeWidth / 2, topLeftPoint.y, topLeftPoint.x + cornerStrokeWidth / 2,
                topLeftPoint.y + cornerLength, borderPaint);
        canvas.drawLine(topLeftPoint.x, topLeftPoint.y + cornerStrokeWidth / 2, topLeftPoint.x + cornerLength,
                topLeftPoint.y + cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine((topLeftPoint.x + topRightPoint.x) / 2 - cornerLength / 2,
                topLeftPoint.y + cornerStrokeWidth / 2, (topLeftPoint.x + topRightPoint.x) / 2 + cornerLength / 2,
                topLeftPoint.y + cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine(topRightPoint.x - cornerLength, topRightPoint.y + cornerStrokeWidth / 2, topRightPoint.x,
                topRightPoint.y + cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine(topRightPoint.x - cornerStrokeWidth / 2, topRightPoint.y,
                topRightPoint.x - cornerStrokeWidth / 2, topRightPoint.y + cornerLength, borderPaint);
        canvas.drawLine(topRightPoint.x - cornerStrokeWidth / 2, (topRightPoint.y + bottomRightPoint.y) / 2
                - cornerLength / 2, topRightPoint.x - cornerStrokeWidth / 2, (topRightPoint.y + bottomRightPoint.y) / 2
                + cornerLength / 2, borderPaint);
        canvas.drawLine(bottomRightPoint.x - cornerStrokeWidth / 2, bottomRightPoint.y - cornerLength,
                bottomRightPoint.x - cornerStrokeWidth / 2, bottomRightPoint.y, borderPaint);
        canvas.drawLine(bottomRightPoint.x, bottomRightPoint.y - cornerStrokeWidth / 2, bottomRightPoint.x
                - cornerLength, bottomRightPoint.y - cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine((bottomLeftPoint.x + bottomRightPoint.x) / 2 + cornerLength / 2, bottomRightPoint.y
                - cornerStrokeWidth / 2, (bottomLeftPoint.x + bottomRightPoint.x) / 2 - cornerLength / 2,
                bottomRightPoint.y - cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine(bottomLeftPoint.x + cornerLength, bottomLeftPoint.y - cornerStrokeWidth / 2, bottomLeftPoint.x,
                bottomLeftPoint.y - cornerStrokeWidth / 2, borderPaint);
        canvas.drawLine(bottomLeftPoint.x + cornerStrokeWidth / 2, bottomLeftPoint.y, bottomLeftPoint.x
                + cornerStrokeWidth / 2, bottomLeftPoint.y - cornerLength, borderPaint);
        canvas.drawLine(bottomLeftPoint.x + cornerStrokeWidth / 2,
                (topLeftPoint.y + bottomLeftPoint.y) / 2 + cornerLength / 2, bottomLeftPoint.x + cornerStrokeWidth / 2,
                (topLeftPoint.y + bottomLeftPoint.y) / 2 - cornerLength / 2, borderPaint);
    }

    // Limits the drag so the region stays inside the view and is never smaller than minSize.
    private void clampDelta(final float dx, final float dy) {
        // Defaults to the raw step. An axis that a handle does not move keeps this value, and
        // moveRegion never reads it.
        moveDelta[0] = dx;
        moveDelta[1] = dy;
        // Requires a non-null activeHandle, which moveRegion checks before calling.
        switch (activeHandle) {
        case TOP_LEFT:
            // A moving left or top edge is stopped at 0 first, and otherwise held so the opposite
            // edge stays minSize away. Example with minSize 432: left at 100, right at 700 and dx
            // 300 would leave a width of 300. The step becomes 700 - 100 - 432 = 168, and the
            // width ends at exactly 432.
            if (topLeftPoint.x + dx < 0) {
                moveDelta[0] = -topLeftPoint.x;
            } else if ((bottomRightPoint.x - (topLeftPoint.x + dx)) < minSize) {
                moveDelta[0] = bottomRightPoint.x - topLeftPoint.x - minSize;
            } else {
                moveDelta[0] = dx;
            }
            if (topLeftPoint.y + dy < 0) {
                moveDelta[1] = -topLeftPoint.y;
            } else if ((bottomRightPoint.y - (topLeftPoint.y + dy)) < minSize) {
                moveDelta[1] = bottomRightPoint.y - topLeftPoint.y - minSize;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case TOP:
            if (topLeftPoint.y + dy < 0) {
                moveDelta[1] = -topLeftPoint.y;
            } else if ((bottomRightPoint.y - (topLeftPoint.y + dy)) < minSize) {
                moveDelta[1] = bottomRightPoint.y - topLeftPoint.y - minSize;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case TOP_RIGHT:
            // A moving right or bottom edge is stopped at the view size, and otherwise kept
            // minSize past the left or top edge. For example, with the right edge at 1000 in a
            // 1080-wide view, a dx of 200 becomes 80.
            if (bottomRightPoint.x + dx > viewWidth) {
                moveDelta[0] = viewWidth - bottomRightPoint.x;
            } else if ((bottomRightPoint.x + dx - topLeftPoint.x) < minSize) {
                moveDelta[0] = topLeftPoint.x + minSize - bottomRightPoint.x;
            } else {
                moveDelta[0] = dx;
            }
            if (topLeftPoint.y + dy < 0) {
                moveDelta[1] = -topLeftPoint.y;
            } else if ((bottomRightPoint.y - (topLeftPoint.y + dy)) < minSize) {
                moveDelta[1] = bottomRightPoint.y - topLeftPoint.y - minSize;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case LEFT:
            if (topLeftPoint.x + dx < 0) {
                moveDelta[0] = -topLeftPoint.x;
            } else if ((bottomRightPoint.x - (topLeftPoint.x + dx)) < minSize) {
                moveDelta[0] = bottomRightPoint.x - topLeftPoint.x - minSize;
            } else {
                moveDelta[0] = dx;
            }
            break;

        // Moving the whole region keeps its size, so only the view bounds are checked. Each axis
        // stops at whichever side it would cross.
        case CENTER:
            if (topLeftPoint.x + dx < 0) {
                moveDelta[0] = -topLeftPoint.x;
            } else if (bottomRightPoint.x + dx > viewWidth) {
                moveDelta[0] = viewWidth - bottomRightPoint.x;
            } else {
                moveDelta[0] = dx;
            }
            if (topLeftPoint.y + dy < 0) {
                moveDelta[1] = -topLeftPoint.y;
            } else if (bottomRightPoint.y + dy > viewHeight) {
                moveDelta[1] = viewHeight - bottomRightPoint.y;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case RIGHT:
            if (bottomRightPoint.x + dx > viewWidth) {
                moveDelta[0] = viewWidth - bottomRightPoint.x;
            } else if ((bottomRightPoint.x + dx - topLeftPoint.x) < minSize) {
                moveDelta[0] = topLeftPoint.x + minSize - bottomRightPoint.x;
            } else {
                moveDelta[0] = dx;
            }
            break;

        case BOTTOM_LEFT:
            if (topLeftPoint.x + dx < 0) {
                moveDelta[0] = -topLeftPoint.x;
            } else if ((bottomRightPoint.x - (topLeftPoint.x + dx)) < minSize) {
                moveDelta[0] = bottomRightPoint.x - topLeftPoint.x - minSize;
            } else {
                moveDelta[0] = dx;
            }
            if (bottomRightPoint.y + dy > viewHeight) {
                moveDelta[1] = viewHeight - bottomRightPoint.y;
            } else if ((bottomRightPoint.y + dy - topLeftPoint.y) < minSize) {
                moveDelta[1] = topLeftPoint.y + minSize - bottomRightPoint.y;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case BOTTOM:
            if (bottomRightPoint.y + dy > viewHeight) {
                moveDelta[1] = viewHeight - bottomRightPoint.y;
            } else if ((bottomRightPoint.y + dy - topLeftPoint.y) < minSize) {
                moveDelta[1] = topLeftPoint.y + minSize - bottomRightPoint.y;
            } else {
                moveDelta[1] = dy;
            }
            break;

        case BOTTOM_RIGHT:
            if (bottomRightPoint.x + dx > viewWidth) {
                moveDelta[0] = viewWidth - bottomRightPoint.x;
            } else if ((bottomRightPoint.x + dx - topLeftPoint.x) < minSize) {
                moveDelta[0] = topLeftPoint.x + minSize - bottomRightPoint.x;
            } else {
                moveDelta[0] = dx;
            }
            if (bottomRightPoint.y + dy > viewHeight) {
                moveDelta[1] = viewHeight - bottomRightPoint.y;
            } else if ((bottomRightPoint.y + dy - topLeftPoint.y) < minSize) {
                moveDelta[1] = topLeftPoint.y + minSize - bottomRightPoint.y;
            } else {
                moveDelta[1] = dy;
            }
            break;
        }
    }

    /**
     * Gets the clamped step, then moves only the corners attached to the handle. Paired
     * coordinates stay equal, so the four points still form a rectangle.
     */
    private void moveRegion(final float dx, final float dy) {
        if (activeHandle == null) {
            return;
        }
        // The listener fires before clamping. It is therefore called on every move while a handle
        // is held, even when the clamped step is zero.
        if (sizeChangeListener != null) {
            sizeChangeListener.onRegionSizeChanged();
        }
        clampDelta(dx, dy);

        switch (activeHandle) {
        // A corner handle moves its own point on both axes. The point that shares its x moves
        // along x, the point that shares its y moves along y, and the diagonal corner stays put.
        case TOP_LEFT:
            topLeftPoint.set(topLeftPoint.x + moveDelta[0], topLeftPoint.y + moveDelta[1]);
            bottomLeftPoint.set(bottomLeftPoint.x + moveDelta[0], bottomLeftPoint.y);
            topRightPoint.set(topRightPoint.x, topRightPoint.y + moveDelta[1]);
            break;

        case TOP:
            topLeftPoint.set(topLeftPoint.x, topLeftPoint.y + moveDelta[1]);
            topRightPoint.set(topRightPoint.x, topRightPoint.y + moveDelta[1]);
            break;

        case TOP_RIGHT:
            topRightPoint.set(topRightPoint.x + moveDelta[0], topRightPoint.y + moveDelta[1]);
            topLeftPoint.set(topLeftPoint.x, topLeftPoint.y + moveDelta[1]);
            bottomRightPoint.set(bottomRightPoint.x + moveDelta[0], bottomRightPoint.y);
            break;

        case LEFT:
            topLeftPoint.set(topLeftPoint.x + moveDelta[0], topLeftPoint.y);
            bottomLeftPoint.set(bottomLeftPoint.x + moveDelta[0], bottomLeftPoint.y);
            break;

        case CENTER:
            topLeftPoint.set(topLeftPoint.x + moveDelta[0], topLeftPoint.y + moveDelta[1]);
            topRightPoint.set(topRightPoint.x + moveDelta[0], topRightPoint.y + moveDelta[1]);
            bottomLeftPoint.set(bottomLeftPoint.x + moveDelta[0], bottomLeftPoint.y + moveDelta[1]);
            bottomRightPoint.set(bottomRightPoint.x + moveDelta[0], bottomRightPoint.y + moveDelta[1]);
            break;

        case RIGHT:
            topRightPoint.set(topRightPoint.x + moveDelta[0], topRightPoint.y);
            bottomRightPoint.set(bottomRightPoint.x + moveDelta[0], bottomRightPoint.y);
            break;

        case BOTTOM_LEFT:
            bottomLeftPoint.set(bottomLeftPoint.x + moveDelta[0], bottomLeftPoint.y + moveDelta[1]);
            topLeftPoint.set(topLeftPoint.x + moveDelta[0], topLeftPoint.y);
            bottomRightPoint.set(bottomRightPoint.x, bottomRightPoint.y + moveDelta[1]);
            break;

        case BOTTOM:
            bottomLeftPoint.set(bottomLeftPoint.x, bottomLeftPoint.y + moveDelta[1]);
            bottomRightPoint.set(bottomRightPoint.x, bottomRightPoint.y + moveDelta[1]);
            break;

        case BOTTOM_RIGHT:
            bottomRightPoint.set(bottomRightPoint.x + moveDelta[0], bottomRightPoint.y + moveDelta[1]);
            bottomLeftPoint.set(bottomLeftPoint.x, bottomLeftPoint.y + moveDelta[1]);
            topRightPoint.set(topRightPoint.x + moveDelta[0], topRightPoint.y);
            break;
        }

        // The masks must be rebuilt from the new corners before invalidate, because onDraw only
        // paints the stored rectangles.
        updateRects();
        invalidate();
    }

    private void updateRects() {
        // Each rectangle runs from a view edge to a corner coordinate. Together with the region
        // they cover the whole view.
        topLeftRect.set(0, 0, topLeftPoint.x, topLeftPoint.y);
        topRect.set(topLeftPoint.x, 0, topRightPoint.x, topRightPoint.y);
        topRightRect.set(topRightPoint.x, 0, viewWidth, topRightPoint.y);
        leftRect.set(0, topLeftPoint.y, topLeftPoint.x, bottomLeftPoint.y);
        rightRect.set(topRightPoint.x, topRightPoint.y, viewWidth, bottomRightPoint.y);
        bottomLeftRect.set(0, bottomLeftPoint.y, bottomLeftPoint.x, viewHeight);
        bottomRect.set(bottomLeftPoint.x, bottomLeftPoint.y, bottomRightPoint.x, viewHeight);
        bottomRightRect.set(bottomRightPoint.x, bottomRightPoint.y, viewWidth, viewHeight);
    }

    /**
     * Each getter returns the share of the view cut off on one side, from 0 to 1 while the region
     * fits. With a height of 1920 and the bottom at 1500, the result is 420 / 1920 = 0.21875.
     * These are float divisions, so a size of 0 gives NaN or infinity rather than an exception.
     */
    public float getBottomCropped() {
        return (viewHeight - bottomRightPoint.y) / viewHeight;
    }

    public float getLeftCropped() {
        return topLeftPoint.x / viewWidth;
    }

    public float getRightCropped() {
        return (viewWidth - bottomRightPoint.x) / viewWidth;
    }

    public float getTopCropped() {
        return topLeftPoint.y / viewHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Masks go first so the frame is drawn on top of them.
        super.onDraw(canvas);
        drawMasks(canvas);
        drawFrame(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measured size is stored before the fit check, because that check compares the shared
        // corners against it.
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // The stored region is kept when it still fits, so a new instance or a remeasure keeps the
        // current selection. Otherwise the region resets to the largest centered square. For a
        // 1080 x 1920 view, that square spans full width and y 420 to 1500.
        if (topLeftPoint.x < 0 || topLeftPoint.y < 0 || bottomRightPoint.x > viewWidth
                || bottomRightPoint.y > viewHeight) {
            if (viewHeight > viewWidth) {
                topLeftPoint.set(0, (viewHeight - viewWidth) / 2);
                topRightPoint.set(viewWidth, (viewHeight - viewWidth) / 2);
                bottomLeftPoint.set(0, (viewHeight + viewWidth) / 2);
                bottomRightPoint.set(viewWidth, (viewHeight + viewWidth) / 2);
            } else {
                topLeftPoint.set((viewWidth - viewHeight) / 2, 0);
                topRightPoint.set((viewWidth + viewHeight) / 2, 0);
                bottomLeftPoint.set((viewWidth - viewHeight) / 2, viewHeight);
                bottomRightPoint.set((viewWidth + viewHeight) / 2, viewHeight);
            }
        }
        // Runs on every measure, because a size change moves the outer mask edges even when the
        // corners stay put.
        updateRects();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Actions other than these three fall through untouched. Returning true consumes every
        // event, which keeps the rest of the gesture coming to this view.
        switch (event.getAction()) {
        case MotionEvent.ACTION_UP:
            performClick();
            break;

        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // The handle is chosen once per press here and kept through the moves that follow.
            selectHandle(lastTouchX, lastTouchY);
            break;

        case MotionEvent.ACTION_MOVE:
            float x = event.getX();
            float y = event.getY();
            // The step is measured from the previous event, not from the press. Clamping each
            // small step keeps the region valid throughout the drag.
            moveRegion(x - lastTouchX, y - lastTouchY);
            lastTouchX = x;
            lastTouchY = y;
            break;
        }

        return true;
    }

    /**
     * Delegates to View, which runs any registered click listener. onTouchEvent calls it when the
     * finger lifts.
     */
    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Only one listener is kept. A later call replaces it, and null stops the notifications.
     */
    public void setOnRegionSizeChangeListener(final OnRegionSizeChangeListener listener) {
        sizeChangeListener = listener;
    }

    /**
     * Names the nine cells of the 3x3 grid over the region, row by row from the top-left. The cell
     * decides which edges a drag moves; CENTER moves all four.
     */
    public enum CropHandle {
        TOP_LEFT,

        TOP,

        TOP_RIGHT,

        LEFT,

        CENTER,

        RIGHT,

        BOTTOM_LEFT,

        BOTTOM,

        BOTTOM_RIGHT
    }

    /**
     * Called from moveRegion on each drag step with a handle held, before the step is applied. The
     * cropped fractions read inside it still reflect the previous position.
     */
    public interface OnRegionSizeChangeListener {

        void onRegionSizeChanged();
    }
}
