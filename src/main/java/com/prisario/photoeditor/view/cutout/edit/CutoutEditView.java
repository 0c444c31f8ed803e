/*
 * Draws a cut-out picture over an optional background, and draws the same picture both on screen
 * and into exported bitmaps. bgObject records which kind of background is active and bgBitmap
 * holds the image for the image kinds; each setter replaces both, so only one kind is active at a
 * time. drawResult paints at the picture's own pixel size, and onDraw fits that into the view with
 * a scale-to-fit matrix and a clip, so the screen and the export match. The setters other than
 * setOpacity tell the listener, passing a CutoutState that carries the current opacity.
 */
package com.prisario.photoeditor.view.cutout.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.ServerImage;

/**
 * Puts a cut-out picture over a background: a colour, a photo of the user's (with its path) or a
 * server image. The background has an opacity of 0 to 100; the picture keeps its size, and an image
 * background is scaled to cover it, centred. The view shows the result fitted inside it.
 */
public class CutoutEditView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Matrix matrix = new Matrix();

    private Bitmap sourceBitmap;
    /** Integer colour, String path of the user's photo, ServerImage, or null for none. */
    private Object bgObject;
    private Bitmap bgBitmap;
    /**
     * Only has meaning while bgObject holds a colour.
     */
    private boolean customColor;
    private int opacity = 100;
    private CutoutEditListener listener;

    public CutoutEditView(Context context) {
        this(context, null);
    }

    public CutoutEditView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(CutoutEditListener listener) {
        this.listener = listener;
    }

    /**
     * A new picture starts with no background at full opacity.
     */
    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
        bgObject = null;
        bgBitmap = null;
        customColor = false;
        opacity = 100;
        changed();
    }

    /**
     * Colour 0 takes the background off. custom tells a colour picked from the picture apart from a
     * palette colour.
     */
    public void setBgColor(int color, boolean custom) {
        // The colour is boxed into bgObject; with colour 0 and no bitmap, drawResult paints no
        // background.
        bgObject = color;
        bgBitmap = null;
        customColor = custom;
        changed();
    }

    /**
     * The user's photo as the background; a bitmap that could not be loaded takes the background
     * off.
     */
    public void setBgImage(Bitmap bitmap, String path) {
        bgBitmap = bitmap;
        // The path is kept only when the bitmap loaded, so a failed load makes hasImageBackground
        // false.
        bgObject = bitmap == null ? null : path;
        customColor = false;
        changed();
    }

    public void setBgServerImage(Bitmap bitmap, ServerImage serverImage) {
        bgBitmap = bitmap;
        bgObject = bitmap == null ? null : serverImage;
        customColor = false;
        changed();
    }

    public Object getBgObject() {
        return bgObject;
    }

    /** Whether the background is the user's own photo. */
    public boolean hasImageBackground() {
        return bgObject instanceof String;
    }

    /** Whether the background is a colour picked from the picture rather than from the palette. */
    public boolean hasColorBackground() {
        return bgObject instanceof Integer && customColor;
    }

    /** The path of the user's photo in use as the background, else null. */
    public String getImagePath() {
        return bgObject instanceof String ? (String) bgObject : null;
    }

    /** The server image in use as the background, else null. */
    public ServerImage getServerImage() {
        return bgObject instanceof ServerImage ? (ServerImage) bgObject : null;
    }

    public void setOpacity(int opacity) {
        // Clamped to 0..100 before it is stored.
        this.opacity = Math.max(0, Math.min(100, opacity));
        invalidate();
    }

    /**
     * The picture over its background, the picture's size; null before a picture is set.
     */
    public Bitmap createResultBitmap() {
        if (sourceBitmap == null) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        drawResult(new Canvas(result));
        return result;
    }

    /** What the view shows, for picking a colour from it. */
    public Bitmap getPreviewBitmap() {
        return createResultBitmap();
    }

    private void drawResult(Canvas canvas) {
        int w = sourceBitmap.getWidth();
        int h = sourceBitmap.getHeight();
        // Example: opacity 40 gives alpha round(40 * 255 / 100) = 102.
        int alpha = Math.round(opacity * 255 / 100f);
        if (bgObject instanceof Integer && (Integer) bgObject != 0) {
            int color = (Integer) bgObject;
            paint.setColor(color);
            // The colour's own alpha is scaled by the opacity: a colour with alpha 128 at opacity
            // 40 gives round(128 * 102 / 255) = 51.
            paint.setAlpha(Math.round(((color >>> 24) * alpha) / 255f));
            canvas.drawRect(0, 0, w, h, paint);
        } else if (bgBitmap != null) {
            // Cover scale: the larger ratio makes the image fill the picture. Example: a 1000x500
            // picture over a 500x500 image gives scale 2, an image 1000x1000, shifted up by 250.
            float scale = Math.max((float) w / bgBitmap.getWidth(), (float) h / bgBitmap.getHeight());
            Matrix bgMatrix = new Matrix();
            bgMatrix.setScale(scale, scale);
            bgMatrix.postTranslate((w - bgBitmap.getWidth() * scale) / 2, (h - bgBitmap.getHeight() * scale) / 2);
            paint.setAlpha(alpha);
            canvas.drawBitmap(bgBitmap, bgMatrix, paint);
        }
        // The shared paint still holds the background's alpha, so it is reset to draw the picture
        // fully opaque.
        paint.setAlpha(255);
        canvas.drawBitmap(sourceBitmap, 0, 0, paint);
    }

    private void changed() {
        invalidate();
        if (listener != null) {
            listener.onStateChanged(new CutoutState(opacity));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (sourceBitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        // Recomputed on every draw, so a new view size or a new picture needs no extra handling.
        matrix.setRectToRect(new RectF(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        canvas.save();
        canvas.concat(matrix);
        // The clip keeps a covering background from spilling past the picture's area in the view.
        canvas.clipRect(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
        drawResult(canvas);
        canvas.restore();
    }
}
