package com.prisario.photoeditor.view.template;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The poster tool's picture: the photo filling the view (cropped to it, centred) with the
 * template's frame image stretched over it. Without a frame it shows the photo alone.
 */
public class PosterView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private Bitmap source;
    private Bitmap frame;

    public PosterView(Context context) {
        super(context);
    }

    public PosterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceAndFrame(Bitmap source, Bitmap frame) {
        this.source = source;
        this.frame = frame;
        invalidate();
    }

    public Bitmap getFrameBitmap() {
        return frame;
    }

    /**
     * The picture as the view shows it, scaled by scale into a width x height bitmap.
     */
    public Bitmap renderBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        drawPoster(canvas, getWidth(), getHeight());
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawPoster(canvas, getWidth(), getHeight());
    }

    private void drawPoster(Canvas canvas, int width, int height) {
        if (source == null || width <= 0 || height <= 0) {
            return;
        }
        float scale = Math.max(width / (float) source.getWidth(), height / (float) source.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - source.getWidth() * scale) / 2f, (height - source.getHeight() * scale) / 2f);
        canvas.drawBitmap(source, matrix, paint);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new RectF(0, 0, width, height), paint);
        }
    }
}
