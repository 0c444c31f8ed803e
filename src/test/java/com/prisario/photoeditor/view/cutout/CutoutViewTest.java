/*
 * Robolectric tests of brush cutting in CutoutView, driven by synthetic touch events on a 100x100
 * view showing a 100x100 red photo. While the finger is down, the view must draw the photo and the
 * pen path inside a separate layer. After the finger lifts, the view must produce a new result
 * bitmap and leave the photo unchanged. Undo and redo through the CutoutHistory singleton must
 * switch between the photo and the cut. setUp makes BackgroundExecutor run work inline, gives the
 * shadow file system free space and empties the history. tearDown puts the process-wide executor
 * back, so other tests are not affected.
 */
package com.prisario.photoeditor.view.cutout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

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
import com.prisario.photoeditor.view.cutout.pen.BrushPen;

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
public class CutoutViewTest {
    /**
     * Read when the test instance is built, before setUp replaces it, so that tearDown can restore
     * the real executor.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private CutoutView cutoutView;
    private Bitmap photo;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Runs every task on the calling thread, so snapshot saving has finished before the next
        // assertion runs.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Room for the undo snapshots: 100000 free blocks of 4 KB.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The history is a singleton shared across tests, so it is cleared to make undo and redo
        // see only this test's strokes.
        CutoutHistory.getInstance().clear();
        cutoutView = new CutoutView(app, null);
        // A fixed 100x100 size keeps the touch points 5 to 95 inside the view.
        cutoutView.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        cutoutView.layout(0, 0, 100, 100);
        // As CutoutFragment sets it up: at progress 50 the pen is 20 px wide, with hard edges.
        cutoutView.getConfigure().setMaxScale(4f).setMinScale(0.3f)
                .setMinPenSize(10).setMaxPenSize(30).setPenSizeProgress(50)
                .setMinHardness(0).setMaxHardness(0).setHardnessProgress(50);
        photo = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // Solid red lets a later pixel read prove that the cut never wrote into the source photo.
        photo.eraseColor(Color.RED);
        cutoutView.setOriginalBitmap(photo);
        cutoutView.setPen(new BrushPen(app));
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and 0 is the meta state; the event is recycled
        // back to the pool after use.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        cutoutView.onTouchEvent(event);
        event.recycle();
    }

    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        // Calls onDraw directly, so the draw can be recorded without a window or a real surface.
        cutoutView.onDraw(canvas);
        return canvas;
    }

    @Test
    public void brushStrokeCutsThePhotoAndUndoBringsItBack() {
        touch(MotionEvent.ACTION_DOWN, 5, 50);
        touch(MotionEvent.ACTION_MOVE, 50, 50);
        // A horizontal drag across the whole width at y 50, left unfinished so that the live state
        // can be drawn.
        touch(MotionEvent.ACTION_MOVE, 95, 50);
        // While the finger is down the pen cuts the photo on a layer of its own.
        RecordingCanvas live = draw();
        assertEquals("layer|photo|cut", live.ops());
        // The pen width sits halfway between the configured minimum of 10 and maximum of 30 at
        // progress 50, which gives 20.
        assertEquals(20f, live.penPaint.getStrokeWidth(), 0f);
        // A transfer mode on the pen paint means the path composites against the photo inside the
        // layer, rather than painting a colour.
        assertNotNull(live.penPaint.getXfermode());
        touch(MotionEvent.ACTION_UP, 95, 50);

        // The cut is kept in a new result of the photo's size; the photo itself is untouched.
        Bitmap cut = cutoutView.getResultBitmap();
        assertNotSame(photo, cut);
        assertEquals(100, cut.getWidth());
        assertEquals(Color.RED, photo.getPixel(50, 50));
        assertEquals("layer|result", draw().ops());

        // After a single stroke, undo has no earlier snapshot and returns null; passing null back
        // to the view restores the plain photo.
        assertNull(CutoutHistory.getInstance().undo());
        cutoutView.setCacheFilePath(null);
        assertSame(photo, cutoutView.getResultBitmap());

        // Redo returns the snapshot path of the cut, and feeding that path back restores a result
        // separate from the photo.
        cutoutView.setCacheFilePath(CutoutHistory.getInstance().redo());
        assertNotSame(photo, cutoutView.getResultBitmap());
        assertEquals("layer|result", draw().ops());
    }

    @Test
    public void aTapWithoutMovingCutsNothing() {
        // Down and up at one point with no move in between, so no path length is added.
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);

        assertSame(photo, cutoutView.getResultBitmap());
    }

    /** Records what the view draws, naming the photo and the cut result apart. */
    private class RecordingCanvas extends Canvas {
        /**
         * Op names in draw order, joined by ops() into a single string for whole-sequence
         * comparison.
         */
        final List<String> ops = new ArrayList<>();
        Paint penPaint;

        String ops() {
            return String.join("|", ops);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // Matched by identity, so any bitmap other than the test photo counts as the result.
            ops.add(bitmap == photo ? "photo" : "result");
        }

        @Override
        public int saveLayer(float left, float top, float right, float bottom, Paint paint, int saveFlags) {
            ops.add("layer");
            // Delegates to super so that the view's later restore finds a real saved layer.
            return super.saveLayer(left, top, right, bottom, paint, saveFlags);
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            ops.add("cut");
            // A copy, so that later changes to the view's paint cannot alter what was recorded;
            // the path itself is not drawn.
            penPaint = new Paint(paint);
        }
    }
}
