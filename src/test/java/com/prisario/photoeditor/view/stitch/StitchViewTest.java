/*
 * Tests StitchView, which joins a list of photos into one strip, stacked top to bottom or placed
 * side by side, and scales each photo to the view's width or height. Drawing goes into a canvas
 * that records the matrix of each drawBitmap and each drawRect, so the tests can check placement
 * by mapping a photo's origin through its matrix. The tests also cover borders, taps that select
 * and deselect a photo, rotating and flipping, filters for the selected photo or for all, and
 * changes to the photo list. The shared background executor is swapped for a queue before each
 * test and put back after it.
 */
package com.prisario.photoeditor.view.stitch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.StitchPhoto;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StitchViewTest {
    private Application app;
    private StitchView view;
    /**
     * Filter tasks handed to the background executor, counted by the tests but never run.
     */
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Each photo the view reports on selection, including null when a tap deselects.
     */
    private final List<StitchPhoto> operated = new ArrayList<>();
    /**
     * BackgroundExecutor is reached through static calls, so its executor is shared state; it is
     * saved here and restored in tearDown so the queue does not reach other tests.
     */
    private Executor savedExecutor;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        savedExecutor = BackgroundExecutor.getExecutor();
        // Filter rendering needs GL, which Robolectric lacks: the tasks are kept, not run.
        BackgroundExecutor.setExecutor(queued::add);
        view = new StitchView(app);
        view.setOperateListener(operated::add);
        // Only the 500 x 800 size matters: photos are scaled to the width 500 when stacked and to
        // the height 800 when side by side.
        view.layout(0, 0, 500, 800);
        // A mutable list holding a 100 x 50 photo above a 100 x 100 one; with borders off they are
        // 250 and 500 px high.
        view.setPhotos(new ArrayList<>(Arrays.asList(photo("wide", 100, 50), photo("square", 100, 100))));
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(savedExecutor);
    }

    /**
     * Writes a real PNG of the given size to the cache folder and wraps it in a Photo whose stated
     * size matches the file. The photo's id is the hash of its name.
     */
    private StitchPhoto photo(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new StitchPhoto(app, new Photo(name.hashCode(), file.getAbsolutePath(), 1, "a", 0, "image/png", width, height));
    }

    /**
     * A down and an up at one point, 10 ms apart.
     */
    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Records the photos and rects the view hands the canvas. */
    private static class RecordingCanvas extends Canvas {
        /**
         * Copies are kept because new Matrix(matrix) takes the values as they are at that moment,
         * and later changes to the passed matrix would otherwise show up in the record.
         */
        final List<Matrix> matrices = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            // Nothing is drawn. Entries follow draw order, so matrices.get(i) belongs to photo i.
            matrices.add(new Matrix(matrix));
        }

        @Override
        public void drawRect(float left, float top, float right, float bottom, Paint paint) {
            rects.add(new RectF(left, top, right, bottom));
            // The paint colour is saved with each rect, so the border colour can be checked.
            rectColors.add(paint.getColor());
        }
    }

    /**
     * Draws the whole view into a fresh recording canvas and hands back what was drawn.
     */
    private RecordingCanvas draw() {
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    /**
     * Maps a point through a draw matrix; for (0, 0) the result is where the photo's top-left
     * pixel lands in the view.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    @Test
    public void stacksVerticallyOrSideBySide() {
        // Scaled to the width 500: 100x50 is 250 high, 100x100 is 500 high.
        assertEquals(750f, view.getAllPhotoHeight(), 0.01f);
        float[] second = map(draw().matrices.get(1), 0, 0);
        assertEquals(0f, second[0], 0.01f);
        // The second photo starts right below the first one's 250 px.
        assertEquals(250f, second[1], 0.01f);

        // Orientation 0 places the photos side by side.
        view.setOrientation(0);
        // Scaled to the height 800: 1600 and 800 wide.
        assertEquals(2400f, view.getAllPhotoWidth(), 0.01f);
        second = map(draw().matrices.get(1), 0, 0);
        // The second photo starts where the 1600 px wide first one ends.
        assertEquals(1600f, second[0], 0.01f);
    }

    @Test
    public void borderColourAndRatioFrameThePhotos() {
        view.setBorderRatio(10);
        // With border ratio 10 and ratio 20, the smaller photo widths give the same 750 px total
        // for this pair.
        assertEquals(750f, view.getAllPhotoHeight(), 0.01f);

        view.setBorderColor(Color.RED);
        // 500 * 10 / 1000 = 5 around and between: 5 + 245 + 5 + 490 + 5.
        assertEquals(750f, view.getAllPhotoHeight(), 0.01f);
        view.setBorderRatio(20);
        // 10 + 240 + 10 + 480 + 10.
        assertEquals(750f, view.getAllPhotoHeight(), 0.01f);
        RecordingCanvas canvas = draw();
        // The first rect is the background, filling the whole 500 x 750 strip in the border
        // colour.
        assertEquals(new RectF(0, 0, 500, 750), canvas.rects.get(0));
        assertEquals(Color.RED, (int) canvas.rectColors.get(0));
        float[] first = map(canvas.matrices.get(0), 0, 0);
        // With ratio 20 the first photo begins one 10 px border in from both edges.
        assertEquals(10f, first[0], 0.01f);
        assertEquals(10f, first[1], 0.01f);
    }

    @Test
    public void tapSelectsAPhotoThatRotatesAndFlips() {
        // y = 100 lies inside the first photo, which covers 0..250.
        tap(250, 100);
        StitchPhoto wide = view.getPhotos().get(0);
        assertSame(wide, view.getCurrentPhoto());
        assertSame(wide, operated.get(0));

        // After the photo turns, updatePhoto is called with both flags true so the strip is
        // measured again with the new shape.
        wide.rotate(app);
        view.updatePhoto(wide, true, true);
        // Turned, 50x100 fills the width at 1000 high.
        assertEquals(1500f, view.getAllPhotoHeight(), 0.01f);
        // The source origin lands at the top-right corner, (500, 0), which matches a quarter turn
        // clockwise.
        float[] corner = map(draw().matrices.get(0), 0, 0);
        assertEquals(500f, corner[0], 0.01f);
        assertEquals(0f, corner[1], 0.01f);

        // The horizontal flip brings the origin back to the left edge of the 500 px wide photo.
        wide.hFlip(app);
        view.updatePhoto(wide, false, false);
        corner = map(draw().matrices.get(0), 0, 0);
        assertEquals(0f, corner[0], 0.01f);
        // The vertical flip then moves the origin to the bottom of the 1000 px high photo.
        wide.vFlip(app);
        view.updatePhoto(wide, false, false);
        corner = map(draw().matrices.get(0), 0, 0);
        assertEquals(1000f, corner[1], 0.01f);

        // A second tap on the selected photo deselects it, and the listener receives null.
        tap(250, 100);
        assertNull(view.getCurrentPhoto());
        assertNull(operated.get(1));
    }

    @Test
    public void filtersGoToTheSelectedPhotoOrToAll() {
        Filter sepia = new Filter();
        // With no photo selected, the filter and its position are stored on the view and set on
        // every photo; one task is queued for each of the two photos.
        view.applyFilter(sepia, 2);
        assertSame(sepia, view.getFilter());
        assertEquals(2, view.getFilterSetPosition());
        assertSame(sepia, view.getPhotos().get(1).getFilter());
        assertEquals(2, queued.size());

        // y = 500 lies inside the second photo, which covers 250..750.
        tap(250, 500);
        Filter glitch = new Filter();
        // With a photo selected, the glitch filter goes to that photo only; the first photo and
        // the view's own setting stay null.
        view.setGlitchFilter(glitch);
        assertSame(glitch, view.getPhotos().get(1).getGlitchFilter());
        assertNull(view.getPhotos().get(0).getGlitchFilter());
        assertNull(view.getGlitchFilter());

        // Once the selection is cleared, the adjust filter goes to every photo again and is kept
        // on the view as well.
        view.clearSelection();
        AdjustFilter adjust = new AdjustFilter(new ArrayList<>());
        view.setAdjustFilter(adjust);
        assertSame(adjust, view.getAdjustFilter());
        assertSame(adjust, view.getPhotos().get(0).getAdjustFilter());
    }

    @Test
    public void addReplaceAndRemovePhotos() throws IOException {
        view.applyFilter(new Filter(), 1);
        StitchPhoto added = photo("added", 200, 100);
        view.addPhoto(added);
        assertEquals(3, view.getPhotos().size());
        // A photo added later takes the filter chosen for all.
        assertSame(view.getFilter(), added.getFilter());
        // The new 200 x 100 photo is 250 px high at width 500, so 750 + 250 = 1000.
        assertEquals(1000f, view.getAllPhotoHeight(), 0.01f);

        // y = 100 lies inside the first photo, which is the one replaced below.
        tap(250, 100);
        StitchPhoto replacement = photo("replacement", 100, 100);
        // The replacement takes the selected photo's index and becomes the current photo. 100 x
        // 100 is 500 px high against the 250 it replaces: 1000 - 250 + 500 = 1250.
        view.replacePhoto(replacement);
        assertSame(replacement, view.getPhotos().get(0));
        assertSame(replacement, view.getCurrentPhoto());
        assertEquals(1250f, view.getAllPhotoHeight(), 0.01f);

        // Removing the current photo clears the selection and takes its 500 px: 1250 - 500 = 750.
        view.removePhoto(replacement);
        assertEquals(2, view.getPhotos().size());
        assertNull(view.getCurrentPhoto());
        assertEquals(750f, view.getAllPhotoHeight(), 0.01f);
    }
}
