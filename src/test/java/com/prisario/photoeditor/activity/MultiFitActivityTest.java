/*
 * Robolectric tests that drive the multi-photo fit screen from start to finish. Each test writes
 * blank PNGs of known sizes into the cache directory and starts the screen through
 * MediaManager.startMultiFit from a throwaway caller activity. The tests then check selection,
 * fitting geometry, background, decoration, saving and the frame overlay. setUp swaps
 * BackgroundExecutor for one that runs tasks inline, so loading and saving finish on the test
 * thread, and tearDown puts the old executor back. Saved paths arrive in the static field of
 * PhotoEditorActivityTest.RecordingSaveListener, which setUp clears.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.view.multifit.MultiFitView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiFitActivityTest {
    private Application app;
    /**
     * Holds the executor in place before the swap, so tearDown can restore it and later tests in
     * the same JVM do not keep running background work inline.
     */
    private Executor previousExecutor;
    /**
     * JUnit makes a new instance for each test, so this list starts empty every time and setUp
     * fills it with a 400x200 photo at index 0 and a 100x300 photo at index 1.
     */
    private final List<Photo> photos = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        previousExecutor = BackgroundExecutor.getExecutor();
        // With tasks run on the calling thread, background work has already finished by the time
        // the main looper is idled, so assertions see final results.
        BackgroundExecutor.setExecutor(Runnable::run);
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        // The field is static and shared with the other test class, so clearing it stops paths
        // left by an earlier test from satisfying this test's assertions.
        PhotoEditorActivityTest.RecordingSaveListener.saved = null;
        photos.add(photo("wide.png", 400, 200));
        photos.add(photo("tall.png", 100, 300));
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    /**
     * Writes a fully transparent bitmap of the given size as a PNG and returns a Photo whose
     * recorded width and height match the file, so size assertions can be traced back to these
     * arguments.
     */
    private Photo photo(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Photo(1, file.getAbsolutePath(), 1, "cache", 0, "image/png", width, height);
    }

    /**
     * Follows the same launch path as a real caller: startMultiFit records an intent on the
     * caller, the test checks that it targets MultiFitActivity, and then builds the screen from
     * that exact intent, extras included.
     */
    private MultiFitActivity open(MultiFitParams params) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startMultiFit(caller, 21, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(MultiFitActivity.class.getName(), intent.getComponent().getClassName());
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        // Runs the work posted to the main thread during setup, so the photos are loaded and shown
        // before the test inspects the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Records what the view hands the canvas. */
    private static class RecordingCanvas extends Canvas {
        final List<Integer> colors = new ArrayList<>();
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<RectF> rects = new ArrayList<>();
        final List<Paint> paints = new ArrayList<>();

        @Override
        public void drawColor(int color) {
            colors.add(color);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
            rects.add(new RectF(rect));
            paints.add(new Paint(paint));
        }
    }

    /**
     * Lays the view out at a fixed 100x100, so every rect assertion works with known numbers, and
     * draws into a new recorder each time so that lists from earlier draws never mix in.
     */
    private RecordingCanvas draw(MultiFitView view) {
        view.layout(0, 0, 100, 100);
        RecordingCanvas canvas = new RecordingCanvas();
        view.draw(canvas);
        return canvas;
    }

    @Test
    public void opensWithThePhotosAndSwitchesBetweenThem() {
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos));
        assertEquals(2, activity.getPhotos().size());
        // The first photo (400x200) is selected when the screen opens.
        assertEquals(400, activity.multiFitView.getImageBitmap().getWidth());

        RecyclerView strip = activity.findViewById(ResourceIds.multifit_photo_list);
        // Clicking the second thumbnail in the strip selects index 1 and loads the 100x300 photo
        // into the preview.
        strip.getChildAt(1).performClick();
        assertEquals(1, activity.getSelectedIndex());
        assertEquals(300, activity.multiFitView.getImageBitmap().getHeight());
        // Fitted into the square view: 100x300 is a third as wide as the side, centred.
        MultiFitView view = activity.multiFitView;
        assertEquals(view.getWidth(), view.getHeight());
        RectF rect = view.getPhotoRect();
        // Fitting by height in a side of S gives 100x300 scaled to S/3 by S, centred at S/2.
        assertEquals(view.getHeight(), rect.height(), 0.01f);
        assertEquals(view.getWidth() / 3f, rect.width(), 0.01f);
        assertEquals(view.getWidth() / 2f, rect.centerX(), 0.01f);
    }

    @Test
    public void addedPhotosAreShownAndRemovedOnesLeaveThePreviewOnAnother() throws IOException {
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos));
        // An added photo is appended at index 2 and becomes the selection, so the preview switches
        // to the 50x50 bitmap.
        activity.addPhoto(photo("square.png", 50, 50));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, activity.getSelectedPhotos().size());
        assertEquals(2, activity.getSelectedIndex());
        assertEquals(50, activity.multiFitView.getImageBitmap().getWidth());

        // Removing the selected last photo moves the selection back to index 1, and the preview
        // shows the 100x300 photo again.
        activity.removePhoto(activity.getSelectedPhotos().get(2));
        assertEquals(2, activity.getPhotos().size());
        assertEquals(1, activity.getSelectedIndex());
        assertEquals(300, activity.multiFitView.getImageBitmap().getHeight());
    }

    @Test
    public void unreadablePhotosCloseTheScreen() {
        List<Photo> none = new ArrayList<>();
        // No file exists at this path, so the only photo cannot be decoded and the screen finishes
        // during setup.
        none.add(new Photo(1, new File(app.getCacheDir(), "none.png").getAbsolutePath(), 1, "cache", 0, "image/png", 1, 1));
        assertTrue(open(new MultiFitParams().setPhotos(none)).isFinishing());
    }

    @Test
    public void backgroundIsThePhotosBlurUntilAColourIsSetAndBlurModeComesBack() {
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos));
        RecordingCanvas canvas = draw(activity.multiFitView);
        // Blur is the mode when the screen first opens.
        assertFalse(activity.isImageBg());
        // The blur is the photo shrunk for level 50: 400x200 / 13.
        assertEquals(30, canvas.bitmaps.get(0).getWidth());

        activity.setBgColor(Color.RED, true);
        // Each background change is followed by refreshBackground before drawing, and the draw is
        // then checked.
        activity.refreshBackground();
        canvas = draw(activity.multiFitView);
        // In colour mode the colour goes through drawColor and no blur bitmap is drawn.
        assertEquals(Color.RED, (int) canvas.colors.get(0));
        assertTrue(canvas.bitmaps.isEmpty());
        assertTrue(activity.isCustomColor());

        // A snapshot taken now restores the colour after a pattern was tried.
        activity.setBgParams(activity.getBgParams());
        activity.setBlurMode();
        activity.refreshBackground();
        // Back in blur mode, exactly one bitmap, the blur, is drawn again.
        assertEquals(1, draw(activity.multiFitView).bitmaps.size());
    }

    @Test
    public void borderSpaceCornerAndOpacityAreDrawnAroundThePhoto() {
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos));
        activity.setFirstProgress(40);
        activity.setSecondProgress(20);
        activity.setOpacity(0.6f);
        activity.setFillColor(Color.BLUE);
        activity.setBorderWidth(4);
        activity.setBorderColor(Color.GREEN);
        RecordingCanvas canvas = draw(activity.multiFitView);

        // Space 40 of 100 leaves 80x80: the 400x200 photo is 80x40, centred.
        assertEquals(new RectF(10, 30, 90, 70), canvas.rects.get(0));
        // The paints come in draw order: the fill colour first, then the photo through a
        // BitmapShader, then the border stroke.
        assertEquals(Color.BLUE, canvas.paints.get(0).getColor());
        assertTrue(canvas.paints.get(1).getShader() instanceof BitmapShader);
        // An opacity of 0.6 becomes alpha (int) (0.6 * 255) = 153 on the photo paint.
        assertEquals((int) (0.6f * 255), canvas.paints.get(1).getAlpha());
        assertEquals(Paint.Style.STROKE, canvas.paints.get(2).getStyle());
        assertEquals(Color.GREEN, canvas.paints.get(2).getColor());
        // The border rect is the photo rect (10,30,90,70) moved outward by 2 on each side, which
        // is half of the border width of 4.
        assertEquals(new RectF(8, 28, 92, 72), canvas.rects.get(2));
    }

    @Test
    public void saveWritesEachPhotoFittedTellsTheListenerAndShares() throws IOException {
        // Registers block counts for external storage, so StatFs queries made while saving under
        // Robolectric get these figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = new File(app.getCacheDir(), "saved");
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos).setSavePath(dir.getAbsolutePath())
                .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        activity.findViewById(ResourceIds.multifit_save).performClick();
        // Idling after the click lets the inline save and its main-thread callbacks finish before
        // the results are read.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> saved = PhotoEditorActivityTest.RecordingSaveListener.saved;
        assertEquals(2, saved.size());
        // Each photo is saved as a square whose side is its longer edge: 400x200 gives 400 and
        // 100x300 gives 300, in the same order as the photos.
        int[] sides = {400, 300};
        for (int i = 0; i < 2; i++) {
            File file = new File(saved.get(i));
            assertEquals(dir, file.getParentFile());
            try (FileInputStream in = new FileInputStream(file)) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                assertEquals(sides[i], bitmap.getWidth());
                assertEquals(sides[i], bitmap.getHeight());
            }
        }
        // After saving, the screen opens ShareActivity and leaves the processing state.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertFalse(activity.isProcessing());
    }

    @Test
    public void aFrameIsDrawnOverThePreviewUntilItIsTakenOff() throws IOException {
        File dir = new File(app.getCacheDir(), "frame");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "f.png"))) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The frame names f.png, and its unzip path points at the folder written above, so the
        // view loads the 20x20 file from there.
        FrameBean.Frame frame = new Gson().fromJson("{\"frame\":\"f.png\",\"type\":\"Simple\"}", FrameBean.Frame.class);
        frame.setUnzipPath(dir.getAbsolutePath());
        MultiFitActivity activity = open(new MultiFitParams().setPhotos(photos));
        activity.multiFitView.setFrame(frame);
        RecordingCanvas canvas = draw(activity.multiFitView);
        // The blurred background, then the frame on top.
        assertEquals(2, canvas.bitmaps.size());
        // The second recorded bitmap is the 20-wide frame image, drawn after the background.
        assertEquals(20, canvas.bitmaps.get(1).getWidth());

        activity.multiFitView.setFrame(null);
        // With the frame cleared, only the blurred background bitmap is drawn.
        assertEquals(1, draw(activity.multiFitView).bitmaps.size());
    }
}
