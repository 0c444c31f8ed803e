/*
 * Checks what FitView draws, using a Canvas that records each drawColor, drawRect and drawBitmap
 * call as a string instead of drawing. Each test compares the whole list, so both the order of
 * calls and their values matter. Every test starts with a 100x50 photo in a 400x400 view, which
 * fits as 400x200 centred between y 100 and 300. One test covers a colour background with a
 * coloured border; the other covers a picture background with a zoomed-out photo and then an
 * export.
 */
package com.prisario.photoeditor.view.editor.fit;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FitViewTest {
    private FitView view;
    /**
     * Filled by the recorder and cleared between draws within a test.
     */
    private final List<String> calls = new ArrayList<>();

    /** Records what the view draws. */
    private final Canvas recorder = new Canvas() {
        @Override
        public void drawColor(int color) {
            calls.add("color " + Integer.toHexString(color));
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            calls.add("rect " + rect.toShortString() + " " + Integer.toHexString(paint.getColor()));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            calls.add("photo " + dst.toShortString());
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            float[] values = new float[9];
            matrix.getValues(values);
            // Only the x scale and the y translation are recorded, because these decide how the
            // picture background covers the view.
            calls.add("picture scale " + values[Matrix.MSCALE_X] + " dy " + values[Matrix.MTRANS_Y]);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        view = new FitView(app);
        // The view is laid out without a measure pass, so its 400x400 size comes from these bounds
        // alone.
        view.layout(0, 0, 400, 400);
        // A 2:1 photo fits the 400x400 canvas as 400x200, centred.
        view.setBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888), true);
    }

    @Test
    public void colourBackgroundAndBorderAroundThePhoto() {
        view.setColorBg(Color.RED, false);
        view.setBorderType(FitView.BORDER_COLOR);
        view.setBorderColor(Color.BLUE);
        view.setBorderWidthProgress(50);
        view.draw(recorder);
        // Border at progress 50: 5% of the photo's shorter side (200) on each side.
        assertEquals("[color ffff0000, rect [-10.0,90.0][410.0,310.0] ff0000ff, photo [0.0,100.0][400.0,300.0]]",
                calls.toString());

        calls.clear();
        // With a border colour of 0, the border rect is skipped entirely.
        view.setBorderColor(0);
        view.draw(recorder);
        assertEquals("[color ffff0000, photo [0.0,100.0][400.0,300.0]]", calls.toString());
    }

    @Test
    public void pictureBackgroundCoversTheCanvasAndZoomShrinksThePhoto() {
        view.setImageBg(Bitmap.createBitmap(10, 20, Bitmap.Config.ARGB_8888));
        view.setScale(0.5f);
        view.draw(recorder);
        // A scale of 40 turns the 10x20 picture into 400x800, and dy = (400 - 800) / 2 = -200
        // centres it. At zoom 0.5 the photo is 200x100, centred from 100,150 to 300,250.
        assertEquals("[picture scale 40.0 dy -200.0, photo [100.0,150.0][300.0,250.0]]", calls.toString());

        Bitmap result = view.createBitmap(2f, 800, 800);
        // The export is sized to the requested 800x800, whatever the view's own size is.
        assertEquals(800, result.getWidth());
        assertEquals(800, result.getHeight());
    }
}
