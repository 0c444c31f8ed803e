/*
 * Drives DoodleView with synthetic touches on a 400 by 400 bitmap; a DoodleController and a
 * DoodleTouchDetector turn the touches into strokes, selections and moves. Each finished stroke
 * becomes a DoodlePath in getItems(). The tests draw one into RecordingCanvas, which logs the
 * figure calls and copies of their paints, and compare that log with the pen and shape used. A
 * stroke takes the pen, shape, size and colour that are set when it is drawn, so later changes
 * only affect new strokes. getRedoItemCount counts the strokes on the canvas, and getResumeCount
 * counts the strokes that undo has set aside.
 */
package com.android.recorder.view.doodle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleSelectableItem;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DoodleViewTest {
    private DoodleView doodleView;
    private DoodleController controller;
    private int added;
    private final List<String> selections = new ArrayList<>();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // The callback counts added strokes; the undo test shows it fires once per new stroke and
        // not on redo.
        doodleView = new DoodleView(app, Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888), false,
                () -> added++);
        controller = new DoodleController(doodleView, new DoodleController.DoodleControllerListener() {
            @Override
            public void onItemSelected(IDoodle doodle, IDoodleSelectableItem item, boolean selected) {
                // Logs the selected item's index together with its new state, for example "1:true"
                // when the second stroke is picked.
                selections.add(doodleView.getItems().indexOf(item) + ":" + selected);
            }

            @Override
            public void onCreateItem(IDoodle doodle, float x, float y) {
            }
        });
        // Touches reach the controller through this detector, whose touch slop the tap test relies
        // on.
        doodleView.setDefaultTouchDetector(new DoodleTouchDetector(app, controller));
        doodleView.setPen(DoodlePen.BRUSH);
        doodleView.setShape(DoodleShape.HAND_WRITE);
        doodleView.setSize(20);
        // Every test starts from a red brush of size 20 drawing by hand.
        doodleView.setColor(new DoodleColor(Color.RED));
    }

    @Test
    public void eachPenAndShapeDrawsItsFigure() {
        // Each row holds a pen, a shape and the expected log for a drag from (100,100) to
        // (200,160). The rectangle spans both points. The circle's radius is the distance between
        // them, √(100² + 60²) ≈ 116.6, rounded to 117. The arrow is a line plus a filled head.
        Object[][] tools = {
                {DoodlePen.BRUSH, DoodleShape.HAND_WRITE, "path"},
                {DoodlePen.DOTTED_LINE, DoodleShape.HAND_WRITE, "path dashed"},
                {DoodlePen.SOLID_LINE, DoodleShape.LINE, "line"},
                {DoodlePen.BRUSH, DoodleShape.HOLLOW_RECT, "rect 100,100-200,160"},
                {DoodlePen.BRUSH, DoodleShape.HOLLOW_CIRCLE, "circle r=117"},
                {DoodlePen.BRUSH, DoodleShape.ARROW, "line|path filled"},
        };
        for (Object[] tool : tools) {
            doodleView.setPen((DoodlePen) tool[0]);
            doodleView.setShape((DoodleShape) tool[1]);
            drag(100, 100, 200, 160);
            assertEquals(tool[2], drawLast().ops());
        }
        // One stroke per row is kept, because changing pen and shape never clears the canvas.
        assertEquals(tools.length, doodleView.getRedoItemCount());
    }

    @Test
    public void strokeTakesColourAndSizeChosenBeforeIt() {
        drag(10, 10, 90, 90);
        doodleView.setColor(new DoodleColor(Color.BLUE));
        doodleView.setSize(30);
        drag(10, 10, 90, 90);

        // The first stroke keeps red and 20, even though blue and 30 were set before the second
        // one.
        RecordingCanvas first = draw(doodleView.getItems().get(0));
        RecordingCanvas second = drawLast();
        assertEquals(Color.RED, first.paints.get(0).getColor());
        assertEquals(20f, first.paints.get(0).getStrokeWidth(), 0f);
        assertEquals(Color.BLUE, second.paints.get(0).getColor());
        assertEquals(30f, second.paints.get(0).getStrokeWidth(), 0f);
    }

    @Test
    public void mosaicPaintsItsPatternAndEraserClears() {
        doodleView.setPen(DoodlePen.MOSAIC);
        doodleView.setColor(new DoodleColor(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), new Matrix(),
                Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
        drag(10, 10, 90, 90);
        // The mosaic paint carries the pattern bitmap as a shader.
        assertNotNull(drawLast().paints.get(0).getShader());

        doodleView.setPen(DoodlePen.ERASER);
        drag(10, 10, 90, 90);
        Paint eraser = drawLast().paints.get(0);
        // The eraser paints with a transfer mode and drops the mosaic shader that was set before
        // it.
        assertNotNull(eraser.getXfermode());
        assertNull(eraser.getShader());
    }

    @Test
    public void undoAndRedoMoveStrokesBetweenTheCounts() {
        drag(10, 10, 90, 90);
        drag(20, 20, 120, 120);
        doodleView.undo();
        assertEquals(1, doodleView.getRedoItemCount());
        // Two strokes followed by one undo leave one stroke on the canvas and one ready for redo.
        assertEquals(1, doodleView.getResumeCount());
        doodleView.redo();
        assertEquals(2, doodleView.getRedoItemCount());
        assertEquals(0, doodleView.getResumeCount());

        // A new stroke after an undo ends the redo history.
        doodleView.undo();
        drag(30, 30, 60, 60);
        // The new stroke empties the redo list, so the redo after it does nothing and two strokes
        // remain.
        assertEquals(0, doodleView.getResumeCount());
        doodleView.redo();
        assertEquals(2, doodleView.getRedoItemCount());
        // Three strokes were drawn, and the earlier redo did not fire the callback again.
        assertEquals(3, added);

        doodleView.undo();
        doodleView.undo();
        doodleView.undo();
        // Only two strokes exist, so the third undo has no effect: none are shown and both can be
        // restored.
        assertEquals(0, doodleView.getRedoItemCount());
        assertEquals(2, doodleView.getResumeCount());
    }

    @Test
    public void tapDrawsADotOnlyForHandWriting() {
        tap(50, 50);
        // The tap while hand-writing leaves a single dot stroke.
        assertEquals(1, doodleView.getRedoItemCount());
        doodleView.setShape(DoodleShape.HOLLOW_RECT);
        tap(50, 50);
        // A move inside the touch slop is still a tap, so no rectangle either.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_MOVE, 51, 51);
        touch(MotionEvent.ACTION_UP, 51, 51);
        assertEquals(1, doodleView.getRedoItemCount());
    }

    @Test
    public void editModeSelectsAndMovesStrokesInsteadOfDrawing() {
        doodleView.setShape(DoodleShape.HOLLOW_RECT);
        drag(10, 10, 60, 60);
        drag(200, 200, 260, 260);
        doodleView.setEditMode(true);

        tap(230, 230);
        drag(230, 230, 330, 230);
        assertEquals(2, doodleView.getRedoItemCount());
        // The drag moved the second rectangle 100 to the right, from 200–260 to 300–360 across. So
        // x = 350 is now inside it and x = 210 outside, and no new stroke was added.
        assertTrue(doodleView.getItems().get(1).contains(350, 230));
        assertFalse(doodleView.getItems().get(1).contains(210, 230));

        controller.setSelectedItem(null);
        // The tap selected stroke 1, and clearing the selection reported it as unselected. The
        // drag fired no extra selection events.
        assertEquals("[1:true, 1:false]", selections.toString());
    }

    private void drag(float fromX, float fromY, float toX, float toY) {
        touch(MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2);
        touch(MotionEvent.ACTION_MOVE, toX, toY);
        touch(MotionEvent.ACTION_UP, toX, toY);
    }

    private void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    private void touch(int action, float x, float y) {
        // Both the down time and the event time are 0. The event is recycled once dispatched
        // because it came from obtain's pool.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        doodleView.dispatchTouchEvent(event);
        event.recycle();
    }

    private RecordingCanvas drawLast() {
        List<DoodlePath> items = doodleView.getItems();
        return draw(items.get(items.size() - 1));
    }

    private static RecordingCanvas draw(DoodlePath item) {
        RecordingCanvas canvas = new RecordingCanvas();
        item.draw(canvas);
        return canvas;
    }

    /** Records which figures a stroke draws and with what paint. */
    private static class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        String ops() {
            return String.join("|", ops);
        }

        private void record(String op, Paint paint) {
            ops.add(op);
            // A copy is kept so that later changes the stroke makes to its own Paint cannot alter
            // what was recorded.
            paints.add(new Paint(paint));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // Dashed takes priority over filled: a path drawn with a path effect is logged as
            // dashed whatever its style.
            record(paint.getPathEffect() != null ? "path dashed"
                    : paint.getStyle() == Paint.Style.FILL ? "path filled" : "path", paint);
        }

        @Override
        public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
            record("line", paint);
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            // Edges are cast to int, which truncates, so the expected text reads like the touch
            // coordinates.
            record("rect " + (int) left + "," + (int) top + "-" + (int) right + "," + (int) bottom, paint);
        }

        @Override
        public void drawCircle(float cx, float cy, float radius, Paint paint) {
            // The radius is rounded, so 116.6 becomes 117.
            record("circle r=" + Math.round(radius), paint);
        }
    }
}
