/*
 * Keeps two bitmaps the size of the view: appliedBitmap holds accepted drawing, and cacheBitmap
 * holds the current session. A touch stroke is drawn live by the pen, then baked into cacheBitmap,
 * and a copy of that state goes to DrawHistory. Undo or redo goes through setCacheFilePath, which
 * reloads a saved state. Bitmaps are created only after the view has a size, so calls made before
 * layout are dropped.
 */
package com.prisario.photoeditor.view.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.DialogUtil;
import com.prisario.photoeditor.view.draw.pen.BrushPen;
import com.prisario.photoeditor.view.draw.pen.ColorPen;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.draw.pen.FreehandPen;

import app.res.StringIds;

/**
 * A transparent layer to draw on over another picture. While drawing is enabled, one finger draws
 * with the current pen; each finished stroke goes into the session layer and that layer is saved
 * to DrawHistory. applyDrawing() merges the session layer into the kept drawing; setting the cache
 * path replaces the session layer with a saved state (null clears it), so undo, redo and close
 * only touch the current session. While drawing is disabled the view takes no touches.
 */
public class DrawBlankView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private DrawConfig drawConfig = new DrawConfig();
    private DrawPen pen;
    /**
     * Accepted drawing. It is created by taking over the first session bitmap and is never cleared
     * here.
     */
    private Bitmap appliedBitmap;
    /**
     * Current session layer. It is null until the first stroke or a loaded state, and null again
     * after applyDrawing.
     */
    private Bitmap cacheBitmap;
    private boolean drawEnable;
    /**
     * True only between a down and the up, cancel or second finger. It gates the live preview and
     * the moves.
     */
    private boolean drawing;

    public DrawBlankView(Context context) {
        this(context, null);
    }

    public DrawBlankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pen = new FreehandPen(context);
    }

    public void setDrawConfigure(DrawConfig config) {
        this.drawConfig = config;
    }

    public void setPen(DrawPen pen) {
        this.pen = pen;
    }

    public DrawPen getPen() {
        return pen;
    }

    public void setDrawEnable(boolean enable) {
        this.drawEnable = enable;
    }

    public boolean isDrawEnable() {
        return drawEnable;
    }

    /** Replaces the session layer with the state saved at path; null clears the session layer. */
    public void setCacheFilePath(String path) {
        // With a zero-size view and a non-null path, nothing is loaded and the old session layer
        // stays.
        if (path == null) {
            cacheBitmap = null;
        } else if (getWidth() > 0 && getHeight() > 0) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            BitmapFiles.load(cacheBitmap, path);
        }
        invalidate();
    }

    /** Keeps the session's strokes as part of the drawing and starts an empty session. */
    public void applyDrawing() {
        if (cacheBitmap != null) {
            if (appliedBitmap == null) {
                // The first apply takes the session bitmap itself. Because cacheBitmap is set to
                // null right after, the two fields never share one bitmap.
                appliedBitmap = cacheBitmap;
            } else {
                // Later applies paint the session on top of the kept drawing, using the view's
                // anti-aliased, filtered paint.
                new Canvas(appliedBitmap).drawBitmap(cacheBitmap, 0, 0, paint);
            }
            cacheBitmap = null;
        }
        invalidate();
    }

    private void applyPenConfig() {
        if (pen instanceof ColorPen) {
            ((ColorPen) pen).setColor(drawConfig.getColor());
        }
        // The config is copied to the pen at every touch down, so config changes take effect from
        // the next stroke. BrushPen reads the brush width and every other pen reads the pen width.
        pen.setWidth(pen instanceof BrushPen ? drawConfig.getBrushWidth() : drawConfig.getPenWidth());
        // Percent to alpha: 100 gives 255.
        pen.setAlpha(255 * drawConfig.getPenOpacity() / 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!drawEnable || pen == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                applyPenConfig();
                pen.touchDown(x, y);
                drawing = true;
                // Returning true from the down keeps the following moves and up coming to this
                // view.
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves after a dropped stroke are ignored until the next down.
                if (drawing) {
                    pen.touchMove(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (drawing) {
                    drawing = false;
                    pen.touchUp(x, y);
                    commitStroke();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
                // A second finger or a cancel drops the stroke in progress.
                drawing = false;
                pen.reset();
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void commitStroke() {
        // Without a size there is no layer to hold the stroke, so the stroke is discarded.
        if (getWidth() <= 0 || getHeight() <= 0) {
            pen.reset();
            return;
        }
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        }
        // The finished stroke is baked into the session layer before reset clears the pen's path.
        pen.draw(new Canvas(cacheBitmap));
        pen.reset();
        // The stroke is only written to the history while enough free space is left.
        if (DialogUtil.getAvailableStorage() <= 5 * 10_000_000) {
            ToastUtils.show(getContext(), StringIds.storage_not_enough);
        } else {
            DrawHistory.getInstance().saveState(cacheBitmap);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (appliedBitmap != null) {
            canvas.drawBitmap(appliedBitmap, 0, 0, paint);
        }
        if (cacheBitmap != null) {
            canvas.drawBitmap(cacheBitmap, 0, 0, paint);
        }
        if (drawing) {
            pen.draw(canvas);
        }
    }
}
