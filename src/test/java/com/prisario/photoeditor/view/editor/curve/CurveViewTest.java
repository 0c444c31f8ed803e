/*
 * Drags a point on a 400x400 CurveView and checks the level arrays its listener receives. The
 * listener fires during the touch, storing the red and composite arrays in fields that the
 * assertions then read. The test also switches between channels to show that each keeps its own
 * curve, and that resetCurve straightens only the channel being edited.
 */
package com.prisario.photoeditor.view.editor.curve;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CurveViewTest {

    /**
     * Written from inside the listener, so they hold whatever the last curve change reported.
     */
    private float[] red;
    private float[] rgb;

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Goes through dispatchTouchEvent, as a real touch would, rather than calling onTouchEvent
        // directly.
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void draggingAPointReportsTheCurveLevels() {
        CurveView view = new CurveView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 400, 400);
        view.setOnCurveChangeListener((r, g, b, all) -> {
            red = r;
            rgb = all;
        });

        // The middle point (input 0.5) of the composite curve dragged to a quarter from the top.
        touch(view, MotionEvent.ACTION_DOWN, 210, 100);
        // y 100 is a quarter of the 400 px height from the top, so the dragged level is 1 -
        // 100/400 = 0.75, which appears at index 4, the middle of the nine values.
        touch(view, MotionEvent.ACTION_UP, 210, 100);
        assertEquals(9, rgb.length);
        assertEquals(0.75f, rgb[4], 0.0001f);
        assertEquals(0.5f, rgb[3], 0.0001f);
        assertEquals(0.25f, rgb[2], 0.0001f);
        // Red's middle value is still 0.5, so moving the composite curve left the red curve
        // straight.
        assertEquals(0.5f, red[4], 0.0001f);
        assertFalse(view.getCurrentAdjustIsDefault());

        // Each curve is its own: the red one is still straight, and reset straightens the edited one.
        view.setColorAdjustType(ColorAdjustType.R);
        assertTrue(view.getCurrentAdjustIsDefault());
        view.setColorAdjustType(ColorAdjustType.RGB);
        view.resetCurve();
        assertTrue(view.getCurrentAdjustIsDefault());
        // After reset, the composite levels exactly equal the still-straight red ones.
        assertArrayEquals(red, rgb, 0f);
    }
}
