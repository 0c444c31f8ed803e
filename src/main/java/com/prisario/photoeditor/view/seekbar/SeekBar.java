/*
 * Draws its own track, fill and thumb in onDraw and works out progress from the touch x position.
 * A setProgress call or a drag goes through one clamp-and-notify step that reports only real
 * changes, with fromUser telling the two sources apart. The track is inset by the thumb radius at
 * both ends, so xOf and trackTo map between progress and x over the same span. The listener
 * receives start and stop tracking calls around each touch sequence.
 */
package com.prisario.photoeditor.view.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The editors' horizontal slider, progress 0..max (100). With doubleOri the filled part starts at
 * the middle, for values that go both ways. A gradient colour list paints the whole track instead
 * (hue, colour temperature). A disabled bar ignores touches and is drawn faded.
 */
public class SeekBar extends View {
    private static final int[] HUE_COLORS = {0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
            0xFF0000FF, 0xFFFF00FF, 0xFFFF0000};
    private static final int[] TEMPERATURE_COLORS = {0xFF3A8FFF, 0xFFFFFFFF, 0xFFFFA030};

    /**
     * One Paint is reused for the track, fill and thumb, so every draw step sets its own colour or
     * shader first.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private int progress;
    private boolean doubleOri;
    /**
     * When set, this colour list replaces both the plain track and the fill.
     */
    private int[] gradientColors;
    private int trackColor = 0xFF5A5A5A;
    private int progressColor = 0xFFFF4081;
    private int thumbColor = Color.WHITE;
    private float thumbRadius;
    private float trackHeight;
    private SeekBarListener listener;
    /**
     * Changed only through setTrackingTouch, never by the touch handling itself.
     */
    private boolean trackingTouch;

    public SeekBar(Context context) {
        this(context, null);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // The sizes are in dp. On a density of 2 this gives an 8 dp thumb of 16 pixels radius and
        // a 3 dp track 6 pixels tall.
        thumbRadius = 8 * density;
        trackHeight = 3 * density;
    }

    public void setOnSeekBarChangeListener(SeekBarListener listener) {
        this.listener = listener;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        // Clamps the current progress to the new range. For example, setMax(50) with progress 80
        // gives 50 and a listener call with fromUser false.
        this.max = max;
        setProgress(progress);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        setProgress(progress, false);
    }

    private void setProgress(int value, boolean fromUser) {
        // Out-of-range values are pinned to 0..max. The listener fires only when the value
        // actually changes, so setting the same value twice produces a single callback.
        value = Math.max(0, Math.min(max, value));
        if (value != progress) {
            progress = value;
            invalidate();
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
    }

    /**
     * Marks the thumb as being dragged: it is drawn in the progress colour until unmarked.
     */
    public void setTrackingTouch(boolean trackingTouch) {
        this.trackingTouch = trackingTouch;
        invalidate();
    }

    public void setDoubleOri(boolean doubleOri) {
        this.doubleOri = doubleOri;
        invalidate();
    }

    public boolean isDoubleOri() {
        return doubleOri;
    }

    /** Paints the track with these colours left to right; null goes back to the plain track. */
    public void setGradientColor(int[] colors) {
        this.gradientColors = colors;
        invalidate();
    }

    /** Type 0 is the plain track; type 1 keeps the gradient set with setGradientColor. */
    public void setType(int type) {
        // Any type other than 0 leaves the gradient as it is.
        if (type == 0) {
            setGradientColor(null);
        }
    }

    public int[] getHueColors() {
        // Returns a copy, so a caller that edits the array leaves the shared constant unchanged.
        return HUE_COLORS.clone();
    }

    public int[] getColorTemperatureColors() {
        return TEMPERATURE_COLORS.clone();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Fades the whole view to 40% opacity when it is disabled.
        setAlpha(enabled ? 1f : 0.4f);
    }

    private float trackLeft() {
        // Insetting by the thumb radius keeps the thumb circle inside the view at 0 and at max.
        return getPaddingLeft() + thumbRadius;
    }

    private float trackRight() {
        return getWidth() - getPaddingRight() - thumbRadius;
    }

    private float xOf(int value) {
        // For example, with a track from x 20 to 220 and max 100, a value of 25 sits at 20 + 200 ×
        // 25 / 100 = 70.
        return trackLeft() + (trackRight() - trackLeft()) * value / max;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The wanted height is the thumb's diameter plus vertical padding; the width simply
        // follows the parent's spec.
        int height = resolveSize((int) (thumbRadius * 2 + getPaddingTop() + getPaddingBottom()), heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cy = getHeight() / 2f;
        float left = trackLeft();
        float right = trackRight();
        rect.set(left, cy - trackHeight / 2, right, cy + trackHeight / 2);
        if (gradientColors != null) {
            // The gradient runs along the track only, and clamping holds the end colours outside
            // it; no fill part is drawn in this mode.
            paint.setShader(new LinearGradient(left, 0, right, 0, gradientColors, null, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
            paint.setShader(null);
        } else {
            paint.setColor(trackColor);
            canvas.drawRoundRect(rect, trackHeight / 2, trackHeight / 2, paint);
            // With doubleOri, the fill runs from the middle value toward the thumb. For example,
            // with max 100 and progress 30, it covers x of 30 up to x of 50; min and max put the
            // two ends in order for either side.
            float from = doubleOri ? xOf(max / 2) : left;
            float to = xOf(progress);
            rect.set(Math.min(from, to), cy - trackHeight / 2, Math.max(from, to), cy + trackHeight / 2);
            paint.setColor(progressColor);
            canvas.drawRect(rect, paint);
        }
        paint.setColor(trackingTouch ? progressColor : thumbColor);
        canvas.drawCircle(xOf(progress), cy, thumbRadius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Stops a scrolling parent from taking over the gesture while the thumb is
                // dragged.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // Moves the thumb straight to the finger on press, so a tap on the track jumps
                // there.
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_MOVE:
                trackTo(event.getX());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position counts on release or cancel too, and stop tracking is always
                // reported after it.
                trackTo(event.getX());
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void trackTo(float x) {
        float width = trackRight() - trackLeft();
        // Before layout, or when the padding eats the width, there is no track to map onto, and
        // the touch is ignored.
        if (width <= 0) {
            return;
        }
        // This inverts xOf. With the track from 20 to 220 and max 100, x = 70 gives round(50 / 200
        // × 100) = 25; positions past either end are clamped by setProgress.
        setProgress(Math.round((x - trackLeft()) / width * max), true);
    }
}
