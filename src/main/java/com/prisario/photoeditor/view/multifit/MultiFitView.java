/*
 * Draws one square tile in layers. First comes the background: the listener's background, or this
 * view's blurred photo in blur mode. Then the fill colour in the photo's rounded rect, then the
 * photo through a shader with opacity, then an optional border outside the rect, then the frame
 * over everything. All settings are read from the listener at draw time, and nothing is drawn
 * until one is set. setImageBitmap and setBgBitmap do not invalidate, so callers follow them with
 * refresh(); setFrame redraws on its own and posts FrameChangeEvent.
 */
package com.prisario.photoeditor.view.multifit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.view.editor.frame.FrameRenderer;

import org.greenrobot.eventbus.EventBus;

import app.config.event.FrameChangeEvent;

/**
 * One photo fitted into the view with the settings of its MultiFitListener: the background (the
 * photo's own blur, or the listener's colour, gradient, shader or image), then the photo inside
 * the space, over the fill colour, with rounded corners, opacity and border, and the frame's
 * picture over the whole view.
 */
public class MultiFitView extends View {
    /**
     * Read on every draw; while it is null the view draws nothing.
     */
    private MultiFitListener configure;
    private Bitmap imageBitmap;
    private Bitmap bgBitmap;
    private FrameBean.Frame frame;
    private Drawable frameDrawable;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    /**
     * Reused first to place the background and then for the photo's shader; each use sets it
     * completely first.
     */
    private final Matrix matrix = new Matrix();
    private final RectF photoRect = new RectF();

    public MultiFitView(Context context) {
        this(context, null);
    }

    public MultiFitView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMultiFitConfigure(MultiFitListener configure) {
        this.configure = configure;
    }

    public void setImageBitmap(Bitmap bitmap) {
        // Does not redraw; call refresh() afterwards.
        imageBitmap = bitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /** The blurred photo drawn as background while the listener is in blur mode. */
    public void setBgBitmap(Bitmap bitmap) {
        bgBitmap = bitmap;
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // The frame drawable is built once per frame change, not on every draw.
        frameDrawable = frame == null ? null : FrameRenderer.createDrawable(getContext(), frame);
        invalidate();
        // Posted on every call, including when the frame is cleared with null.
        EventBus.getDefault().post(new FrameChangeEvent());
    }

    /** Square: the smaller of the sides it is given. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Worked example: 1080 x 1500 measures as 1080 x 1080.
        int side = Math.min(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(side, side);
    }

    public void refresh() {
        invalidate();
    }

    /** The photo's place: fitted into the view less the space, keeping its aspect ratio. */
    public RectF getPhotoRect() {
        // The same RectF is returned every time, so a later call changes what an earlier caller
        // holds. It is empty until a bitmap, a listener and a size are all present.
        photoRect.setEmpty();
        if (imageBitmap == null || configure == null || getWidth() == 0 || getHeight() == 0) {
            return photoRect;
        }
        // Worked example: a 1000 px view at progress 100 gives 250 px of space, leaving a 500 x
        // 500 box.
        float space = Math.min(getWidth(), getHeight()) * configure.getFirstProgress() / 400f;
        float w = getWidth() - space * 2;
        float h = getHeight() - space * 2;
        // Fits inside the box. A 2000 x 1000 bitmap in the 500 box gets scale 0.25, so it is 500 x
        // 250.
        float scale = Math.min(w / imageBitmap.getWidth(), h / imageBitmap.getHeight());
        float pw = imageBitmap.getWidth() * scale;
        float ph = imageBitmap.getHeight() * scale;
        // Centred on the view: the example gives (250, 375, 750, 625).
        photoRect.set((getWidth() - pw) / 2, (getHeight() - ph) / 2, (getWidth() + pw) / 2, (getHeight() + ph) / 2);
        return photoRect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (configure == null) {
            return;
        }
        drawBackground(canvas);
        RectF rect = getPhotoRect();
        if (!rect.isEmpty()) {
            // Worked example: a 500 x 250 rect at progress 100 gives radius 125, so the short ends
            // are semicircles.
            float radius = Math.min(rect.width(), rect.height()) * configure.getSecondProgress() / 200f;
            paint.setStyle(Paint.Style.FILL);
            paint.setShader(null);
            paint.setAlpha(255);
            // The fill goes first, in the same shape as the photo, so it shows through when the
            // opacity is below 1.
            paint.setColor(configure.getFillColor());
            canvas.drawRoundRect(rect, radius, radius, paint);
            // FILL stretches the whole bitmap onto rect. The rect was fitted to the bitmap's
            // aspect ratio, so the photo is not distorted.
            matrix.setRectToRect(new RectF(0, 0, imageBitmap.getWidth(), imageBitmap.getHeight()), rect, Matrix.ScaleToFit.FILL);
            // Drawing through a shader lets the rounded rect cut the photo's corners. A new shader
            // is made on every draw.
            android.graphics.BitmapShader shader = new android.graphics.BitmapShader(imageBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            // setColor also resets the alpha, so setAlpha has to come after it. With a shader,
            // only the alpha of the paint's colour affects the result.
            paint.setColor(Color.BLACK);
            paint.setShader(shader);
            // Worked example: opacity 0.5 gives alpha 127.
            paint.setAlpha((int) (configure.getOpacity() * 255));
            canvas.drawRoundRect(rect, radius, radius, paint);
            // The paint is shared with the border and drawBackground, so the shader and alpha are
            // cleared before it is used again.
            paint.setShader(null);
            paint.setAlpha(255);
            if (configure.getBorderWidth() > 0) {
                float half = configure.getBorderWidth() / 2f;
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(configure.getBorderWidth());
                paint.setColor(configure.getBorderColor());
                // A stroke is centred on its path. Growing the rect by half the width puts the
                // inner edge on the photo's edge, for example 5 px out for a 10 px border. Adding
                // half to the radius keeps the corners concentric.
                canvas.drawRoundRect(new RectF(rect.left - half, rect.top - half, rect.right + half, rect.bottom + half),
                        radius + half, radius + half, paint);
                // Puts back FILL, which the next draw's fill and shader background rely on.
                paint.setStyle(Paint.Style.FILL);
            }
        }
        if (frameDrawable != null) {
            // Drawn last and stretched to the whole view, so the frame covers the background, the
            // photo and the border.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }

    private void drawBackground(Canvas canvas) {
        // In blur mode this view's own bgBitmap is used. If it is null, no case below matches and
        // nothing is painted here.
        Object bg = configure.isImageBg() ? configure.getBg() : bgBitmap;
        if (bg instanceof Integer) {
            canvas.drawColor((Integer) bg);
        } else if (bg instanceof Drawable) {
            ((Drawable) bg).setBounds(0, 0, getWidth(), getHeight());
            ((Drawable) bg).draw(canvas);
        } else if (bg instanceof Shader) {
            // The shader is drawn over the whole view and then removed, so the photo drawing that
            // follows starts from a plain paint.
            paint.setShader((Shader) bg);
            canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
            paint.setShader(null);
        } else if (bg instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) bg;
            // Covers the view, centred.
            float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
            matrix.setScale(scale, scale);
            matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        }
    }
}
