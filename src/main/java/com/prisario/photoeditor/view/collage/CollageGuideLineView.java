/*
 * Draws the overlay for a CollageView without holding any layout state of its own. Each onDraw
 * reads the layouts, the current layout and the current action from the collage view given to
 * setCollageView. When guide lines are enabled, it strokes a dashed outline of every layout's
 * path. For the current layout, it draws edge handles during MOVE, or lines from the centre to
 * each edge during ZOOM.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import app.res.ColorIds;
import app.res.DrawableIds;
import com.lb.library.DimenUtils;

public class CollageGuideLineView extends View {
    private Paint guidePaint;
    private int handleSize;
    private Drawable verticalHandle;
    private Drawable horizontalHandle;
    private CollageView collageView;

    public CollageGuideLineView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageGuideLineView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // handleSize is the handle's length along the edge it points away from. Its thickness is a
        // fixed 10 px set in onDraw.
        handleSize = DimenUtils.dp2px(context, 50f);
        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int color = ColorIds.guide_line;
        guidePaint.setColor(ContextCompat.getColor(context, color));
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DimenUtils.dp2px(context, 2f));
        // The dash pattern is 10 px on and 5 px off, given in raw pixels rather than dp.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        verticalHandle = ContextCompat.getDrawable(context, DrawableIds.handleVertical);
        horizontalHandle = ContextCompat.getDrawable(context, DrawableIds.handleHorizontal);
        // A LightingColorFilter with multiplier set to the guide colour and an add of 0 multiplies
        // each channel by the guide colour. A white handle therefore comes out exactly in the
        // guide colour, matching the dashed lines.
        verticalHandle.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, color), 0));
        horizontalHandle.setColorFilter(new LightingColorFilter(ContextCompat.getColor(context, color), 0));
    }

    public void setCollageView(CollageView collageView) {
        this.collageView = collageView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until setCollageView has been called.
        if (collageView == null) {
            return;
        }
        if (collageView.isShowGuideLine()) {
            for (CollageLayout layout : collageView.getCollageLayouts()) {
                canvas.drawPath(layout.getPath(), guidePaint);
            }
        }

        // The guide outlines above are still drawn when no layout is current. Only the handles and
        // zoom lines need one.
        if (collageView.getCurrentLayout() == null) {
            return;
        }

        CollageLayout layout = collageView.getCurrentLayout();
        if (collageView.getAction() == CollageAction.MOVE) {
            if (layout.showVerticalHandles()) {
                // The single handle drawable is reused, so setBounds must come right before each
                // draw. Example: rect left 0, right 200, top 100, bottom 400 with handleSize 150
                // gives a top handle of (95,100,105,250) and a bottom handle of (95,250,105,400),
                // both centred on x = 100.
                verticalHandle.setBounds((int) layout.getRect().centerX() - 5, (int) layout.getRect().top,
                        (int) layout.getRect().centerX() + 5, (int) layout.getRect().top + handleSize);
                verticalHandle.draw(canvas); // top handle
                verticalHandle.setBounds((int) layout.getRect().centerX() - 5,
                        (int) layout.getRect().bottom - handleSize,
                        (int) layout.getRect().centerX() + 5, (int) layout.getRect().bottom);
                verticalHandle.draw(canvas); // bottom handle
            }

            if (layout.showHorizontalHandles()) {
                // This mirrors the vertical case. Strips handleSize wide and 10 px tall sit on the
                // left and right edges, centred on the rect's vertical middle.
                horizontalHandle.setBounds((int) layout.getRect().left, (int) layout.getRect().centerY() - 5,
                        (int) layout.getRect().left + handleSize, (int) layout.getRect().centerY() + 5);
                horizontalHandle.draw(canvas); // left handle
                horizontalHandle.setBounds((int) layout.getRect().right - handleSize,
                        (int) layout.getRect().centerY() - 5,
                        (int) layout.getRect().right, (int) layout.getRect().centerY() + 5);
                horizontalHandle.draw(canvas); // right handle
            }
        }

        // The four segments run from the rect's centre to the midpoint of each edge, forming a
        // cross over the layout.
        if (collageView.getAction() == CollageAction.ZOOM && layout.showZoomLines()) {
            canvas.drawLine(layout.getRect().centerX(), layout.getRect().centerY(),
                    layout.getRect().left, layout.getRect().centerY(), guidePaint);
            canvas.drawLine(layout.getRect().centerX(), layout.getRect().centerY(),
                    layout.getRect().centerX(), layout.getRect().top, guidePaint);
            canvas.drawLine(layout.getRect().centerX(), layout.getRect().centerY(),
                    layout.getRect().right, layout.getRect().centerY(), guidePaint);
            canvas.drawLine(layout.getRect().centerX(), layout.getRect().centerY(),
                    layout.getRect().centerX(), layout.getRect().bottom, guidePaint);
        }
    }
}
