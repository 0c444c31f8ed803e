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
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.photo.editor.model.filter.base.Filter;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageViewTest {
    private static final int SIZE = 500;
    private Application app;
    private CollageView view;
    private final List<Runnable> queued = new ArrayList<>();
    private final List<String> events = new ArrayList<>();
    private Executor savedExecutor;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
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
        view.layout(0, 0, SIZE, SIZE);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(savedExecutor);
    }

    /** A photo file whose left half is red and right half blue (or one colour). */
    private CollagePhoto photo(String name, int left, int right) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(0, 0, 50, 100);
        canvas.drawColor(left);
        canvas = new Canvas(bitmap);
        canvas.clipRect(50, 0, 100, 100);
        canvas.drawColor(right);
        File file = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new CollagePhoto(app, new Photo(name.hashCode(), file.getAbsolutePath(), 1, "a", 0, "image/png", 100, 100));
    }

    private void open(int count) throws IOException {
        List<CollagePhoto> photos = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            photos.add(photo("p" + i, Color.RED, Color.BLUE));
        }
        view.setCollagePhotos(photos);
        view.setTemplate(TemplateHelper.get().getDefaultTemplate(count));
    }

    private void tap(float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    private int pixel(float x, float y) {
        return view.createBitmap().getPixel((int) x, (int) y);
    }

    @Test
    public void opensWithTwoToNinePhotosOnePerCell() throws IOException {
        for (int count = 2; count <= 9; count++) {
            open(count);
            assertEquals(count, view.getCollageLayouts().size());
            for (int i = 0; i < count; i++) {
                CollageLayout layout = view.getCollageLayouts().get(i);
                assertSame(view.getCollagePhotos().get(i), layout.getPhoto());
                assertTrue(new RectF(0, 0, SIZE, SIZE).contains(layout.getRect()));
            }
        }
        RectF cell = view.getCollageLayouts().get(0).getRect();
        assertEquals(Color.RED, pixel(cell.left + 2, cell.centerY()));
    }

    @Test
    public void changingTemplateKeepsPhotosAndGlidesCellsToTheirNewPlaces() throws IOException {
        open(3);
        List<Template> templates = TemplateHelper.get().getTemplates(3);
        RectF before = new RectF(view.getCollageLayouts().get(1).getRect());
        view.setTemplate(templates.get(1));
        assertEquals(templates.get(1), view.getTemplate());
        assertSame(view.getCollagePhotos().get(1), view.getCollageLayouts().get(1).getPhoto());
        assertTrue(view.isAnimating());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertFalse(view.isAnimating());
        RectF after = new RectF(view.getCollageLayouts().get(1).getRect());
        assertNotEquals(before, after);
        // The cells end where a fresh layout puts them.
        view.refreshLayouts();
        assertEquals(after, view.getCollageLayouts().get(1).getRect());
    }

    @Test
    public void paddingSpacingRadiusAndBorderShapeTheCells() throws IOException {
        open(2);
        view.setTemplate(TemplateHelper.get().getTemplates(2).get(0));
        view.setPadding(10);
        view.setSpace(30);
        RectF left = view.getCollageLayouts().get(0).getRect();
        RectF right = view.getCollageLayouts().get(1).getRect();
        assertEquals(10f, left.left, 0.01f);
        assertEquals(30f, right.left - left.right, 0.01f);
        // Radius rounds the corner off: the very corner shows the (empty) background.
        view.setRadius(0);
        assertEquals(Color.RED, pixel(left.left + 1, left.top + 1));
        view.setRadius(60);
        assertEquals(0, pixel(left.left + 1, left.top + 1));
        // A border colour draws along the cell edge; colour 0 draws none.
        view.setRadius(0);
        view.setBorderRatio(40);
        view.setBorderColor(Color.GREEN, false);
        assertEquals(Color.GREEN, pixel(left.left + 3, left.centerY()));
        view.setBorderColor(0, false);
        assertEquals(Color.RED, pixel(left.left + 3, left.centerY()));
    }

    @Test
    public void tapSelectsCellOrBackgroundAndFlipRotateApplyToIt() throws IOException {
        open(2);
        RectF cell = view.getCollageLayouts().get(0).getRect();
        tap(cell.centerX(), cell.centerY());
        assertEquals("selected 0", events.get(events.size() - 1));
        CollageLayout layout = view.getCurrentLayout();
        float edgeX = cell.left + 4;
        assertEquals(Color.RED, pixel(edgeX, cell.centerY()));
        layout.flipHorizontal();
        assertEquals(Color.BLUE, pixel(edgeX, cell.centerY()));
        layout.mirrorHorizontal();
        assertEquals(Color.RED, pixel(edgeX, cell.centerY()));
        // A quarter turn right puts the red half on top.
        layout.rotateRight();
        assertEquals(Color.RED, pixel(cell.centerX(), cell.top + 4));
        layout.rotateLeft();
        assertEquals(0, layout.getQuarterTurns());
        layout.setRotation(30);
        layout.applyToAll();
        assertEquals(30f, view.getCollageLayouts().get(1).getRotation(), 0f);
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
        view.startSwap();
        tap(cell1.centerX(), cell1.centerY());
        assertSame(second, view.getCollageLayouts().get(0).getPhoto());
        assertSame(first, view.getCollageLayouts().get(1).getPhoto());

        CollagePhoto green = photo("green", Color.GREEN, Color.GREEN);
        view.replacePhoto(green);
        assertSame(green, view.getCollagePhotos().get(1));
        assertEquals(Color.GREEN, pixel(cell1.centerX(), cell1.centerY()));

        // Crop: the activity sets the cropped file as the real path and refreshes the cell.
        String cropped = photo("crop", Color.YELLOW, Color.YELLOW).getRealPath();
        view.getCurrentPhoto().setRealPath(cropped);
        view.refreshCurrentPhoto();
        assertEquals(Color.YELLOW, pixel(cell1.centerX(), cell1.centerY()));

        view.removeCurrentPhoto();
        assertEquals(2, view.getCollagePhotos().size());
        assertEquals("removed", events.get(events.size() - 1));
        view.addPhoto(photo("more", Color.RED, Color.RED));
        assertEquals("added", events.get(events.size() - 1));
    }

    @Test
    public void filtersGoToTheSelectedPhotoOrToAllAndAreRenderedInTheBackground() throws IOException {
        open(2);
        Filter sepia = new Filter();
        view.setFilter(sepia, 3);
        assertSame(sepia, view.getCollagePhotos().get(0).getFilter());
        assertSame(sepia, view.getCollagePhotos().get(1).getFilter());
        assertEquals(2, queued.size());

        RectF cell = view.getCollageLayouts().get(1).getRect();
        tap(cell.centerX(), cell.centerY());
        Filter glitch = new Filter();
        view.setGlitchFilter(glitch);
        assertSame(glitch, view.getCurrentPhoto().getGlitchFilter());
        assertNull(view.getCollagePhotos().get(0).getGlitchFilter());
        assertNull(view.getGlitchFilter());
        assertEquals(3, queued.size());
    }
}
