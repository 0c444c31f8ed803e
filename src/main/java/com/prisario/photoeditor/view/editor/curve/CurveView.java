/*
 * Lets the user shape four tone curves, the composite and one per channel, each held as five
 * output levels at evenly spaced inputs in a map keyed by ColorAdjustType. setColorAdjustType
 * picks which curve is drawn and dragged. A touch maps the finger's x to the nearest point and its
 * y to a level clamped to 0..1. Every drag step or reset redraws the view and hands the listener
 * all four curves, each resampled to nine levels by linear interpolation between its points.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.EnumMap;
import java.util.Map;

/**
 * Tone curves of the composite and of each channel, edited by dragging one of five points (at
 * inputs 0, 1/4, ... 1) up or down. Each change reports, for every curve, its output levels
 * (0..1) at the nine inputs 0, 1/8, ... 1; the even ones are the points.
 */
public class CurveView extends View {

    public interface OnCurveChangeListener {
        void onCurveChanged(float[] redPoints, float[] greenPoints, float[] bluePoints, float[] rgbPoints);
    }

    private static final int POINT_COUNT = 5;
    private static final int SAMPLE_COUNT = 9;

    /**
     * The constructor gives every type its own array, so get never returns null here; drags write
     * into that array in place.
     */
    private final Map<ColorAdjustType, float[]> curves = new EnumMap<>(ColorAdjustType.class);
    private ColorAdjustType type = ColorAdjustType.RGB;
    private OnCurveChangeListener listener;
    /**
     * Index of the point being dragged, or -1 between gestures, so a MOVE that arrives without a
     * DOWN changes nothing.
     */
    private int dragIndex = -1;

    private final Paint gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public CurveView(Context context) {
        this(context, null);
    }

    public CurveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (ColorAdjustType t : ColorAdjustType.values()) {
            curves.put(t, identity());
        }
        float density = getResources().getDisplayMetrics().density;
        gridPaint.setColor(Color.GRAY);
        gridPaint.setStrokeWidth(density);
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeWidth(2 * density);
        pointPaint.setStyle(Paint.Style.FILL);
        updateColor();
    }

    /**
     * Levels i/4 for i = 0..4, that is 0, 0.25, 0.5, 0.75 and 1, the straight line. Each call
     * returns a new array, so no two curves ever share one.
     */
    private static float[] identity() {
        float[] points = new float[POINT_COUNT];
        for (int i = 0; i < POINT_COUNT; i++) {
            points[i] = i / (float) (POINT_COUNT - 1);
        }
        return points;
    }

    public void setOnCurveChangeListener(OnCurveChangeListener listener) {
        this.listener = listener;
    }

    public void setColorAdjustType(ColorAdjustType type) {
        this.type = type;
        updateColor();
        invalidate();
    }

    /**
     * Whether the curve being edited is still the straight line.
     */
    public boolean getCurrentAdjustIsDefault() {
        // The exact float comparison works because identity computes each level the same way every
        // time; a point dragged back near its old place, but not exactly onto it, counts as
        // changed.
        float[] points = curves.get(type);
        float[] identity = identity();
        for (int i = 0; i < POINT_COUNT; i++) {
            if (points[i] != identity[i]) {
                return false;
            }
        }
        return true;
    }

    /**
     * Straightens the curve being edited.
     */
    public void resetCurve() {
        // The array is replaced rather than refilled; the other three curves keep their shape.
        curves.put(type, identity());
        invalidate();
        notifyChanged();
    }

    private void updateColor() {
        // The composite curve is drawn in white.
        int color = type == ColorAdjustType.R ? Color.RED
                : type == ColorAdjustType.G ? Color.GREEN
                : type == ColorAdjustType.B ? Color.BLUE : Color.WHITE;
        curvePaint.setColor(color);
        pointPaint.setColor(color);
    }

    private static float[] samples(float[] points) {
        float[] samples = new float[SAMPLE_COUNT];
        // step = 8 / 4 = 2, so even samples copy a point and odd ones lie halfway between two
        // points. For example, k = 3 gives i = 1 and t = 0.5, the mean of points[1] and points[2].
        // k = 8 gives i = 4 with no remainder, so points[i + 1] is never read past the end.
        int step = (SAMPLE_COUNT - 1) / (POINT_COUNT - 1);
        for (int k = 0; k < SAMPLE_COUNT; k++) {
            int i = k / step;
            if (k % step == 0) {
                samples[k] = points[i];
            } else {
                float t = (k % step) / (float) step;
                samples[k] = points[i] + (points[i + 1] - points[i]) * t;
            }
        }
        return samples;
    }

    private void notifyChanged() {
        if (listener != null) {
            // The arguments go in the interface's order: red, green, blue, then composite.
            listener.onCurveChanged(samples(curves.get(ColorAdjustType.R)), samples(curves.get(ColorAdjustType.G)),
                    samples(curves.get(ColorAdjustType.B)), samples(curves.get(ColorAdjustType.RGB)));
        }
    }

    private float xOf(int index) {
        // The width inside the padding is split into four equal parts, one per gap between points.
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * index / (float) (POINT_COUNT - 1);
    }

    private float yOf(float level) {
        // The y axis is inverted: level 1 lies on the top padding edge and level 0 on the bottom
        // one.
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) * (1f - level);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each pass draws one vertical and one horizontal line, giving a 5 x 5 grid through the
        // point positions.
        for (int i = 0; i < POINT_COUNT; i++) {
            canvas.drawLine(xOf(i), yOf(0f), xOf(i), yOf(1f), gridPaint);
            canvas.drawLine(xOf(0), yOf(i / (float) (POINT_COUNT - 1)), xOf(POINT_COUNT - 1), yOf(i / (float) (POINT_COUNT - 1)), gridPaint);
        }
        float[] points = curves.get(type);
        path.reset();
        // With the stroke at 2 dp, the point circles have a 6 dp radius.
        float radius = curvePaint.getStrokeWidth() * 3;
        for (int i = 0; i < POINT_COUNT; i++) {
            if (i == 0) {
                path.moveTo(xOf(i), yOf(points[i]));
            } else {
                path.lineTo(xOf(i), yOf(points[i]));
            }
            canvas.drawCircle(xOf(i), yOf(points[i]), radius, pointPaint);
        }
        canvas.drawPath(path, curvePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable area, the divisions below would be by zero, so the gesture is refused.
        if (width <= 0 || height <= 0) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The fraction across the inner width, in point steps. For example, with width 400
                // and x 130 past the padding, 1.3 rounds to index 1. Clamping to 0..4 sends
                // touches in the padding to the end points.
                float position = (event.getX() - getPaddingLeft()) / width * (POINT_COUNT - 1);
                dragIndex = Math.max(0, Math.min(POINT_COUNT - 1, Math.round(position)));
                // fall through: the point follows the finger from the first touch
            case MotionEvent.ACTION_MOVE:
                if (dragIndex >= 0) {
                    // The inverse of yOf: the top padding edge gives 1 and the bottom one gives 0,
                    // and touches beyond these are clamped.
                    float level = 1f - (event.getY() - getPaddingTop()) / height;
                    curves.get(type)[dragIndex] = Math.max(0f, Math.min(1f, level));
                    invalidate();
                    notifyChanged();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending the gesture stops later MOVE events from moving a point.
                dragIndex = -1;
                return true;
            default:
                // Other actions, such as a second pointer going down, are not consumed.
                return false;
        }
    }
}
