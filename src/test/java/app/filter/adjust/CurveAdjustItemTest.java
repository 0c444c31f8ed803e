/*
 * Sets points on a CurveAdjustItem's composite and red curves, then reads the GPUImage tone-curve
 * filter it builds through reflection to check that the points and the spline curves computed from
 * them reached the filter. updatePoints must run after the arrays from getRgbPoints and
 * getRedPoints are edited and before the merged filter is read.
 */
package app.filter.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import app.filter.adjust.util.AdjustValues;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageToneCurveFilter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurveAdjustItemTest {

    /**
     * Looks the field up on GPUImageToneCurveFilter whatever the owner's class, so it only reaches
     * fields that class declares; setAccessible opens the private ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = GPUImageToneCurveFilter.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    @Test
    public void pointsGiveTheToneCurve() throws Exception {
        CurveAdjustItem curve = new CurveAdjustItem();
        assertTrue(AdjustValues.isDefault(curve));
        // The middle level of the composite curve raised from 0.5 to 0.75, and red cut at the top.
        curve.getRgbPoints()[2] = 0.75f;
        curve.getRedPoints()[4] = 0.8f;
        curve.updatePoints();
        assertFalse(AdjustValues.isDefault(curve));

        GPUImageToneCurveFilter tone = (GPUImageToneCurveFilter) curve.getMergedFilters().get(0);
        PointF[] rgb = (PointF[]) field(tone, "rgbCompositeControlPoints");
        assertEquals(5, rgb.length);
        assertEquals(0.5f, rgb[2].x, 0f);
        assertEquals(0.75f, rgb[2].y, 0f);
        assertEquals(0.8f, ((PointF[]) field(tone, "redControlPoints"))[4].y, 0f);
        // The spline through the points lifts the middle of the composite curve and leaves the
        // green channel straight.
        @SuppressWarnings("unchecked")
        List<Float> rgbCurve = (List<Float>) field(tone, "rgbCompositeCurve");
        @SuppressWarnings("unchecked")
        List<Float> greenCurve = (List<Float>) field(tone, "greenCurve");
        // The curve lists hold each level's offset from the straight line: lifting x 0.5 from 0.5
        // to 0.75 raises level 128 by about 0.25 × 255 ≈ 64, above 50, while the untouched green
        // channel stays within 0.5 of 0.
        assertTrue(rgbCurve.get(128) > 50f);
        assertEquals(0f, greenCurve.get(128), 0.5f);
    }
}
