/*
 * Tests a sticker view that is 400 px square, using Robolectric. Each test starts from setUp,
 * which sizes the view and installs a listener that appends a word to events for each callback.
 * The helpers add a 100 x 50 bitmap sticker and send single-pointer touches. The tests then check
 * where stickers land, how dragging and the corner and delete handles change them, how a touch on
 * empty space is handled, text rendering, and which sticker a touch picks.
 */
package com.prisario.photoeditor.view.sticker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.prisario.photoeditor.utils.color.GradientPair;
import com.prisario.photoeditor.view.sticker.item.StickerItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerViewTest {
    private StickerView stickerView;
    /**
     * Holds callback names in call order, so assertions compare its toString, such as "[added,
     * selected]". JUnit makes a new instance for each test, so the list starts empty every time.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        stickerView = new StickerView(app);
        // The exact 400 px size gives the view a real width and height before stickers arrive. The
        // expected centre (200, 200) in the tests follows from this size.
        stickerView.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        stickerView.layout(0, 0, 400, 400);
        stickerView.setOnStickerOperationListener(new StickerOperationListener() {
            @Override
            public void onStickerAdded(StickerItem item) {
                events.add("added");
            }

            @Override
            public void onStickerDeleted(StickerItem item) {
                events.add("deleted");
            }

            @Override
            public void onStickerSelected(StickerItem item) {
                events.add("selected");
            }

            @Override
            public void onTouchOutside(MotionEvent event) {
                events.add("outside");
            }
        });
    }

    private BitmapSticker addBitmapSticker() {
        // With a longer side of 100 and a scale of 2, the sticker covers 200 x 100 on screen: x
        // from 100 to 300 and y from 150 to 250.
        Bitmap bitmap = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        BitmapSticker sticker = new BitmapSticker(RuntimeEnvironment.getApplication(), bitmap, "/sticker.png", 1);
        stickerView.addSticker(sticker);
        return sticker;
    }

    private boolean touch(int action, float x, float y) {
        // Down time and event time are the same, and meta state is 0. The event is recycled right
        // after dispatch, so the view only sees it during the call.
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        boolean handled = stickerView.onTouchEvent(event);
        event.recycle();
        return handled;
    }

    /**
     * Sends a single move straight to the target, so the result depends only on the start and end
     * points.
     */
    private void gesture(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void addedStickerIsCentredHalfTheViewAndCurrent() {
        BitmapSticker sticker = addBitmapSticker();

        assertEquals("[added]", events.toString());
        assertSame(sticker, stickerView.getCurrentBitmapSticker());
        assertNull(stickerView.getCurrentTextSticker());
        PointF center = sticker.getMappedCenter();
        assertEquals(200f, center.x, 0.01f);
        assertEquals(200f, center.y, 0.01f);
        // The longer side (100 px) becomes half of the 400 px view.
        assertEquals(2f, sticker.getCurrentScale(), 0.001f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aFillColourAtZeroStrengthLeavesTheLettersVisible() {
        TextSticker text = new TextSticker(RuntimeEnvironment.getApplication(), 0).setText("A")
                .setFillColor(new GradientPair(0xFFFF0000, 0xFF0000FF)).refresh();
        Bitmap bitmap = Bitmap.createBitmap(text.getWidth(), text.getHeight(), Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(bitmap));
        // Counts pixels with any alpha. The test passes when at least one pixel was drawn.
        int drawn = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                drawn += Color.alpha(bitmap.getPixel(x, y)) > 0 ? 1 : 0;
            }
        }
        assertTrue(drawn > 0);
    }

    @Test
    public void dragMovesTheTouchedSticker() {
        BitmapSticker sticker = addBitmapSticker();

        // Grabs the sticker at its centre and moves by (50, 20), so the centre should move by the
        // same offset.
        gesture(200, 200, 250, 220);

        PointF center = sticker.getMappedCenter();
        assertEquals(250f, center.x, 0.01f);
        assertEquals(220f, center.y, 0.01f);
        // The touch still fires "selected", although adding had already made this sticker current.
        assertEquals("[added, selected]", events.toString());
    }

    @Test
    public void cornerHandleScalesAndRotatesAboutTheCentre() {
        BitmapSticker sticker = addBitmapSticker();
        // Bottom-right corner of the 200 x 100 sticker centred at (200, 200).
        float[] corners = sticker.getMappedCorners();
        assertEquals(300f, corners[6], 0.01f);
        assertEquals(250f, corners[7], 0.01f);

        // From (+100, +50) to (-100, +200) relative to the centre: twice as far, turned 90 degrees.
        gesture(300, 250, 100, 400);

        // The distance from the centre grows from about 111.8 to about 223.6, which doubles the
        // scale from 2 to 4. The angle goes from atan2(50, 100), about 26.57 degrees, to
        // atan2(200, -100), about 116.57 degrees, a difference of 90.
        assertEquals(4f, sticker.getCurrentScale(), 0.001f);
        assertEquals(90f, sticker.getCurrentAngle(), 0.01f);
        assertEquals(200f, sticker.getMappedCenter().x, 0.01f);
        assertEquals(200f, sticker.getMappedCenter().y, 0.01f);
    }

    @Test
    public void deleteHandleRemovesTheCurrentSticker() {
        BitmapSticker sticker = addBitmapSticker();
        float[] corners = sticker.getMappedCorners();

        // A lone ACTION_DOWN on the first mapped corner is enough to delete the sticker; no up or
        // move follows.
        touch(MotionEvent.ACTION_DOWN, corners[0], corners[1]);

        assertEquals(0, stickerView.getStickerCount());
        assertNull(stickerView.getCurrentSticker());
        assertEquals("[added, deleted]", events.toString());
    }

    @Test
    public void touchOnNoStickerLetsTheCurrentOneGoAndIsNotConsumed() {
        addBitmapSticker();

        // (20, 380) lies outside the sticker's span, so no sticker or handle is hit.
        boolean handled = touch(MotionEvent.ACTION_DOWN, 20, 380);

        // A false return leaves the touch for views beneath. The sticker itself stays in the list.
        assertEquals(false, handled);
        assertNull(stickerView.getCurrentSticker());
        assertEquals(1, stickerView.getStickerCount());
        assertEquals("[added, outside]", events.toString());
    }

    @Test
    public void topmostStickerIsPickedAndCountsSeparateBitmapStickers() {
        BitmapSticker first = addBitmapSticker();
        TextSticker text = new TextSticker(RuntimeEnvironment.getApplication(), 0);
        text.setText("Hi").refresh();
        stickerView.addSticker(text);
        // Clearing the current sticker makes the pick below come from the touch alone, not from
        // the last one added.
        stickerView.setHandlingSticker(null);

        // Both stickers cover the view centre. The text sticker was added later, and it is the one
        // chosen.
        touch(MotionEvent.ACTION_DOWN, 200, 200);

        assertSame(text, stickerView.getCurrentSticker());
        assertSame(text, stickerView.getCurrentTextSticker());
        assertNull(stickerView.getCurrentBitmapSticker());
        // The editors refuse a new sticker once getStickerCount() reaches 25.
        assertEquals(2, stickerView.getStickerCount());
        // Only stickers added as bitmaps count here, so the text sticker raises the total but not
        // this count.
        assertEquals(1, stickerView.getBitmapStickerCount());
        assertTrue(stickerView.getStickers().indexOf(first) < stickerView.getStickers().indexOf(text));
    }
}
