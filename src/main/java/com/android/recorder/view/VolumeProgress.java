/*
 * Draws a horizontal 0 to 100 slider: a track inset 30dp on each side, a theme-coloured fill up to
 * a bitmap thumb, an optional row of five dots at 0, 25, 50, 75 and 100, and a marker at the
 * initial progress read from XML. onMeasure derives the track length, vertical centre, dot
 * positions and thumb position from the measured size, and draw uses them. Each down and move
 * moves the thumb and reports the value to the listener; on release the value snaps to the nearest
 * dot when dots are shown, is reported again, and a click is performed. A dot vibrates once each
 * time the thumb reaches it.
 */
package com.android.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.android.recorder.StyleAttrIds;
import com.android.recorder.capture.RecordManager;
import com.lb.library.CollectionUtils;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

public class VolumeProgress extends View {
    private OnProgressChangeListener progressListener;
    private TouchEnableCallback touchEnableCallback;

    /**
     * Read from attribute index 0; drawn as a fixed marker when non-zero and never changed by
     * touch.
     */
    private final int initialProgress;

    /**
     * trackWidth is the measured width minus twice this inset; 360px wide with 30px inset gives a
     * 300px track from x = 30 to x = 330.
     */
    private final int sidePadding;
    private final int normalColor;
    private final int themeColor;
    private final int dotRadius;
    private final float thumbSize;
    private final boolean showDots;
    /**
     * trackWidth and centerY stay 0 until onMeasure runs.
     */
    private float trackWidth;
    private float centerY;
    /**
     * Thumb centre in view pixels; it may lie outside the track while dragging, and drawThumb
     * clamps it for display.
     */
    private float thumbX;

    private final Rect thumbRect;

    private final List<ProgressDot> dots;
    private final Paint trackPaint;
    private final Paint thumbPaint;

    private final Bitmap thumbBitmap;

    /**
     * Touch keeps this in 0..100, but setProgress stores any value as given.
     */
    private int progress;

