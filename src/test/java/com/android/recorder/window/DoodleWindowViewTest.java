/*
 * Tests the floating doodle window that FloatWindowController adds over the screen, using its real
 * layout buttons and the DoodleView inside it. setUp grants the overlay permission and marks
 * recording as supported before any window is shown. tearDown removes the shortcut and menu
 * windows so the singleton starts each test empty. Windows are found by scanning the views the
 * shadow window manager holds, and strokes are made by dispatching touches straight to the
 * DoodleView. Choices made on the window's buttons are checked both on the DoodleView and in
 * AppSettings.
 */
package com.android.recorder.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.view.doodle.DoodlePen;
import com.android.recorder.view.doodle.DoodleView;
import com.android.recorder.window.button.BrushButtonWindow;
import com.lb.library.AppContext;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.concurrent.TimeUnit;

import cn.hzw.doodle.DoodleShape;
import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoodleWindowViewTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        ShadowSettings.setCanDrawOverlays(true);
        RecordManager.getInstance().setRecordSupported(true);
    }

    @After
    public void tearDown() {
        // Both windows are removed here; otherwise the next test would find them still attached
        // through the singleton controller.
        FloatWindowController.getInstance().removeShortcut();
        FloatWindowController.getInstance().removeMenuButton(false);
    }

    @Test
    public void floatingBrushButtonOpensTheBrushWindowOverTheScreen() {
        FloatWindowController.getInstance().showMenuButton(true);
        BrushButtonWindow brushButton = findWindow(BrushButtonWindow.class);
        brushButton.performClick();
        // Lets posted work run, including work delayed by up to 100 ms, before the window is
        // looked up.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        DoodleWindowView window = FloatWindowController.getInstance().getShortcutWindow();
        assertSame(window, findWindow(DoodleWindowView.class));
        // The doodle window covers the whole screen in both directions.
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getParams().width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, window.getParams().height);
    }

    @Test
    public void toolsDrawTheirShapesInTheChosenColourAndSize() {
        // Stored before the window opens, so the window starts with size 30.
        AppSettings.getInstance().setBrushSize(30);
        DoodleWindowView window = openWindow();
        DoodleView doodleView = doodleView(window);
        // Clicking c3 selects red and stores 2 as the brush colour, as the last checks show.
        window.findViewById(R.id.c3).performClick();

        // Button ids listed in the same order as the shapes below. Each click sets the shape and
        // each drag adds one stroke, so the count climbs to 6.
        int[] tools = {R.id.brush, R.id.dotted_line, R.id.solid_line, R.id.kuang, R.id.yuan, R.id.jiantou};
        DoodleShape[] shapes = {DoodleShape.HAND_WRITE, DoodleShape.HAND_WRITE, DoodleShape.LINE,
                DoodleShape.HOLLOW_RECT, DoodleShape.HOLLOW_CIRCLE, DoodleShape.ARROW};
        for (int i = 0; i < tools.length; i++) {
            window.findViewById(tools[i]).performClick();
            drag(doodleView, 20, 20, 120, 120);
            assertEquals(shapes[i], doodleView.getShape());
            assertEquals(i + 1, doodleView.getRedoItemCount());
        }
        // The arrow is drawn 10 larger than the chosen size.
        assertEquals(40f, doodleView.getSize(), 0f);
        Paint paint = new Paint();
        // config writes the DoodleColor into a Paint so its colour or shader can be read back.
        doodleView.getColor().config(paint);
        assertEquals(app.getResources().getColor(R.color.red), paint.getColor());
        assertEquals(2, AppSettings.getInstance().getBrushColor());
    }

    @Test
    public void mosaicKeepsItsPatternWhenAColourIsPickedAndEraserWipes() {
        DoodleWindowView window = openWindow();
        DoodleView doodleView = doodleView(window);
        window.findViewById(R.id.masaike).performClick();
        // Picking a colour after masaike keeps the pattern shader instead of replacing it with a
        // plain colour.
        window.findViewById(R.id.c2).performClick();
        Paint paint = new Paint();
        doodleView.getColor().config(paint);
        assertNotNull(paint.getShader());
        drag(doodleView, 20, 20, 120, 120);

        window.findViewById(R.id.xiangpica).performClick();
        assertEquals(DoodlePen.ERASER, doodleView.getPen());
        drag(doodleView, 20, 20, 120, 120);
        // The mosaic and the eraser each left one stroke.
        assertEquals(2, doodleView.getRedoItemCount());
    }

    @Test
    public void undoAndRedoButtonsFollowTheCounts() {
        DoodleWindowView window = openWindow();
        DoodleView doodleView = doodleView(window);
        View undo = window.findViewById(R.id.previous);
        View redo = window.findViewById(R.id.next);
        // Both buttons start disabled on an empty canvas.
        assertFalse(undo.isEnabled());
        assertFalse(redo.isEnabled());

        drag(doodleView, 20, 20, 120, 120);
        assertTrue(undo.isEnabled());
        undo.performClick();
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // Undo set the stroke aside, so no stroke is shown and redo is the only enabled button.
        assertEquals(0, doodleView.getRedoItemCount());
        redo.performClick();
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
        assertEquals(1, doodleView.getRedoItemCount());
    }

    @Test
    public void exitClosesTheWindowAndAReopenedWindowIsClear() {
        DoodleWindowView window = openWindow();
        drag(doodleView(window), 20, 20, 120, 120);
        window.findViewById(R.id.exit).performClick();
        // Exit drops the controller's reference and takes the view off the window manager.
        assertNull(FloatWindowController.getInstance().getShortcutWindow());
        assertNull(findWindow(DoodleWindowView.class));

        // A new window opens with no strokes, so nothing drawn before exit survives.
        assertEquals(0, doodleView(openWindow()).getRedoItemCount());
    }

    private DoodleWindowView openWindow() {
        FloatWindowController.getInstance().showShortcut();
        return FloatWindowController.getInstance().getShortcutWindow();
    }

    private static DoodleView doodleView(DoodleWindowView window) {
        // The DoodleView is the first child of the rl_doodle container.
        return (DoodleView) ((ViewGroup) window.findViewById(R.id.rl_doodle)).getChildAt(0);
    }

    private <T extends View> T findWindow(Class<T> type) {
        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first attached view of the given type, or null when none is attached.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (type.isInstance(view)) {
                return type.cast(view);
            }
        }
        return null;
    }

    /**
     * Uses a single move to the end point, where the doodle view tests use two.
     */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    private static void touch(View view, int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }
}
