/*
 * Checks the eyedropper drag on ColorPickerView. After setCurrentBitmap and startPick, each touch
 * over the fitted picture should report the colour of the pixel beneath it, a touch outside the
 * picture should report nothing, and lifting the finger should report closed. The last reported
 * colour should remain available from getColor. Touch events go straight to onTouchEvent on a view
 * measured and laid out at 200x200, with no window.
 */
package com.prisario.photoeditor.view;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The eyedropper the collage shows for a custom border or background colour. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ColorPickerViewTest {

    @Test
    public void dragReportsTheColourUnderTheFingerAndLiftingClosesThePick() {
        Application app = RuntimeEnvironment.getApplication();
        ColorPickerView view = new ColorPickerView(app);
        // Measure and layout give the view its 200x200 size, which the fitting of the picture
        // depends on.
        view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 200, 200);
        // A 2x1 picture is fitted to 200x100, centred: rows 50..150, left half red, right half blue.
        Bitmap picture = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        picture.setPixel(0, 0, Color.RED);
        picture.setPixel(1, 0, Color.BLUE);
        final List<String> events = new ArrayList<>();
        view.setOnColorPickerChangeListener(new ColorPickerView.OnColorPickerChangeListener() {
            @Override
            public void onColorPickerClosed() {
                events.add("closed");
            }

            @Override
            public void onValueChanged(int color) {
                events.add(Integer.toHexString(color));
            }
        });
        view.setCurrentBitmap(picture);
        view.startPick();

        long t = SystemClock.uptimeMillis();
        // Each picture pixel spans 100 view pixels across, so x=40 falls in pixel 0, which is red.
        // y=100 lies inside rows 50..150.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 100, 0));
        // Above the picture: nothing is reported.
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, 20, 0));
        // x=150 falls in pixel 1, which is blue. This is the second and last colour reported.
        view.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 150, 100, 0));
        // Lifting at the same point adds only "closed" and no further colour.
        view.onTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 150, 100, 0));

        // Three events in all: red on down, blue on the second move and then closed. The move to
        // y=20 added none.
        assertEquals(3, events.size());
        assertEquals(Integer.toHexString(Color.RED), events.get(0));
        assertEquals(Integer.toHexString(Color.BLUE), events.get(1));
        assertEquals("closed", events.get(2));
        assertEquals(Color.BLUE, view.getColor());
    }
}
