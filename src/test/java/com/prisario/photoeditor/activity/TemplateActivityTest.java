/*
 * Drives the template screen, which lays photos into a template's cells, using two blank 200x200
 * photos and the second template for two photos, opened straight from CollageParams in an intent.
 * Background work runs inline. Each test selects cells by tapping their centres, opens panels from
 * the tool menu, and then reads the CollageView back: which photo, filter or glitch sits in each
 * cell, what the doodle layer keeps, and what the save wrote. Every opened screen is recorded, so
 * tearDown can take it through pause, stop and destroy before the executor is restored.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.draw.DrawBlankView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.res.ResourceIds;
import photoeditor.model.adjust.manager.AdjustManager;
import stubs.device.PhoneMediaProvider;

/** The template editor's jobs: its photos in a template's cells, and the panels of its tool menu. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TemplateActivityTest {
    private Application app;
    private Executor previousExecutor;
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Controllers of the screens opened by open(), so tearDown can destroy each of them.
     */
    private final List<ActivityController<TemplateActivity>> opened = new ArrayList<>();
    private Template template;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        // Registers non-zero block counts for external storage, so StatFs queries made while
        // saving see free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        PhotoEditorActivityTest.RecordingSaveListener.saved = null;
        photos.add(photo("a.png"));
        photos.add(photo("b.png"));
        // Index 1 of the templates for two photos; its first two cells get a.png and b.png in
        // order.
        template = TemplateHelper.get().getTemplates(2).get(1);
    }

    @After
    public void tearDown() {
        // Drops tasks from here on, so work posted while the screens wind down is not run inline
        // on the test thread.
        BackgroundExecutor.setExecutor(command -> { });
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<TemplateActivity> controller : opened) {
            // Each screen goes through the rest of its lifecycle. The looper is drained before and
            // after so posted work settles.
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Restored last, once no screen is left to post tasks.
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    /**
     * Every photo is a blank 200x200 PNG in the cache, with sizes in the Photo matching the file.
     */
    private Photo photo(String name) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Photo(name.hashCode(), file.getAbsolutePath(), 1, "cache", 0, "image/png", 200, 200);
    }

    /**
     * Puts the photos, the template, a "saved" folder under the cache and the recording listener
     * into CollageParams under EXTRA_PARAMS. It then runs the screen to resumed and drains the
     * looper.
     */
    private TemplateActivity open() {
        Intent intent = new Intent(app, TemplateActivity.class).putExtra(CollageParams.EXTRA_PARAMS,
                new CollageParams().setPhotos(photos).setTemplate(template)
                        .setSavePath(new File(app.getCacheDir(), "saved").getAbsolutePath())
                        .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        ActivityController<TemplateActivity> controller = Robolectric.buildActivity(TemplateActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /**
     * Lays the list out 2000 by 400 with unspecified measure specs so its items exist. The index
     * must be a child that was laid out.
     */
    private static void clickItem(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        list.getChildAt(index).performClick();
    }

    /** Taps the middle of a cell, which selects it. */
    private static void tapCell(CollageView view, int index) {
        RectF rect = view.getCollageLayouts().get(index).getRect();
        // Event times come from uptimeMillis, with the up 10 ms after the down: a short tap.
        long t = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, rect.centerX(), rect.centerY(), 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, rect.centerX(), rect.centerY(), 0));
    }

    @Test
    public void opensTheTemplateWithThePhotosInItsCells() {
        CollageView view = open().findViewById(ResourceIds.template_view);
        assertEquals(template, view.getTemplate());
        assertEquals(photos.get(0), view.getCollageLayouts().get(0).getPhoto().getPhoto());
        assertEquals(photos.get(1), view.getCollageLayouts().get(1).getPhoto().getPhoto());
    }

    @Test
    public void photoToolReplacesTheSelectedCellsPhoto() throws IOException {
        Photo picked = photo("c.png");
        // Adds c.png to the device's media store so the photo grid lists it.
        PhoneMediaProvider.addPhoto(app, picked.getData(), 7, "camera", 1);
        TemplateActivity activity = open();
        CollageView view = activity.findViewById(ResourceIds.template_view);
        // Selects the second cell, the one the picked photo should replace.
        tapCell(view, 1);
        activity.findViewById(ResourceIds.template_menu_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Grid item 0 is the camera; item 1 the newest photo.
        clickItem(activity.findViewById(ResourceIds.photoList), 1);
        // Only cell 1 changes; cell 0 keeps a.png.
        assertEquals(picked.getData(), view.getCollageLayouts().get(1).getPhoto().getData());
        assertEquals(photos.get(0), view.getCollageLayouts().get(0).getPhoto().getPhoto());
        // Replacing swaps one photo for another, so the selection still holds two.
        assertEquals(2, activity.getSelectedPhotos().size());
    }

    @Test
    public void cameraEntryAddsTheTakenPicture() throws Exception {
        CameraSupport.forgetEarlierRoots();
        TemplateActivity activity = open();
        CollageView view = activity.findViewById(ResourceIds.template_view);
        activity.findViewById(ResourceIds.template_menu_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Item 0 is the camera, which starts an image-capture request for a result.
        clickItem(activity.findViewById(ResourceIds.photoList), 0);
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The picture goes into the screen's save folder.
        String path = CameraSupport.takePicture(app, camera.intent, new File(app.getCacheDir(), "saved"));

        // The result carries no data, so the screen must find the picture at the path it gave the
        // camera.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        // The taken picture is added as a third photo, at the end.
        assertEquals(3, view.getCollagePhotos().size());
        assertEquals(path, view.getCollagePhotos().get(2).getData());
    }

    @Test
    public void filterAndGlitchGoToTheSelectedCellOnly() {
        TemplateActivity activity = open();
        CollageView view = activity.findViewById(ResourceIds.template_view);
        // Filter rendering needs GL, which Robolectric lacks: the render tasks are dropped.
        BackgroundExecutor.setExecutor(command -> { });
        // Selects cell 0 before the panel opens, so the filter goes to that cell.
        tapCell(view, 0);
        activity.findViewById(ResourceIds.template_menu_filter).performClick();
        // The panel's pages are made when its pager is first measured.
        View container = activity.findViewById(ResourceIds.panel_container);
        container.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        container.layout(0, 0, 1080, 600);
        // Set 1 in the set list, then item 1 in that set's item list.
        clickItem(activity.findViewById(ResourceIds.filterSetRecycler), 1);
        clickItem(activity.findViewById(ResourceIds.filterItemRecycler), 1);
        CollagePhoto first = view.getCollageLayouts().get(0).getPhoto();
        CollagePhoto second = view.getCollageLayouts().get(1).getPhoto();
        // What GPUImage is handed for the cell: the picked filter of set 1 at full intensity.
        Filter expected = new AdjustManager(activity).getFilters(1).get(1);
        assertEquals(expected.getNameRes(), first.getFilter().getNameRes());
        assertEquals(1, first.getFilterSetPosition());
        // Intensity 100 is full strength.
        assertEquals(100, first.getFilter().getIntensity());
        // Cell 1 was not selected, so it gets no filter.
        assertNull(second.getFilter());

        // Closing the panel keeps the cell selected; the glitch goes to it.
        container.findViewById(ResourceIds.iv_done).performClick();
        // A second of looper time lets the panel finish closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, container.getVisibility());
        assertSame(view.getCollageLayouts().get(0), view.getCurrentLayout());
        activity.findViewById(ResourceIds.template_menu_glitch).performClick();
        clickItem(activity.findViewById(ResourceIds.glitchRecycler), 1);
        AdjustableFilter glitch = (AdjustableFilter) first.getGlitchFilter();
        // A new glitch starts at its default progress, and its seek bar is shown.
        assertEquals(glitch.getDefaultProgress(), glitch.getProgress());
        assertNull(second.getGlitchFilter());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.glitchSeekLayout).getVisibility());
    }

    @Test
    public void doodleStrokeIsKeptOnConfirm() {
        TemplateActivity activity = open();
        activity.findViewById(ResourceIds.template_menu_doodle).performClick();
        DrawBlankView blank = activity.findViewById(ResourceIds.draw_blank_view);
        View undo = activity.findViewById(ResourceIds.iv_undo);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.panel_draw).getVisibility());
        long t = SystemClock.uptimeMillis();
        // The blank view must take the down, or the move and up would not reach it.
        assertTrue(blank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0)));
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 80, 0));
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 80, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Undo turns on once a stroke exists.
        assertTrue(undo.isEnabled());

        // Done hides the draw panel and turns drawing off on the blank view.
        activity.findViewById(ResourceIds.iv_done).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(ResourceIds.panel_draw).getVisibility());
        assertFalse(blank.isDrawEnable());
        final int[] bitmaps = {0};
        // Counts calls to this drawBitmap overload only, one per bitmap the view draws this way.
        blank.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                bitmaps[0]++;
            }
        });
        // The kept drawing is drawn; no session layer is left over it.
        assertEquals(1, bitmaps[0]);
    }

    @Test
    public void saveWritesTheTemplateAndShares() {
        TemplateActivity activity = open();
        activity.findViewById(ResourceIds.template_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> saved = PhotoEditorActivityTest.RecordingSaveListener.saved;
        assertEquals(1, saved.size());
        File file = new File(saved.get(0));
        assertEquals(new File(app.getCacheDir(), "saved"), file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // The template is rendered 1080 wide; the height is not checked.
        assertEquals(1080, options.outWidth);
        // After saving, the screen starts ShareActivity.
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
