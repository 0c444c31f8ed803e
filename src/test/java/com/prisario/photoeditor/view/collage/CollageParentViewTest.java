package com.prisario.photoeditor.view.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.BgParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageParentViewTest {

    private static int centre(CollageParentView view) {
        Bitmap out = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(out));
        return out.getPixel(50, 50);
    }

    @Test
    public void backgroundColourGradientPatternAndPickedImage() {
        Application app = RuntimeEnvironment.getApplication();
        CollageParentView view = new CollageParentView(app, null);
        view.layout(0, 0, 100, 100);
        assertEquals(Color.WHITE, centre(view));

        view.setColorBg(Color.MAGENTA, true);
        assertEquals(Color.MAGENTA, centre(view));
        assertTrue(view.isPickerColor());

        view.setGradientBg(R.drawable.bg_circle_setting_item);
        assertTrue(view.getBgObject() instanceof Drawable);
        assertEquals(R.drawable.bg_circle_setting_item, view.getGradientDrawableId());
        assertFalse(view.isPickerColor());

        view.setShaderBg(R.drawable.bg_circle_setting_item);
        assertTrue(view.getBgObject() instanceof BitmapShader);
        assertEquals(0, view.getGradientDrawableId());
        BgParams pattern = view.getBgParams();

        Bitmap picked = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.CYAN);
        view.setImagePath("/sdcard/picked.jpg");
        view.setImageBg(picked);
        assertEquals(Color.CYAN, centre(view));
        assertEquals("/sdcard/picked.jpg", view.getImagePath());

        // Cancelling a page puts the saved background back.
        view.setBgParams(pattern);
        assertTrue(view.getBgObject() instanceof BitmapShader);
        assertNull(view.getImagePath());
    }
}
