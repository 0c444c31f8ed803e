/*
 * A collage item that fills a shape outline with a colour from its ShapeInfo and can trace the
 * same outline in white. updatePath rebuilds the path from the bounds RectF. A caller that changes
 * the RectF returned by getBounds must call updatePath before draw for the change to appear.
 * setStrokeWidth controls the outline.
 */
package com.prisario.photoeditor.view.collage;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.ShapePaths;
import com.prisario.photoeditor.view.collage.template.ShapeInfo;

public class CollageShape implements CollageItem {
    private CollageActivity activity;
    private RectF bounds;
    private Path path;
    private Paint fillPaint;
    private Paint strokePaint;
    private float strokeWidth;
    private ShapeInfo shapeInfo;

    public CollageShape(CollageActivity activity, ShapeInfo shapeInfo) {
        this.activity = activity;
        this.shapeInfo = shapeInfo;
        bounds = new RectF();
        path = new Path();
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        // Color.parseColor throws IllegalArgumentException when the colour string cannot be
        // parsed, so construction fails for such a ShapeInfo.
        fillPaint.setColor(Color.parseColor(shapeInfo.getColor()));
        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setColor(Color.WHITE);
        // strokeWidth is still 0 here, so no outline is drawn until setStrokeWidth supplies a
        // positive width.
        strokePaint.setStrokeWidth(strokeWidth);
    }

    @Override
    public void updatePath() {
        // Resetting first keeps repeated calls from stacking old outlines into the path.
        path.reset();
        path.addPath(ShapePaths.createPath(activity, shapeInfo.getType(), bounds, 0f));
    }

    @Override
    public RectF getBounds() {
        return bounds;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(path, fillPaint);
        if (strokeWidth > 0) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        // Only a third of the requested width is kept, so 9 becomes a 3 px stroke. The stroke is
        // centred on the path, so half of it falls outside the fill.
        this.strokeWidth = strokeWidth / 3;
        strokePaint.setStrokeWidth(this.strokeWidth);
    }
}
