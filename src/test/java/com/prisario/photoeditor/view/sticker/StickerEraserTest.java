/*
 * Drives a BitmapSticker's eraser through StickerView touches and checks its edit history by
 * object identity. Each erasing stroke yields a new Bitmap, so undo, redo, discard and confirm can
 * be verified by which exact bitmap the sticker holds afterwards. The cutout flag on the view
 * decides whether a stroke erases or drags, and the second test shows the same stroke shape doing
 * each in turn.
 */
package com.prisario.photoeditor.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The picture-sticker eraser as the collage's sticker editing panels drive it through StickerView. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerEraserTest {
    private StickerView stickerView;
    private BitmapSticker sticker;
    /**
     * The bitmap the sticker starts with, kept so later assertions can tell whether the sticker
     * went back to this very object.
     */
    private Bitmap loaded;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        stickerView = new StickerView(app);
        stickerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        // A fixed 400 x 400 layout gives the view a known size, so the sticker is placed at a
        // known spot before any stroke.
        stickerView.layout(0, 0, 400, 400);
        loaded = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        sticker = new BitmapSticker(app, loaded, "/sdcard/a.png", 1);
        stickerView.addSticker(sticker);
    }

    /**
     * A one-finger gesture of three events whose single move jumps straight from the start point
     * to the end point.
     */
    private void stroke(float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        stickerView.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        stickerView.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, y1, 0));
        stickerView.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    @Test
    public void strokesInCutoutModeEditThePictureAndCanBeUndoneRedoneAndDiscarded() {
        // The sticker's top-left corner on screen, read before any stroke; strokes are placed
        // relative to it so they land inside the picture, and it shows later whether the sticker
        // moved.
        float[] bound = {sticker.getMappedBound().left, sticker.getMappedBound().top};
        stickerView.setCutout(true);
        stickerView.setEraserType(1);
        stroke(bound[0] + 10, bound[1] + 10, bound[0] + 60, bound[1] + 60);
        Bitmap afterFirst = sticker.getBitmap();
        // Erasing did not draw into the loaded bitmap: the sticker now holds a different object.
        assertNotSame(loaded, afterFirst);
        // The stroke did not move the sticker.
        assertEquals(bound[0], sticker.getMappedBound().left, 0.01f);
        stroke(bound[0] + 20, bound[1] + 10, bound[0] + 20, bound[1] + 90);
        Bitmap afterSecond = sticker.getBitmap();

        // Undo steps back one stroke to the exact bitmap object left by the first stroke, and redo
        // steps forward again to the second one.
        sticker.undoErase();
        assertSame(afterFirst, sticker.getBitmap());
        sticker.redoErase();
        assertSame(afterSecond, sticker.getBitmap());
        // Discard drops every stroke since the last confirm and restores the loaded bitmap itself.
        sticker.discardErase();
        assertSame(loaded, sticker.getBitmap());
    }

    @Test
    public void confirmKeepsTheErasedPictureAndOutsideCutoutModeTouchesMoveTheSticker() {
        float left = sticker.getMappedBound().left;
        float top = sticker.getMappedBound().top;
        stickerView.setCutout(true);
        stroke(left + 10, top + 10, left + 40, top + 40);
        Bitmap erased = sticker.getBitmap();
        // Confirm makes the erased bitmap the new starting point, so the discard that follows has
        // nothing to roll back.
        sticker.confirmErase();
        sticker.discardErase();
        assertSame(erased, sticker.getBitmap());

        stickerView.setCutout(false);
        // With cutout off, this stroke drags the sticker 30 px to the right and leaves the picture
        // alone.
        stroke(left + 50, top + 50, left + 80, top + 50);
        assertEquals(left + 30, sticker.getMappedBound().left, 0.01f);
        assertSame(erased, sticker.getBitmap());
    }
}
