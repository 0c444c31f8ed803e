/*
 * Covers the decoration-sticker tool. Decorations are added by posting a DecorateSelectEvent to
 * the default EventBus, as the store would. The first scenario drags a sticker, erases and undoes
 * a stroke, deletes it from its corner handle, then adds one again and saves. The second checks
 * one-sided stretching. Touches go straight to the StickerView's onTouchEvent, and adding polls
 * because the decoration loads asynchronously.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Executor;

import app.config.event.DecorateSelectEvent;
import app.res.ResourceIds;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickerFragmentTest {
    /**
     * Captured at construction and put back in tearDown, in case the editor swapped the global
     * executor.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private PhotoEditorActivity activity;
    private File decoration;

    @Before
    public void setUp() throws Exception {
        // The sticker store reads the decorations config through OnlineConfig.
        ResourceServerSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // A 40x40 PNG whose path is posted as the chosen decoration.
        decoration = EditorTestSupport.png(new File(app.getCacheDir(), "decoration.png"), 40, 40);
        activity = EditorTestSupport.openEditor(100, 100, new EditorParams());
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    /** Picks the decoration in the store and waits for the picture to load. */
    private BitmapSticker add(StickerView view) throws InterruptedException {
        // Counting before the post lets the poll see a change even on a second add after a delete,
        // when the count starts again at 0.
        int count = view.getStickerCount();
        EventBus.getDefault().post(new DecorateSelectEvent(decoration.getAbsolutePath()));
        // Waits up to 100 rounds of 20 ms, idling the main looper each time, until a sticker is
        // added. On timeout it returns whatever sticker is current, possibly null.
        for (int i = 0; i < 100 && view.getStickerCount() == count; i++) {
            Thread.sleep(20);
            idle();
        }
        return view.getCurrentBitmapSticker();
    }

    @Test
    public void addMoveEraseAndDeleteADecorationThenKeepOne() throws InterruptedException {
        Bitmap source = activity.getCurrentBitmap();
        activity.findViewById(ResourceIds.editor_tool_sticker).performClick();
        idle();
        StickerView view = activity.findViewById(ResourceIds.sticker_view);

        BitmapSticker sticker = add(view);
        assertEquals(1, view.getBitmapStickerCount());
        // The alpha tab shows while a bitmap sticker is present and hides again after the delete.
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.tab_alpha).getVisibility());

        // Move it by dragging.
        float[] before = new float[9];
        sticker.getMatrix().getValues(before);
        float cx = sticker.getMappedCenter().x;
        float cy = sticker.getMappedCenter().y;
        // A press at the mapped centre drags the body, so the translation shifts by exactly (20,
        // 10).
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(view, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        float[] after = new float[9];
        sticker.getMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.01f);

        // Erase a stroke across it, then undo it.
        Bitmap picture = sticker.getBitmap();
        // The bitmap read just before is compared by identity after the erase and again after
        // undo.
        activity.findViewById(ResourceIds.tab_eraser).performClick();
        // Re-read because the drag moved the centre.
        cx = sticker.getMappedCenter().x;
        cy = sticker.getMappedCenter().y;
        touch(view, MotionEvent.ACTION_DOWN, cx - 10, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 10, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 10, cy);
        // The erase stroke swapped in a new bitmap; undo must return the earlier instance.
        assertNotSame(picture, sticker.getBitmap());
        activity.findViewById(ResourceIds.btn_undo).performClick();
        assertSame(picture, sticker.getBitmap());

        // Delete it with its corner handle.
        activity.findViewById(ResourceIds.tab_alpha).performClick();
        // Read after switching from the eraser tab back to alpha. Indices 0 and 1 are the first
        // corner's x and y, and a single press there deletes the sticker with no move or up.
        float[] corners = sticker.getMappedCorners();
        touch(view, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        assertEquals(0, view.getStickerCount());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.tab_alpha).getVisibility());

        add(view);
        // Saving with one sticker renders a new bitmap at the configured output width and closes
        // the tool.
        activity.findViewById(ResourceIds.btn_save).performClick();
        idle();
        assertNotSame(source, activity.getCurrentBitmap());
        assertEquals(AppConfig.getInstance().getOutputWidth(), activity.getCurrentBitmap().getWidth());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        assertTrue(activity.findViewById(ResourceIds.editor_undo).isEnabled());
    }

    @Test
    public void theStretchTabStretchesAlongOneSide() throws InterruptedException {
        activity.findViewById(ResourceIds.editor_tool_sticker).performClick();
        idle();
        StickerView view = activity.findViewById(ResourceIds.sticker_view);
        BitmapSticker sticker = add(view);
        float width = sticker.getMappedBound().width();
        float height = sticker.getMappedBound().height();

        activity.findViewById(ResourceIds.tab_stretch).performClick();
        // The array holds four x,y pairs; indices 6 and 7 are the fourth corner, used here as the
        // stretch handle.
        float[] corners = sticker.getMappedCorners();
        // The handle corner moves right by half the sticker's width, twice as far from the
        // centre: the width doubles about the centre and the height stays.
        touch(view, MotionEvent.ACTION_DOWN, corners[6], corners[7]);
        touch(view, MotionEvent.ACTION_MOVE, corners[6] + width / 2, corners[7]);
        touch(view, MotionEvent.ACTION_UP, corners[6] + width / 2, corners[7]);
        // For example, a 60-pixel bound has its corner 30 from the centre. A 30-pixel drag puts
        // the corner 60 away, making the bound 120 wide. Both sizes are checked within half a
        // pixel.
        assertEquals(width * 2, sticker.getMappedBound().width(), 0.5f);
        assertEquals(height, sticker.getMappedBound().height(), 0.5f);
    }
}
