package app.filter.adjust;

import android.graphics.PointF;

import java.util.Arrays;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

/**
 * The tone curve: for the composite and for each channel, the output levels (0..1) at evenly
 * spaced inputs 0, 1/(n-1), ... 1. Callers write the arrays in place and then call updatePoints.
 * It has no slider value.
 */
public class CurveAdjustItem extends AdjustItem {

    /**
     * Five points, so the inputs are spaced 0.25 apart.
     */
    private static final int POINT_COUNT = 5;

    private final float[] rgbPoints = identity();
    private final float[] redPoints = identity();
    private final float[] greenPoints = identity();
    private final float[] bluePoints = identity();

    public CurveAdjustItem() {
        super(false, 0f, 0f, new GPUImageToneCurveFilter());
    }

    /**
     * Builds the unchanged curve, where each output equals its input.
     */
    private static float[] identity() {
        float[] points = new float[POINT_COUNT];
        for (int i = 0; i < POINT_COUNT; i++) {
            points[i] = i / (float) (POINT_COUNT - 1);
        }
        return points;
    }

    /**
     * x comes from the index and y from the stored level. For example, levels 0, 0.3, 0.5, 0.75, 1
     * give the point (0.25, 0.3), which lifts the darker tones.
     */
    private static PointF[] toControlPoints(float[] levels) {
        PointF[] points = new PointF[levels.length];
        for (int i = 0; i < levels.length; i++) {
            points[i] = new PointF(i / (float) (levels.length - 1), levels[i]);
        }
        return points;
    }

    public float[] getRgbPoints() {
        return rgbPoints;
    }

    public float[] getRedPoints() {
        return redPoints;
    }

    public float[] getGreenPoints() {
        return greenPoints;
    }

    public float[] getBluePoints() {
        return bluePoints;
    }

    /**
     * Hands the four point arrays to the tone curve filter.
     */
    public void updatePoints() {
        GPUImageToneCurveFilter curve = (GPUImageToneCurveFilter) getParts().get(0);
        curve.setRgbCompositeControlPoints(toControlPoints(rgbPoints));
        curve.setRedControlPoints(toControlPoints(redPoints));
        curve.setGreenControlPoints(toControlPoints(greenPoints));
        curve.setBlueControlPoints(toControlPoints(bluePoints));
    }

    @Override
    public boolean isDefault() {
        // Uses exact float equality, so any level not written back to its precise default counts
        // as changed.
        float[] identity = identity();
        return Arrays.equals(rgbPoints, identity) && Arrays.equals(redPoints, identity)
                && Arrays.equals(greenPoints, identity) && Arrays.equals(bluePoints, identity);
    }

    @Override
    protected void apply(float value) {
    }
}
