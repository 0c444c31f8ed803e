/*
 * Draws a collage frame drawable scaled to fit this view, and tells listeners when the frame
 * changes. setFrame stores the frame, requests a redraw and posts a FrameChangeEvent on the
 * default EventBus. onDraw asks FrameRenderer for a fresh drawable and its native size on every
 * pass, and draws nothing while no frame is set.
 */
package com.prisario.photoeditor.view.collage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.prisario.photoeditor.entity.FrameBean;

import com.prisario.photoeditor.view.editor.frame.FrameRenderer;
import org.greenrobot.eventbus.EventBus;
import app.config.event.FrameChangeEvent;

public class CollageFrameView extends View {

    private FrameBean.Frame frame;

    public CollageFrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CollageFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FrameBean.Frame getFrame() {
        return frame;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        Drawable drawable = FrameRenderer.createDrawable(getContext(), frame);
        int[] size = FrameRenderer.getFrameSize(getContext(), frame);
        float max = 1;
        // Comparing aspect ratios picks the limiting side, and max becomes how far the frame's
        // native size exceeds the view on that side, never below 1. Example: view 500x1000, frame
        // 1200x1200 takes the else branch, so max = 2.4, bounds are 1200x2400, and scaling by
        // 1/2.4 brings it back to 500x1000.
        if ((float) getWidth() / getHeight() > (float) size[0] / size[1]) {
            max = Math.max(max, (float) size[1] / getHeight());
        } else {
            max = Math.max(max, (float) size[0] / getWidth());
        }
        drawable.setBounds(0, 0, (int) (getWidth() * max + 0.5f), (int) (getHeight() * max + 0.5f));
        // The save/restore pair keeps the shrink scale from leaking into whatever is drawn on this
        // canvas afterwards.
        canvas.save();
        canvas.scale(1 / max, 1 / max);
        drawable.draw(canvas);
        canvas.restore();
    }

    public void setFrame(FrameBean.Frame frame) {
        this.frame = frame;
        invalidate();
        // The event is posted on every call, even when the same frame is set again.
        EventBus.getDefault().post(new FrameChangeEvent());
    }
}
