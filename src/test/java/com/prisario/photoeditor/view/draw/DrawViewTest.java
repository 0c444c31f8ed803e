/*
 * Robolectric tests of doodle strokes in DrawView on a 100x100 view. While the finger is down, the
 * stroke is drawn live after the clip, in the configured colour, width and opacity. After the
 * finger lifts, the stroke lives in a strokes bitmap drawn with the photo's own matrix, and undo
 * through the DrawHistory singleton removes it. A second test keeps one stroke, swaps the pen and
 * presses again; the new pen must work inside a saved layer holding the strokes bitmap, using a
 * transfer mode. The setup runs background work inline, registers free storage and cleans the
 * shared history; tearDown restores the executor.
 */
package com.prisario.photoeditor.view.draw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.view.draw.pen.DefaultDrawPen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DrawViewTest {
    /**
     * Captured before setUp swaps in the inline executor, so tearDown can put it back.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private DrawView drawView;
    private Bitmap photo;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Inline execution makes history snapshots finish before the assertions that follow.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Room for the undo snapshots: 100000 free blocks of 4 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // DrawHistory is a singleton, so it is cleaned to keep earlier tests' snapshots out of
        // undo.
        DrawHistory.getInstance().cleanUp();
        drawView = new DrawView(app, null);
        drawView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        drawView.layout(0, 0, 100, 100);
        // As the doodle panels set it up, with a 10 px pen at progress 50.
        drawView.setDrawConfigure(new DrawConfig().setMaxScale(4f).setMinScale(0.3f).setColor(Color.RED)
                .setPenOpacity(100).setMinPenWidth(5).setMaxPenWidth(15).setPenSize(50));
        photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        drawView.setOriginalBitmap(photo);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    /** Moves along a line without lifting the finger. */
    private void press(float y) {
        // Leaves the finger down, so a draw right afterwards sees the stroke still in progress.
        touch(MotionEvent.ACTION_DOWN, 5, y);
        touch(MotionEvent.ACTION_MOVE, 50, y);
        touch(MotionEvent.ACTION_MOVE, 95, y);
    }

    private void stroke(float y) {
        // Same drag as press, then lifts the finger so the stroke is committed.
        press(y);
        touch(MotionEvent.ACTION_UP, 95, y);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        drawView.onTouchEvent(event);
        event.recycle();
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        drawView.onDraw(canvas);
        return canvas;
    }

    @Test
    public void strokeIsDrawnInTheConfiguredColourKeptAndUndone() {
        press(50);
        RecordingCanvas live = draw();
        // The live path is drawn after the clip, directly on the view canvas, with no layer of its
        // own.
        assertEquals("photo|clip|stroke", live.ops());
        assertEquals(Color.RED, live.strokePaint.getColor());
        assertEquals(10f, live.strokePaint.getStrokeWidth(), 0f);
        // Pen opacity 100 maps to full alpha, 255.
        assertEquals(255, live.strokePaint.getAlpha());

        touch(MotionEvent.ACTION_UP, 95, 50);
        // The stroke now lives in the strokes bitmap, drawn over the photo with the photo's matrix.
        RecordingCanvas kept = draw();
        // After the finger lifts, no path is drawn; the strokes bitmap follows the photo, then the
        // clip is applied.
        assertEquals("photo|strokes|clip", kept.ops());
        // Equal matrices keep the strokes bitmap aligned pixel for pixel with the photo at any
        // zoom.
        assertEquals(kept.matrices.get(0), kept.matrices.get(1));
        // The export is sized to the photo, 100 wide here, not to the view.
        assertEquals(photo.getWidth(), drawView.exportBitmap().getWidth());

        // Giving the undo result back to the view drops the strokes bitmap, leaving only the photo
        // and the clip.
        drawView.setCacheFilePath(DrawHistory.getInstance().undo());
        assertEquals("photo|clip", draw().ops());
    }

    @Test
    public void eraserClearsStrokesOnTheirOwnLayerAboveThePhoto() {
        stroke(50);
        // The first stroke is already kept, so the strokes bitmap has content for the new pen to
        // act on.
        drawView.setPen(new DefaultDrawPen(RuntimeEnvironment.getApplication()));
        press(50);

        RecordingCanvas canvas = draw();
        // The strokes bitmap and the live path share one layer above the photo, so the transfer
        // mode touches only the strokes.
        assertEquals("photo|layer|strokes|stroke", canvas.ops());
        assertNotNull(canvas.strokePaint.getXfermode());
    }

    /** Records what the view draws, naming the photo and the strokes bitmap apart. */
    private class RecordingCanvas extends Canvas {
        final List<String> ops = new ArrayList<>();
        /**
         * Each matrix is copied because the view may reuse the same Matrix object between draws.
         */
        final List<Matrix> matrices = new ArrayList<>();
        Paint strokePaint;

        String ops() {
            return String.join("|", ops);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // Identity match against the test photo; any other bitmap counts as the strokes
            // bitmap.
            ops.add(bitmap == photo ? "photo" : "strokes");
            matrices.add(new Matrix(matrix));
        }

        @Override
        public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
            ops.add("layer");
            // Delegates so that the view's matching restore finds a real layer.
            return super.saveLayer(left, top, right, bottom, paint, saveFlags);
        }

        @Override
        public boolean clipRect(android.graphics.RectF rect) {
            ops.add("clip");
            return super.clipRect(rect);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            ops.add("stroke");
            strokePaint = new Paint(paint);
        }
    }
}
