/*
 * Tests CollageView's editing. It covers loading two to nine photos into templates, switching
 * templates with a timed glide, and how padding, spacing, radius and border shape the cells. It
 * also covers tap selection with flips and rotations, swapping, replacing, cropping, removing and
 * adding photos, and where filters are applied. setUp builds a fresh view laid out at 500x500 with
 * a listener that records events as strings. It also swaps the background executor for a list that
 * keeps tasks without running them. Drawing is checked by calling onDraw on a Canvas subclass that
 * records bitmaps with their matrices and paths with their paints. Mapping photo points through a
 * recorded matrix shows where a cell draws them.
 */
package com.prisario.photoeditor.view.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import app.photo.editor.model.filter.base.Filter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageViewTest {
    /**
     * Side of the square view in pixels. Every cell must fit inside 0..500, and the border width
     * is derived from it.
     */
    private static final int SIZE = 500;
    private Application app;
    private CollageView view;
    /**
     * Tasks the view submits in the background. The filter test counts them, and they are never
     * run.
     */
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Listener events in order. "selected" carries the layout index, and a tap on the background
     * is expected to give -1.
     */
    private final List<String> events = new ArrayList<>();
    private Executor savedExecutor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Kept so that tearDown can restore the shared static executor for other test classes.
        savedExecutor = BackgroundExecutor.getExecutor();
        // Filter rendering needs GL, which Robolectric lacks: the tasks are kept, not run.
        BackgroundExecutor.setExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                queued.add(command);
            }
        });
        view = new CollageView(app, null);
        view.setOperateListener(new CollageOperateListener() {
            @Override
            public void onLayoutUpdated() {
            }

            @Override
            public void onSelectionCleared() {
                events.add("cleared");
            }

            @Override
            public void onPhotoAdded() {
                events.add("added");
            }

            @Override
            public void onLayoutSelected(CollageLayout layout) {
                events.add("selected " + layout.getIndex());
            }

            @Override
            public void onPhotoRemoved() {
                events.add("removed");
            }
        });
        // Gives the view its 500x500 size before any photos or template are set, without a measure
        // pass.
        view.layout(0, 0, SIZE, SIZE);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(savedExecutor);
    }

    /** A photo file of the given size. */
    private CollagePhoto photo(String name, int width, int height) throws IOException {
        // A blank bitmap, since only its width and height matter to the layout and drawing checks.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // name.hashCode gives each differently named photo its own id. The width and height passed
        // in become the photo's dimensions.
        return new CollagePhoto(app, new Photo(name.hashCode(), file.getAbsolutePath(), 1, "a", 0, "image/png", width, height));
    }

    private void open(int count) throws IOException {
        List<CollagePhoto> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(photo("p" + i, 100, 100));
        }
        view.setCollagePhotos(photos);
        // Photos are set first and the template second. The first test expects cell i to hold
        // photo i after this order.
        view.setTemplate(TemplateHelper.get().getDefaultTemplate(count));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point 10 ms apart, with no move in between, make a tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Records the photos and outlines the view draws, in order. */
    private static class CollageCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Matrix> matrices = new ArrayList<>();
        final List<Path> paths = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            bitmaps.add(bitmap);
            // Copied so that later changes cannot alter the recorded matrix.
            matrices.add(new Matrix(matrix));
        }

        @Override
        public void drawPath(Path path, Paint paint) {
            // The path is kept by reference, so a test can assertSame it against a cell's own
            // outline. The paint is copied because only its colour and stroke width are read.
            paths.add(path);
            paints.add(new Paint(paint));
        }
    }

    private CollageCanvas draw() {
        CollageCanvas canvas = new CollageCanvas();
        // Calls onDraw directly instead of draw, so only the view's own painting is recorded.
        view.onDraw(canvas);
        return canvas;
    }

    /** Where the photo point x,y of cell i is drawn. */
    private float[] drawnAt(int i, float x, float y) {
        float[] point = {x, y};
        // Draws again on each call, so the matrix reflects the cell's current flip and rotation.
        // Index i is the cell's position in drawing order.
        draw().matrices.get(i).mapPoints(point);
        return point;
    }

    @Test
    public void opensWithTwoToNinePhotosOnePerCell() throws IOException {
        // Each open on the same view replaces the photos and the template. The loop ends with nine
        // 100x100 photos, which the drawing check below uses.
        for (int count = 2; count <= 9; count++) {
            open(count);
            assertEquals(count, view.getCollageLayouts().size());
            for (int i = 0; i < count; i++) {
                CollageLayout layout = view.getCollageLayouts().get(i);
                assertSame(view.getCollagePhotos().get(i), layout.getPhoto());
                assertTrue(new RectF(0, 0, SIZE, SIZE).contains(layout.getRect()));
            }
        }
        // Each cell draws its own photo, scaled to cover the cell.
        CollageCanvas canvas = draw();
        assertEquals(9, canvas.bitmaps.size());
        assertSame(view.getCollagePhotos().get(8).getBitmap(), canvas.bitmaps.get(8));
        RectF drawn = new RectF(0, 0, 100, 100);
        // Mapping the photo's full 100x100 bounds through the cell matrix and finding the cell
        // rect inside the result shows that no part of the cell is left uncovered.
        canvas.matrices.get(8).mapRect(drawn);
        assertTrue(drawn.contains(view.getCollageLayouts().get(8).getRect()));
    }

    @Test
    public void changingTemplateKeepsPhotosAndGlidesCellsToTheirNewPlaces() throws IOException {
        open(3);
        List<Template> templates = TemplateHelper.get().getTemplates(3);
        RectF before = new RectF(view.getCollageLayouts().get(1).getRect());
        // The check that cell 1 moves relies on template 1 placing it differently from the default
        // template for three photos.
        view.setTemplate(templates.get(1));
        assertEquals(templates.get(1), view.getTemplate());
        assertSame(view.getCollagePhotos().get(1), view.getCollageLayouts().get(1).getPhoto());
        assertTrue(view.isAnimating());
        // The view is animating right after the switch, and 400 ms of main-looper time is expected
        // to finish the glide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(view.isAnimating());
        RectF after = new RectF(view.getCollageLayouts().get(1).getRect());
        assertNotEquals(before, after);
        // The cells end where a fresh layout puts them.
        view.refreshLayouts();
        // An equal rect after refreshLayouts shows that the glide ended exactly on a fresh layout
        // rather than part way.
        assertEquals(after, view.getCollageLayouts().get(1).getRect());
    }

    @Test
    public void paddingSpacingRadiusAndBorderShapeTheCells() throws IOException {
        open(2);
        view.setTemplate(TemplateHelper.get().getTemplates(2).get(0));
        // Worked numbers: padding 10 insets the outer edge, so the left cell starts at x=10. Space
        // 30 is the gap, so right.left minus left.right equals 30.
        view.setPadding(10);
        view.setSpace(30);
        RectF left = view.getCollageLayouts().get(0).getRect();
        RectF right = view.getCollageLayouts().get(1).getRect();
        assertEquals(10f, left.left, 0.01f);
        assertEquals(30f, right.left - left.right, 0.01f);
        // Radius rounds the corners of the outline the photo is clipped to.
        Path outline = view.getCollageLayouts().get(0).getPath();
        view.setRadius(0);
        assertTrue(outline.isRect(null));
        view.setRadius(60);
        assertFalse(outline.isRect(null));
        // A border colour draws along each cell outline; colour 0 draws none.
        view.setRadius(0);
        // The border ratio is taken in thousandths of the view size: 500 * 40 / 1000 = 20 px of
        // stroke.
        view.setBorderRatio(40);
        view.setBorderColor(Color.GREEN, false);
        CollageCanvas canvas = draw();
        // One outline is drawn per cell, and the first is cell 0's own Path object.
        assertEquals(2, canvas.paths.size());
        assertSame(outline, canvas.paths.get(0));
        assertEquals(Color.GREEN, canvas.paints.get(0).getColor());
        assertEquals(SIZE * 40 / 1000f, canvas.paints.get(0).getStrokeWidth(), 0.01f);
        // With colour 0, not a single path is drawn.
        view.setBorderColor(0, false);
        assertEquals(0, draw().paths.size());
    }

    @Test
    public void tapSelectsCellOrBackgroundAndFlipRotateApplyToIt() throws IOException {
        open(2);
        RectF cell = view.getCollageLayouts().get(0).getRect();
        tap(cell.centerX(), cell.centerY());
        assertEquals("selected 0", events.get(events.size() - 1));
        CollageLayout layout = view.getCurrentLayout();
        // The photo's left edge is drawn left of the cell centre until a flip.
        assertTrue(drawnAt(0, 0, 50)[0] < cell.centerX());
        layout.flipHorizontal();
        // Each of flipHorizontal and mirrorHorizontal is expected to toggle the same horizontal
        // mirroring, so two calls bring the edge back.
        assertTrue(drawnAt(0, 0, 50)[0] > cell.centerX());
        layout.mirrorHorizontal();
        assertTrue(drawnAt(0, 0, 50)[0] < cell.centerX());
        // A quarter turn right puts the left edge on top.
        layout.rotateRight();
        float[] turned = drawnAt(0, 0, 50);
        assertTrue(turned[1] < cell.centerY());
        // The edge midpoint lands exactly on the cell's vertical centre line, so the quarter turn
        // is about the cell centre.
        assertEquals(cell.centerX(), turned[0], 0.01f);
        layout.rotateLeft();
        // rotateLeft undoes rotateRight, bringing the quarter-turn count back to 0.
        assertEquals(0, layout.getQuarterTurns());
        layout.setRotation(30);
        // applyToAll copies the selected cell's 30-degree rotation to every other cell.
        layout.applyToAll();
        assertEquals(30f, view.getCollageLayouts().get(1).getRotation(), 0f);
        // The point (2,2) lies outside every cell with the default padding, so the tap selects the
        // background and clears the current layout.
        tap(2, 2);
        assertEquals("selected -1", events.get(events.size() - 1));
        assertNull(view.getCurrentLayout());
    }

    @Test
    public void swapReplaceRemoveAndCropChangeTheCellPhotos() throws IOException {
        open(3);
        CollagePhoto first = view.getCollagePhotos().get(0);
        CollagePhoto second = view.getCollagePhotos().get(1);
        RectF cell0 = view.getCollageLayouts().get(0).getRect();
        RectF cell1 = view.getCollageLayouts().get(1).getRect();
        tap(cell0.centerX(), cell0.centerY());
        // startSwap after selecting cell 0 makes the next tap on cell 1 exchange the two cells'
        // photos.
        view.startSwap();
        tap(cell1.centerX(), cell1.centerY());
        assertSame(second, view.getCollageLayouts().get(0).getPhoto());
        assertSame(first, view.getCollageLayouts().get(1).getPhoto());

        CollagePhoto other = photo("other", 100, 100);
        // After the swap the selection is on the second cell, so the replacement lands at index 1
        // in the photo list and in drawing order.
        view.replacePhoto(other);
        assertSame(other, view.getCollagePhotos().get(1));
        assertSame(other.getBitmap(), draw().bitmaps.get(1));

        // Crop: the activity sets the cropped file as the real path and refreshes the cell.
        String cropped = photo("crop", 60, 40).getRealPath();
        view.getCurrentPhoto().setRealPath(cropped);
        // refreshCurrentPhoto reloads from the new real path. A drawn width of 60 rather than 100
        // shows the cropped file is in use.
        view.refreshCurrentPhoto();
        assertEquals(60, draw().bitmaps.get(1).getWidth());

        // Removing the selected photo shrinks the list from 3 to 2 and fires "removed". addPhoto
        // then fires "added".
        view.removeCurrentPhoto();
        assertEquals(2, view.getCollagePhotos().size());
        assertEquals("removed", events.get(events.size() - 1));
        view.addPhoto(photo("more", 100, 100));
        assertEquals("added", events.get(events.size() - 1));
    }

    @Test
    public void swapOntoAnEmptyCellMovesThePhotoThere() throws IOException {
        // Two photos in a three-cell template: the third cell holds none.
        CollagePhoto first = photo("p0", 100, 100);
        view.setCollagePhotos(Arrays.asList(first, photo("p1", 100, 100)));
        view.setTemplate(TemplateHelper.get().getDefaultTemplate(3));
        RectF cell0 = view.getCollageLayouts().get(0).getRect();
        RectF cell2 = view.getCollageLayouts().get(2).getRect();
        tap(cell0.centerX(), cell0.centerY());
        view.startSwap();
        tap(cell2.centerX(), cell2.centerY());
        // Swapping onto an empty cell moves the photo and leaves the source cell with none, rather
        // than exchanging.
        assertSame(first, view.getCollageLayouts().get(2).getPhoto());
        assertNull(view.getCollageLayouts().get(0).getPhoto());
    }

    @Test
    public void filtersGoToTheSelectedPhotoOrToAllAndAreRenderedInTheBackground() throws IOException {
        open(2);
        Filter sepia = new Filter();
        // Before any cell is selected, this call gives both photos the same filter and queues one
        // render task per photo, two in all.
        view.setFilter(sepia, 3);
        assertSame(sepia, view.getCollagePhotos().get(0).getFilter());
        assertSame(sepia, view.getCollagePhotos().get(1).getFilter());
        assertEquals(2, queued.size());

        RectF cell = view.getCollageLayouts().get(1).getRect();
        tap(cell.centerX(), cell.centerY());
        Filter glitch = new Filter();
        view.setGlitchFilter(glitch);
        // With cell 1 selected, the glitch filter goes only to that photo. Photo 0 and the view
        // itself keep none, and exactly one more render task is queued, making three.
        assertSame(glitch, view.getCurrentPhoto().getGlitchFilter());
        assertNull(view.getCollagePhotos().get(0).getGlitchFilter());
        assertNull(view.getGlitchFilter());
        assertEquals(3, queued.size());
    }
}