    public VolumeProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VolumeProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        sidePadding = DimenUtils.dp2px(context, 30.0F);
        normalColor = context.getResources().getColor(R.color.progress_normal);
        themeColor = context.getResources().getColor(R.color.theme_color);
        dotRadius = DimenUtils.dp2px(context, 3.0F);
        thumbSize = DimenUtils.dp2px(context, 26.0F);
        thumbBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.volume_progress_thumb, null);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleAttrIds.volumeProgressAttrs);
        // Attribute index 1 turns on the five snap dots.
        showDots = typedArray.getBoolean(1, false);
        initialProgress = typedArray.getInt(0, 0);

        typedArray.recycle();
        thumbRect = new Rect();

        dots = new ArrayList<>();
        // Five dots split the track into four equal segments, matching the snap values 0, 25, 50,
        // 75 and 100.
        for (int i = 0; i < 5; i++) {
            dots.add(new ProgressDot());
        }

        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
        // Round caps give the 10dp track lines rounded ends that reach half the stroke width past
        // each endpoint.
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStrokeWidth(DimenUtils.dp2px(context, 10.0F));

        thumbPaint = new Paint();
        thumbPaint.setAntiAlias(true);
        thumbPaint.setFilterBitmap(true);
        thumbPaint.setStyle(Paint.Style.FILL);
        // This white paint is shared by the thumb bitmap and by the dots and marker in drawTrack.
        thumbPaint.setColor(Color.WHITE);
    }

    /**
     * Draws the full track in the normal colour, then only the inner three dots, then the
     * initial-progress marker; draw calls this before drawThumb, so all of it sits under the fill
     * and thumb.
     */
    private void drawTrack(Canvas canvas) {
        trackPaint.setColor(normalColor);
        float startX = sidePadding;
        float startY = centerY;
        float left = startX;
        float top = startY;
        float right = startX + trackWidth;
        float bottom = startY;
        float left2 = left;
        canvas.drawLine(left2, top, right, bottom, trackPaint);
        if (showDots) {
            for (int i = 0; i < CollectionUtils.size(dots); i++) {
                if (i != 0 && i != CollectionUtils.size(dots) - 1) {
                    ProgressDot dot = dots.get(i);
                    canvas.drawCircle(dot.x, dot.y, dotRadius, thumbPaint);
                }
            }
        }
        // A marker at initialProgress 40 on the 300px example track sits at 40 / 100 * 300 + 30 =
        // 150.
        int marker = initialProgress;
        if (marker != 0) {
            canvas.drawCircle(((((float) marker) / 100.0f) * trackWidth) + ((float) sidePadding), centerY, dotRadius, thumbPaint);
        }
    }

    /**
     * Reuses trackPaint with the theme colour, which is why drawTrack resets it to the normal
     * colour on every frame.
     */
    private void drawThumb(Canvas canvas) {
        trackPaint.setColor(themeColor);
        // Clamps the thumb into [sidePadding, sidePadding + trackWidth]; a drag to x = 400 on the
        // example track draws at 330.
        float endX =  Math.min(Math.max(sidePadding, thumbX), trackWidth + sidePadding);
        float left = sidePadding;
        float top = centerY;
        float right = endX;
        canvas.drawLine(left, top, right, top, trackPaint);
        // The bitmap is scaled into a thumbSize square centred on the clamped point.
        thumbRect.set(
                (int) (endX - (thumbSize / 2)),
                (int) (centerY - (thumbSize / 2)),
                (int) (endX + (thumbSize / 2)),
                (int) (centerY + (thumbSize / 2)));
        canvas.drawBitmap(thumbBitmap, null, thumbRect, thumbPaint);
    }

    private int progressFromX(float x) {
        // Clamps x to the track, maps it linearly and truncates: x = 150 gives (150 - 30) / 300 *
        // 100 = 40 and x = 10 gives 0; with trackWidth 0 the quotient is NaN and the cast yields
        // 0.
        return (int) (((Math.min(Math.max(sidePadding, x), trackWidth + ((float) sidePadding)) - ((float) sidePadding)) / trackWidth) * 100.0f);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawTrack(canvas);
        drawThumb(canvas);
    }

    public float getProgress() {
        return (float) progress;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Recomputed on every measure pass, so dots and thumb follow size changes.
        trackWidth = (float) (getMeasuredWidth() - (sidePadding * 2));
        centerY = ((float) getMeasuredHeight()) / 2.0f;
        for (int i = 0; i < CollectionUtils.size(dots); i++) {
            // Dot i sits at sidePadding + i * trackWidth / 4, which on the example track is 30,
            // 105, 180, 255 and 330.
            dots.get(i).setPosition(((float) sidePadding) + ((((float) i) * trackWidth) / 4.0f), centerY);
        }
        // Rebuilding thumbX from progress places a setProgress made before layout, when trackWidth
        // was still 0.
        thumbX = ((float) sidePadding) + ((((float) progress) / 100.0f) * trackWidth);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        // Stops a parent such as a scrolling container from taking over the drag.
        getParent().requestDisallowInterceptTouchEvent(true);
        // While touch is disabled events are still consumed, but the slider does not move.
        if (touchEnableCallback != null && !touchEnableCallback.isTouchEnabled()) {
            return true;
        }
        float x;
        OnProgressChangeListener onProgressChangeListener;
        switch (motionEvent.getAction()) {
            // 0 and 2 are ACTION_DOWN and ACTION_MOVE: the thumb follows the finger and the
            // unsnapped value is reported on each event.
            case 0:
            case 2:
                thumbX = motionEvent.getX();
                if (showDots) {
                    for (int i = 0; i < CollectionUtils.size(dots); i++) {
                        ProgressDot dot = dots.get(i);
                        // A dot within half the thumb size vibrates once and is disarmed; leaving
                        // that range re-arms it, so a 26dp thumb gives a 13dp trigger range and
                        // one vibration per arrival.
                        if (Math.abs(thumbX - dot.x) <= thumbSize / 2.0f) {
                            if (dot.active) {
                                RecordManager.getInstance().vibrate();
                                dot.active = false;
                            }
                        } else {
                            dot.active = true;
                        }
                    }
                }
                x = progressFromX(thumbX);
                progress = (int) x;
                onProgressChangeListener = progressListener;
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChanged(this, (int) x);
                }
                invalidate();
                break;
            // 1 is ACTION_UP; other actions change nothing but are still consumed.
            case 1:
                x = motionEvent.getX();
                thumbX = x;
                if (showDots) {
                    // snap to the nearest dot, half a segment on either side
                    float halfStep = trackWidth / 8.0f;
                    // On the example track halfStep is 37.5, so a release at x = 60 is within 67.5
                    // and snaps to 0, while x = 140 is within 142.5 and snaps to 25 at x = 105.
                    if (x <= dots.get(0).x + halfStep) {
                        x = (float) sidePadding;
                        progress = 0;
                    } else if (thumbX <= dots.get(1).x + halfStep) {
                        x = dots.get(1).x;
                        progress = 25;
                    } else if (thumbX <= dots.get(2).x + halfStep) {
                        x = dots.get(2).x;
                        progress = 50;
                    } else if (thumbX <= dots.get(3).x + halfStep) {
                        x = dots.get(3).x;
                        progress = 75;
                    } else {
                        x = trackWidth + ((float) sidePadding);
                        progress = 100;
                    }
                    thumbX = x;
                } else {
                    // Without dots the value comes from the raw finger position, and thumbX stays
                    // unclamped for drawThumb to clamp.
                    progress = progressFromX(thumbX);
                }
                onProgressChangeListener = progressListener;
                if (onProgressChangeListener != null) {
                    onProgressChangeListener.onProgressChanged(this, progress);
                }
                invalidate();
                // Reports the release as a click to the view's click handling.
                performClick();
                break;
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener onProgressChangeListener) {
        progressListener = onProgressChangeListener;
    }

    public void setOnTouchEnableCallback(TouchEnableCallback touchEnableCallback) {
        this.touchEnableCallback = touchEnableCallback;
    }

    /**
     * Neither clamps the value nor notifies the listener; 50 on the example track puts the thumb
     * at 30 + 0.5 * 300 = 180.
     */
    public void setProgress(int value) {
        progress = value;
        thumbX = ((float) sidePadding) + ((((float) value) / 100.0f) * trackWidth);
        invalidate();
    }

    /**
     * Called with the truncated value on each down and move, and with the possibly snapped value
     * on release.
     */
    public interface OnProgressChangeListener {
        void onProgressChanged(VolumeProgress view, int progress);
    }

    /**
     * Checked on every touch event; returning false freezes the slider.
     */
    public interface TouchEnableCallback {
        boolean isTouchEnabled();
    }

    /**
     * A snap dot's position plus the flag that arms its vibration during drags; each dot starts
     * armed.
     */
    public static class ProgressDot {
        public boolean active;
        public float x;
        public float y;

        ProgressDot() {
            this(0.0f, 0.0f);
        }

        ProgressDot(float x, float y) {
            active = true;
            this.x = x;
            this.y = y;
        }

        public void setPosition(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }
}
