/*
 * Drives the doodle tool of the photo editor through its real views on a blank 100x100 photo. Each
 * test opens the tool, draws with synthetic touch events and then leaves the tool, either by
 * saving or by pressing back. Background work runs inline and the main looper is idled after each
 * action, so every assertion sees a settled UI. The draw history is a singleton, so setUp clears
 * it before the editor opens; otherwise undo state could carry over between tests.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.draw.DrawHistory;
import com.prisario.photoeditor.view.draw.DrawView;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.IOException;
import java.util.concurrent.Executor;

import app.dialog.download.NativeAdDialog;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoodleFragmentTest {
    /**
     * Captured when the test instance is built, before setUp replaces it, so tearDown can restore
     * the executor every other test expects.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Runs each background task on the calling thread, so work the editor hands off has
        // finished before the call that posted it returns.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Gives external storage a reported block count, free count and available count, so
        // storage queries made while the editor runs get numbers instead of defaults.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // Clears the shared history singleton so the undo and redo state of one test can't enable
        // buttons in the next.
        DrawHistory.getInstance().cleanUp();
        activity = EditorTestSupport.openEditor(100, 100, new EditorParams());
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void idle() {
        // Runs everything queued on the main looper, so posted view updates and fragment
        // transactions are done before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /**
     * Builds one single-pointer event at (x, y) and hands it straight to onTouchEvent, skipping
     * the parent's dispatch; recycle then returns the event to the pool.
     */
    private void touch(DrawView view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void doodleWithAPenAndSizeUndoRedoAndKeepIt() {
        Bitmap source = activity.getCurrentBitmap();
        click(ResourceIds.editor_tool_doodle);
        DrawView drawView = activity.findViewById(ResourceIds.drawView);

        Object firstPen = drawView.getPen();
        RecyclerView pens = activity.findViewById(ResourceIds.penList);
        // Child 1 is the second pen laid out in the list; choosing it must swap the view's pen
        // object.
        pens.getChildAt(1).performClick();
        idle();
        assertNotSame(firstPen, drawView.getPen());

        SeekBar size = activity.findViewById(ResourceIds.seekBar);
        // Progress 0 is the bottom of the size range, and the value label must follow it at once.
        size.setProgress(0);
        assertEquals("0", ((TextView) activity.findViewById(ResourceIds.valueText)).getText().toString());

        int w = drawView.getWidth();
        int h = drawView.getHeight();
        // A horizontal stroke across the middle of the view, from 30% to 70% of its width.
        touch(drawView, MotionEvent.ACTION_DOWN, w * 0.3f, h / 2f);
        touch(drawView, MotionEvent.ACTION_MOVE, w * 0.5f, h / 2f);
        touch(drawView, MotionEvent.ACTION_MOVE, w * 0.7f, h / 2f);
        // A one-element array, so the anonymous Canvas below can write the width back out.
        final float[] width = {-1};
        // Drawn before ACTION_UP, so the stroke still in progress is painted; if several paths are
        // drawn, the last drawPath call sets the captured width.
        drawView.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                width[0] = paint.getStrokeWidth();
            }
        });
        touch(drawView, MotionEvent.ACTION_UP, w * 0.7f, h / 2f);
        // For example, at density 1.5 the expected width is 3.0 px; the 0.01 tolerance only
        // absorbs float rounding.
        idle();
        // Size 0 is the narrowest pen, 2 dp.
        assertEquals(2 * activity.getResources().getDisplayMetrics().density, width[0], 0.01f);

        // One stroke is one history step: undo empties the undo side and fills the redo side, and
        // redo moves it back.
        assertTrue(activity.findViewById(ResourceIds.undoButton).isEnabled());
        click(ResourceIds.undoButton);
        assertFalse(activity.findViewById(ResourceIds.undoButton).isEnabled());
        assertTrue(activity.findViewById(ResourceIds.redoButton).isEnabled());
        click(ResourceIds.redoButton);
        assertTrue(activity.findViewById(ResourceIds.undoButton).isEnabled());

        // Saving swaps in a new bitmap of the same width and closes the tool's fragment.
        click(ResourceIds.saveButton);
        assertNotSame(source, activity.getCurrentBitmap());
        assertEquals(source.getWidth(), activity.getCurrentBitmap().getWidth());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }

    @Test
    public void backWithAStrokeAsksAndLeavesThePhotoAsItWas() {
        Bitmap source = activity.getCurrentBitmap();
        click(ResourceIds.editor_tool_doodle);
        DrawView drawView = activity.findViewById(ResourceIds.drawView);
        // A diagonal stroke from (10, 10) to (60, 60), which leaves an unsaved change.
        touch(drawView, MotionEvent.ACTION_DOWN, 10, 10);
        touch(drawView, MotionEvent.ACTION_MOVE, 60, 60);
        touch(drawView, MotionEvent.ACTION_UP, 60, 60);
        idle();

        // With an unsaved stroke, back opens a NativeAdDialog in the fragment's child manager,
        // tagged with its simple class name, and the tool stays open.
        activity.onBackPressed();
        idle();
        DoodleFragment fragment = (DoodleFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
        NativeAdDialog dialog = (NativeAdDialog) fragment.getChildFragmentManager().findFragmentByTag(NativeAdDialog.class.getSimpleName());
        // The dialog's action button discards the stroke: the activity keeps the very same bitmap
        // object and the tool closes.
        dialog.getDialog().findViewById(ResourceIds.actionButton).performClick();
        idle();
        assertSame(source, activity.getCurrentBitmap());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }
}
