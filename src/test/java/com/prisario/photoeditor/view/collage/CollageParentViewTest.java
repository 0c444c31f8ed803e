/*
 * Checks the background that CollageParentView paints under its children. A Canvas subclass
 * records what dispatchDraw draws, so each setter can be verified by its painted result: white by
 * default, a picked colour, a gradient drawable, a repeating pattern shader, and a picked image
 * scaled to cover the view. The test also expects a getBgParams snapshot, restored through
 * setBgParams, to bring back the pattern and drop the image path.
 */
package com.prisario.photoeditor.view.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.BgParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageParentViewTest {

    /** What the view paints under its children: a colour, a shader-filled rect or a bitmap. */
    private static class BackgroundCanvas extends Canvas {
        /**
         * Each override overwrites this, so after several draw calls the test sees only the last
         * one.
         */
        Object drawn;
        Matrix matrix;

        @Override
        public void drawColor(int color) {
            drawn = color;
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            drawn = paint.getShader();
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            drawn = bitmap;
            // Copied so that later changes to the matrix passed in cannot alter what the test
            // inspects.
            this.matrix = new Matrix(matrix);
        }
    }

    private static BackgroundCanvas draw(CollageParentView view) {
        BackgroundCanvas canvas = new BackgroundCanvas();
        // dispatchDraw is called directly on a fresh canvas. The layout call in the test supplies
        // the 100x100 size.
        view.dispatchDraw(canvas);
        return canvas;
    }

    @Test
    public void backgroundColourGradientPatternAndPickedImage() {
        Application app = RuntimeEnvironment.getApplication();
        CollageParentView view = new CollageParentView(app, null);
        view.layout(0, 0, 100, 100);
        // With no background set, the view is expected to paint white.
        assertEquals(Color.WHITE, draw(view).drawn);

        view.setColorBg(Color.MAGENTA, true);
        assertEquals(Color.MAGENTA, draw(view).drawn);
        // The true argument is expected to mark the colour as picked, which isPickerColor then
        // reports.
        assertTrue(view.isPickerColor());

        view.setGradientBg(R.drawable.bg_circle_setting_item);
        assertTrue(view.getBgObject() instanceof Drawable);
        assertEquals(R.drawable.bg_circle_setting_item, view.getGradientDrawableId());
        // Setting a gradient clears the picked-colour flag.
        assertFalse(view.isPickerColor());

        view.setShaderBg(R.drawable.bg_circle_setting_item);
        assertTrue(view.getBgObject() instanceof BitmapShader);
        // Setting a shader resets the gradient id to 0, so only one kind of background is
        // remembered at a time.
        assertEquals(0, view.getGradientDrawableId());
        assertSame(view.getBgObject(), draw(view).drawn);
        // Snapshot taken while the pattern is active and restored at the end of the test.
        BgParams pattern = view.getBgParams();

        Bitmap picked = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        view.setImagePath("/sdcard/picked.jpg");
        // The path is set before the bitmap, and getImagePath still reports it after the bitmap is
        // applied.
        view.setImageBg(picked);
        // The picked image is scaled to cover the view, centred: its centre lands on the view's.
        BackgroundCanvas canvas = draw(view);
        assertSame(picked, canvas.drawn);
        float[] centre = {10, 5};
        // Worked numbers: the cover scale is max(100/20, 100/10) = 10, so the 20x10 image becomes
        // 200x100. Its centre (10,5) maps to (50,50), and a unit length maps to 10.
        canvas.matrix.mapPoints(centre);
        assertEquals(50f, centre[0], 0.01f);
        assertEquals(50f, centre[1], 0.01f);
        assertEquals(10f, canvas.matrix.mapRadius(1f), 0.01f);
        assertEquals("/sdcard/picked.jpg", view.getImagePath());

        // Cancelling a page puts the saved background back.
        view.setBgParams(pattern);
        assertTrue(view.getBgObject() instanceof BitmapShader);
        // Restoring the pattern snapshot also clears the image path.
        assertNull(view.getImagePath());
    }
}
