/*
 * An image view that draws its photo stretched to the view and then the current frame's drawable
 * over it at the same bounds. drawFrame does the same on a copy of a given bitmap, at that
 * bitmap's size.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.prisario.photoeditor.entity.FrameBean;

/**
 * The frame tool's preview: the photo filling the view with the chosen frame stretched over it.
 * No frame draws the photo alone.
 */
public class FrameView extends AppCompatImageView {
    private FrameBean.Frame frame;
    private Drawable frameDrawable;

    public FrameView(Context context) {
        super(context);
    }

    public FrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only this constructor sets FIT_XY; the one-argument constructor keeps the default scale
        // type.
        setScaleType(ScaleType.FIT_XY);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        // The frame file is decoded once per setFrame, not on every draw.
        frameDrawable = frame == null ? null : FrameRenderer.createDrawable(getContext(), frame);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frameDrawable != null) {
            // Bounds are set on every draw so the frame follows changes in the view's size.
            frameDrawable.setBounds(0, 0, getWidth(), getHeight());
            frameDrawable.draw(canvas);
        }
    }

    /**
     * bitmap with frame stretched over it, as a new bitmap of bitmap's size; bitmap itself when
     * frame is null.
     */
    public static Bitmap drawFrame(Context context, Bitmap bitmap, FrameBean.Frame frame) {
        if (frame == null) {
            return bitmap;
        }
        // A mutable ARGB copy leaves the input unchanged. The frame is stretched to the photo's
        // size whatever its own aspect ratio.
        Bitmap result = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        Drawable drawable = FrameRenderer.createDrawable(context, frame);
        drawable.setBounds(0, 0, result.getWidth(), result.getHeight());
        drawable.draw(new Canvas(result));
        return result;
    }
}
