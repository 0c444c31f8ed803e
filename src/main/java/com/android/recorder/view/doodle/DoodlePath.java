/*
 * Records one doodle stroke and paints it onto a Canvas with a fresh Paint built from its pen,
 * size and colour. The controller feeds finger points through lineTo, which keeps a smoothed Path
 * and the latest end point; draw uses the Path for HAND_WRITE and only the start and end points
 * for lines, arrows, rectangles and circles. contains and translate serve edit mode, hit-testing
 * the stroke's padded bounds and moving the path and both points together.
 */
package com.android.recorder.view.doodle;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.core.IDoodleSelectableItem;

/**
 * One stroke: the pen, shape, size and colour it was begun with, and the points the finger
 * gave. HAND_WRITE keeps the whole path; the other shapes span from the start to the end point.
 */
public class DoodlePath implements IDoodleSelectableItem {
    private final DoodlePen pen;
    private final DoodleShape shape;
    private final float size;
    private final DoodleColor color;
    private final Path path = new Path();
    private float startX, startY, endX, endY;
    private boolean selected;

    public DoodlePath(DoodlePen pen, DoodleShape shape, float size, DoodleColor color, float x, float y) {
        this.pen = pen;
        this.shape = shape;
        this.size = size;
        this.color = color;
        // Start and end both begin at the down point, so a stroke with no moves has zero length.
        startX = endX = x;
        startY = endY = y;
        path.moveTo(x, y);
    }

    public void lineTo(float x, float y) {
        // Each move curves through the previous point to the midpoint toward the new one; from end
        // (0,0) a move to (10,20) draws to (5,10) with (0,0) as control, which smooths the jagged
        // finger samples.
        path.quadTo(endX, endY, (endX + x) / 2, (endY + y) / 2);
        endX = x;
        endY = y;
    }

    /**
     * A tap: a round dot at the start point for HAND_WRITE.
     */
    public void dot() {
        // A zero-length segment, which the round cap set in draw paints as a disc whose diameter
        // is the size.
        path.lineTo(startX, startY);
    }

    public void draw(Canvas canvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (pen == DoodlePen.ERASER) {
            // CLEAR wipes the pixels under the stroke in the target bitmap, so no colour is
            // applied for the eraser.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            color.config(paint);
        }
        if (pen == DoodlePen.DOTTED_LINE) {
            paint.setStrokeCap(Paint.Cap.BUTT);
            // Dashes and gaps are each twice the size; with size 5 that is 10 px on, 10 px off.
            // The BUTT cap keeps dash ends from growing into the gaps.
            paint.setPathEffect(new DashPathEffect(new float[]{size * 2, size * 2}, 0));
        }
        switch (shape) {
            case LINE:
                canvas.drawLine(startX, startY, endX, endY, paint);
                break;
            case ARROW:
                drawArrow(canvas, paint);
                break;
            case HOLLOW_RECT:
                // min and max order the corners, so a drag up or to the left still gives a normal
                // rectangle.
                canvas.drawRect(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX),
                        Math.max(startY, endY), paint);
                break;
            case HOLLOW_CIRCLE:
                // The start point is the centre and the drag length the radius; a drag from (0,0)
                // to (3,4) gives radius 5.
                canvas.drawCircle(startX, startY, (float) Math.hypot(endX - startX, endY - startY), paint);
                break;
            default:
                canvas.drawPath(path, paint);
                break;
        }
    }

    /**
     * The shaft is a third of the size wide; the filled head is 1.5 sizes long and as wide.
     */
    private void drawArrow(Canvas canvas, Paint paint) {
        // Traced with size 12 from (0,0) to (100,0): angle 0, head length 18, base (82,0), shaft 4
        // px wide, head corners (82,-9) and (82,9).
        double angle = Math.atan2(endY - startY, endX - startX);
        float headLength = size * 1.5f;
        float baseX = endX - (float) (headLength * Math.cos(angle));
        float baseY = endY - (float) (headLength * Math.sin(angle));
        paint.setStrokeWidth(size / 3);
        canvas.drawLine(startX, startY, baseX, baseY, paint);
        float halfWidth = headLength / 2;
        Path head = new Path();
        head.moveTo(endX, endY);
        // The two corners sit half the head length either side of the base, along the
        // perpendicular (sin, -cos) of the shaft direction.
        head.lineTo(baseX + (float) (halfWidth * Math.sin(angle)), baseY - (float) (halfWidth * Math.cos(angle)));
        head.lineTo(baseX - (float) (halfWidth * Math.sin(angle)), baseY + (float) (halfWidth * Math.cos(angle)));
        head.close();
        paint.setStyle(Paint.Style.FILL);
        canvas.drawPath(head, paint);
    }

    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean contains(float x, float y) {
        RectF bounds = new RectF();
        if (shape == DoodleShape.HAND_WRITE) {
            path.computeBounds(bounds, true);
        } else if (shape == DoodleShape.HOLLOW_CIRCLE) {
            float radius = (float) Math.hypot(endX - startX, endY - startY);
            bounds.set(startX - radius, startY - radius, startX + radius, startY + radius);
        } else {
            bounds.set(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
        }
        // Bounds grow by half the stroke width on each side; with size 10 a point 5 px outside the
        // geometric box still hits.
        bounds.inset(-size / 2, -size / 2);
        return bounds.contains(x, y);
    }

    @Override
    public void translate(float dx, float dy) {
        // The Path and the four coordinates move together so both drawing branches and contains
        // stay in step.
        path.offset(dx, dy);
        startX += dx;
        startY += dy;
        endX += dx;
        endY += dy;
    }
}
