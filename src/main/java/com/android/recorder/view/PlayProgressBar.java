/*
 * A playback seek bar with two modes. Big mode draws a track, a progress fill, a round thumb and
 * current and total time labels. Small mode shrinks the view to a thin bar with no thumb or
 * labels, and ignores touches. The position is kept as thumbX, a pixel x, and is converted to and
 * from milliseconds using trackLength (width minus both paddings) and duration. moveThumbTo turns
 * a time into thumbX, while currentProgress turns thumbX back into a time for the ProgressListener
 * during touches. setTime must supply a nonzero duration before moveThumbTo has any effect.
 */
package com.android.recorder.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.recorder.StyleAttrIds;
import com.android.recorder.settings.DecimalMath;
import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class PlayProgressBar extends View {
    /**
     * Values for setMode and getMode; onDraw handles only these two.
     */
    public static final int mode_Big = 0;
    public static final int mode_Small = 1;
    private long currentTime;
    private float fullHeight;
    /**
     * The view forces these heights on itself in big and small mode; they come from styled
     * attributes, with 36 dp and 10 dp as defaults.
     */
    private float compactHeight;
    private int horizontalPadding;
    /**
     * Makes onSizeChanged place the thumb at the left end only the first time.
     */
    private boolean initialized;
    private Paint textPaint;
    private Paint thumbPaint;
    private int thumbColor;
    private int thumbRadius;
    private int thumbX;
    private Paint trackPaint;
    private int trackColor;
    /**
     * thumbX ranges from horizontalPadding to horizontalPadding + trackLength.
     */
    private int trackLength;
    /**
     * Set together with duration by setTime; totalTime is only shown as text, and duration drives
     * the conversions.
     */
    private long totalTime;
    private int progressColor;
    private int mode = mode_Big;
    private int viewHeight;
    private int viewWidth;
    private ProgressListener progressListener;
    private long duration;

    public PlayProgressBar(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public PlayProgressBar(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initView(context, attributeSet, i);
    }

    /**
     * Turns the fraction of the track left of the thumb into milliseconds: with padding 40,
     * trackLength 1000 and thumbX 540, a ratio of 0.5 with duration 60000 gives 30000.
     */
    private long currentProgress() {
        return (long) (DecimalMath.divideLongs(this.thumbX - this.horizontalPadding, this.trackLength) * this.duration);
    }

    /**
     * Formats as zero-padded mm:ss with fractional seconds dropped and no cap on minutes: 125000
     * ms gives "02:05", and 3725000 ms gives "62:05".
     */
    private String formatTime(long millis) {
        int totalSeconds = (int) (millis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        String text = "";
        if (minutes < 10) {
            StringBuilder sb = new StringBuilder();
            sb.append(text);
            sb.append("0");
            sb.append(minutes);
            text = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(minutes);
            sb2.append(text);
            text = sb2.toString();
        }
        if (seconds < 10) {
            StringBuilder sb3 = new StringBuilder();
            sb3.append(text);
            sb3.append(":");
            sb3.append("0");
            sb3.append(seconds);
            return sb3.toString();
        }
        StringBuilder sb4 = new StringBuilder();
        sb4.append(text);
        sb4.append(":");
        sb4.append(seconds);
        sb4.append("");
        return sb4.toString();
    }

    /**
     * Accepts a press anywhere between the paddings and within ten thumb radii of the view's
     * vertical middle, not only on the thumb.
     */
    private boolean isInThumbArea(int x, int y) {
        if (x > this.horizontalPadding && x < this.viewWidth - this.horizontalPadding && y > (this.viewHeight / 2) - (this.thumbRadius * 10) && y < (this.viewHeight / 2) + (this.thumbRadius * 10)) {
            return true;
        }
        return false;
    }

    /**
     * Indexes are positions in the StyleAttrIds arrays. The second array is read from the style
     * resource i, not from the XML attributes, and thumbRadius falls back to 16 raw pixels.
     */
    private void initView(Context context, AttributeSet attributeSet, int i) {
        this.trackColor = getResources().getColor(R.color.white_alpha_50);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attributeSet, StyleAttrIds.progressBarHeights);
        this.fullHeight = obtainStyledAttributes.getDimension(0, DimenUtils.dp2px(context, 36.0f));
        this.compactHeight = obtainStyledAttributes.getDimension(1, DimenUtils.dp2px(context, 10.0f));
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(i, StyleAttrIds.progressBarStyle);
        this.progressColor = obtainStyledAttributes2.getColor(0, getResources().getColor(R.color.theme_color));
        this.thumbColor = obtainStyledAttributes2.getColor(1, getResources().getColor(R.color.white));
        this.thumbRadius = (int) obtainStyledAttributes2.getDimension(2, 16.0f);
        this.horizontalPadding = DimenUtils.dp2px(context, 16.0f);
        obtainStyledAttributes2.recycle();
        this.trackPaint = new Paint();
        this.trackPaint.setAntiAlias(true);
        this.trackPaint.setStrokeWidth((float) DimenUtils.dp2px(getContext(), 4.0f));
        this.thumbPaint = new Paint();
        this.thumbPaint.setAntiAlias(true);
        this.thumbPaint.setColor(this.thumbColor);
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setColor(-1);
        this.textPaint.setTextSize(DimenUtils.spToPx(context, 12.0f));
        this.textPaint.setStrokeWidth(4.0f);
    }

    public void moveThumbTo(int i) {
        if (this.duration != 0) {
            // Time to pixels via DecimalMath.divideRoundUp5(i, duration) × trackLength; while
            // duration is 0, the call does nothing, not even update the time label.
            this.thumbX = this.horizontalPadding + ((int) (DecimalMath.divideRoundUp5(i, this.duration) * this.trackLength));
            setCurrentTime(i);
            postInvalidate();
        }
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
        postInvalidate();
    }

    public int getMode() {
        return this.mode;
    }

    public int getProgress() {
        return (int) currentProgress();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Big mode resizes the view to fullHeight when its height differs; the layout uses
        // viewHeight from the last measure.
        if (this.mode == mode_Big) {
            if (getHeight() != ((int) this.fullHeight)) {
                ViewGroup.LayoutParams layoutParams = getLayoutParams();
                layoutParams.height = (int) this.fullHeight;
                setLayoutParams(layoutParams);
            }
            float textSize = this.textPaint.getTextSize();
            // Vertical center of the track, leaving room for the time labels below
            float trackY = ((((float) this.viewHeight) - (((float) this.thumbRadius) * 2.0f)) - textSize) / 2.0f + ((float) this.thumbRadius);
            // thumbBottom is the thumb's bottom edge, and the labels' baseline is one text size
            // below it. Example: height 100, radius 16, text 36 gives trackY = 32,
            // thumbBottom = 48, baseline 84.
            float thumbBottom = ((float) this.thumbRadius) + trackY;
            this.trackPaint.setColor(this.trackColor);
            // The background track spans the whole width between the paddings, and the progress
            // colour is drawn over it up to thumbX.
            canvas.drawLine((float) this.horizontalPadding, trackY, (float) (this.viewWidth - this.horizontalPadding), trackY, this.trackPaint);
            this.trackPaint.setColor(this.progressColor);
            canvas.drawLine((float) this.horizontalPadding, trackY, (float) this.thumbX, trackY, this.trackPaint);
            canvas.drawCircle((float) this.thumbX, trackY, (float) this.thumbRadius, this.thumbPaint);
            float labelBaseline = thumbBottom + textSize;
            String formatTime = formatTime(this.currentTime);
            canvas.drawText(formatTime, (float) this.horizontalPadding, labelBaseline, this.textPaint);
            String formatTime2 = formatTime(this.totalTime);
            // The total time is right-aligned by subtracting its measured text width from the
            // right edge inside the padding.
            canvas.drawText(formatTime2, (this.viewWidth - this.horizontalPadding) - this.textPaint.measureText(formatTime2), labelBaseline, this.textPaint);
        } else if (this.mode == mode_Small) {
            // Small mode sets its height on every draw and draws both lines along y = 0, the top
            // edge.
            ViewGroup.LayoutParams layoutParams2 = getLayoutParams();
            layoutParams2.height = (int) this.compactHeight;
            setLayoutParams(layoutParams2);
            this.trackPaint.setColor(this.trackColor);
            canvas.drawLine((float) this.horizontalPadding, 0.0f, (float) (this.viewWidth - this.horizontalPadding), 0.0f, this.trackPaint);
            this.trackPaint.setColor(this.progressColor);
            canvas.drawLine((float) this.horizontalPadding, 0.0f, (float) this.thumbX, 0.0f, this.trackPaint);
        }
    }

    @Override
    protected void onMeasure(int i, int i2) {
        super.onMeasure(i, i2);
        // trackLength follows the measured width, but thumbX is not rescaled, so after a width
        // change the thumb keeps its pixel offset until the next moveThumbTo or touch.
        this.viewWidth = getMeasuredWidth();
        this.viewHeight = getMeasuredHeight();
        this.trackLength = this.viewWidth - (this.horizontalPadding * 2);
    }

    @Override
    protected void onSizeChanged(int i, int i2, int i3, int i4) {
        // On the first size change only, the thumb is put at the left end and trackLength is set
        // from the new width i; later sizes rely on onMeasure.
        if (!this.initialized) {
            this.initialized = true;
            this.thumbX = this.horizontalPadding;
            this.trackLength = i - (this.thumbX * 2);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.mode == mode_Small) {
            return false;
        }
        int x = (int) motionEvent.getX();
        int y = (int) motionEvent.getY();
        // thumbX follows the finger, clamped to [padding, width − padding], before the action is
        // checked; a DOWN outside the thumb area still moves it.
        this.thumbX = x;
        if (x <= this.horizontalPadding) {
            this.thumbX = this.horizontalPadding;
        } else if (x >= this.viewWidth - this.horizontalPadding) {
            this.thumbX = this.viewWidth - this.horizontalPadding;
        }
        // 0 is DOWN, 1 is UP and 2 is MOVE; other actions, CANCEL among them, still move the thumb
        // but report nothing.
        switch (motionEvent.getAction()) {
            case 0:
                // A DOWN outside the band is consumed without onStartTrackingTouch, yet the
                // following MOVE and UP events still reach this method and report progress.
                if (!isInThumbArea(x, y)) {
                    return true;
                }
                if (this.progressListener != null) {
                    this.progressListener.onStartTrackingTouch();
                    break;
                }
                break;
            case 1:
                if (this.progressListener != null) {
                    this.progressListener.onStopTrackingTouch(currentProgress());
                    break;
                }
                break;
            case 2:
                if (this.progressListener != null) {
                    this.progressListener.onProgress(currentProgress());
                    break;
                }
                break;
        }
        invalidate();
        return true;
    }

    public void setMode(int mode) {
        // A redraw happens only on a real change; onDraw then applies the new height.
        if (this.mode != mode) {
            this.mode = mode;
            postInvalidate();
        }
    }

    public void setOnProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    /**
     * The shown time is reset to 0, but thumbX stays where it was.
     */
    public void setTime(long durationMs) {
        this.currentTime = 0;
        this.totalTime = durationMs;
        this.duration = durationMs;
        postInvalidate();
    }

    public interface ProgressListener {
        void onProgress(long progressMs);

        void onStartTrackingTouch();

        void onStopTrackingTouch(long progressMs);
    }
}
