/*
 * Custom view that draws one ShapeEntity scaled into its padded area. A list adapter sets the
 * entity and selection, and each setter triggers a redraw. Nothing is drawn until an entity is
 * set. The fill colour is resolved on every draw from the select flag.
 */
package com.prisario.photoeditor.view.cutout.shape;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;

/**
 * A shape of the cutout tool's list, filled white, or in the selected colour while it is the
 * shape in use.
 */
public class ShapeView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private ShapeEntity shapeEntity;
    private boolean select;

    public ShapeView(Context context) {
        this(context, null);
    }

    public ShapeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShapeEntity(ShapeEntity shapeEntity) {
        this.shapeEntity = shapeEntity;
        invalidate();
    }

    public void setSelect(boolean select) {
        this.select = select;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (shapeEntity == null) {
            return;
        }
        // The colour is picked on each draw, so setSelect followed by invalidate is enough to
        // restyle the view.
        paint.setColor(select ? ContextCompat.getColor(getContext(), ColorIds.selectedColor) : 0xFFFFFFFF);
        // Bounds lie inside the padding, so padding shrinks the shape. The path is rebuilt from
        // these bounds on every draw, so it follows size changes.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawPath(shapeEntity.getPath(bounds), paint);
    }
}
