/*
 * Drives the freestyle collage screen end to end under Robolectric. Each test opens it through
 * MediaManager.startFreestyle with two generated PNG photos. It then feeds in touches, clicks,
 * activity results and EventBus events, and checks the canvas view's state or what it draws. setUp
 * swaps a single-thread executor into BackgroundExecutor, and settle() alternates draining it with
 * idling the main looper, so results posted back land before the asserts. Lookups of list rows
 * need layout() first, and tearDown destroys every opened screen before it restores the earlier
 * executor.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayoutHelper;

import app.config.event.StickerSelectEvent;
import app.res.ArrayIds;
import app.res.ResourceIds;
import photoeditor.freestyle.panel.PhotoPickerPanel;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import stubs.device.PhoneMediaProvider;
import stubs.resserver.ResourceServerSupport;
import tool.video.screen.recorder.R;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/**
 * A plain Application stands in for the app's own, so nothing initialises AppContext by itself;
 * setUp has to call init by hand.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreestyleActivityTest {
    /**
     * The Robolectric application; the test photos, the output folder and the download folder all
     * live under its cache directory.
     */
    private Application app;
    /**
     * The global executor as it was before the test, put back in tearDown so the static setting
     * does not outlive this class.
     */
    private Executor previousExecutor;
    /**
     * Single-threaded, so tasks run one at a time in submission order, and an empty task finishing
     * means all earlier work has finished.
     */
    private ExecutorService background;
    /**
     * The two input photos, wide first and tall second; tests index into this order, and the
     * image-background tests expect index 0 to be 400 px wide.
     */
    private final List<Photo> photos = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Must run before any screen is built, since the default Application does not do it.
        AppContext.getInstance().init(app);
        previousExecutor = BackgroundExecutor.getExecutor();
        background = Executors.newSingleThreadExecutor();
        // From here on, background work from the screen queues on this thread instead of running
        // at once, and only settle() waits for it.
        BackgroundExecutor.setExecutor(background);
        // Output goes to cache/out; the camera test expects the taken picture in this same folder
        // when the params give no save path.
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        // Two photos of different shapes, so each layout slot gets a photo with a distinct aspect.
        photos.add(photo("wide.png", 400, 200));
        photos.add(photo("tall.png", 100, 300));
    }

    /**
     * Every controller built by open(), kept so tearDown can take each through the rest of its
     * lifecycle.
     */
    private final List<ActivityController<FreestyleActivity>> opened = new ArrayList<>();

    @After
    public void tearDown() {
        // the screens leave the keyboard, album and event listeners they joined
        for (ActivityController<FreestyleActivity> controller : opened) {
            // Pause, stop, destroy in lifecycle order, so each screen unregisters from the shared
            // listeners before the next test opens a new one.
            controller.pause().stop().destroy();
        }
        // Interrupts any task still running, so a stuck load cannot leak into the next test.
        background.shutdownNow();
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    /**
     * Writes a blank ARGB bitmap of the given size to the cache directory as PNG and wraps it in a
     * Photo whose size matches the file. The id is the name's hash, so two photos of the same name
     * share an id, and writing a name again overwrites the file.
     */
    private Photo photo(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The arguments other than id, path, mime type and size are fixed values shared by every
        // test photo.
        return new Photo(name.hashCode(), file.getAbsolutePath(), 1, "cache", 0, "image/png", width, height);
    }

    /** Runs the background work and what it posts back until the screen settles. */
    private void settle() throws Exception {
        settle(true);
    }

    /**
     * Runs 50 rounds. Each round optionally waits for an empty task on the background thread,
     * which can only finish once everything queued before it has run. It then runs whatever that
     * work posted to the main looper and sleeps 20 ms, so one call takes at least 50 × 20 = 1000
     * ms. The repetition covers chains in which main-thread callbacks queue more background work.
     * A background task that blocks for more than 5 s throws TimeoutException and fails the test.
     */
    private void settle(boolean waitBackground) throws Exception {
        for (int i = 0; i < 50; i++) {
            if (waitBackground) {
                // Pass false when BackgroundExecutor no longer points at this executor, or when
                // only main-thread work matters.
                background.submit(() -> { }).get(5, TimeUnit.SECONDS);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Opens the photo picker through its toolbar button, then reads the screen's private
     * filterOperation field and casts it to the picker panel. A missing field becomes an
     * AssertionError; a field holding some other panel type throws ClassCastException.
     */
    private static PhotoPickerPanel pickerOf(FreestyleActivity activity) {
        activity.findViewById(R.id.choose_photo).performClick();
        try {
            java.lang.reflect.Field field = FreestyleActivity.class.getDeclaredField("filterOperation");
            field.setAccessible(true);
            return (PhotoPickerPanel) field.get(activity);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private FreestyleActivity open() throws Exception {
        // The default params carry only the two setUp photos, with no save path or listener.
        return open(new FreestyleParams().setPhotos(photos));
    }

    /**
     * Launches the screen the way the app would. A blank caller activity asks MediaManager to
     * start the freestyle screen, and Robolectric records the intent instead of launching it. The
     * screen is then built from that same intent, so its extras arrive exactly as MediaManager
     * packed them.
     */
    private FreestyleActivity open(FreestyleParams params) throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startFreestyle(caller, 19, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(FreestyleActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the screen through create, start, resume and visible; the settle() after
        // it lets the photos finish loading before any test looks at the canvas.
        ActivityController<FreestyleActivity> controller = Robolectric.buildActivity(FreestyleActivity.class, intent).setup();
        opened.add(controller);
        FreestyleActivity activity = controller.get();
        settle();
        return activity;
    }

    /**
     * Builds a MotionEvent with one finger per x,y pair, pointer i getting id i. For example,
     * event(ACTION_MOVE, 10, 20, 30, 40) yields pointer 0 at (10,20) and pointer 1 at (30,40); an
     * odd trailing value is dropped by the integer division. Times, meta and button state, device,
     * edge flags, source and flags are all 0, and both precisions are 1.
     */
    private static MotionEvent event(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        return MotionEvent.obtain(0, 0, action, n, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The photo's center after its scale, rotation and translation, in the view's own coordinates,
     * which is where a touch must land to hit it.
     */
    private static PointF center(FreestylePhoto photo) {
        PointF c = new PointF();
        photo.getMappedCenter(c);
        return c;
    }

    /** One layout pass of the whole screen, as a device would run after views change. */
    private static void layout(Activity activity) {
        // Always 320 × 470 exactly, so the result does not depend on the Robolectric screen size.
        // Without this pass a RecyclerView has no child rows, and findViewHolderForAdapterPosition
        // returns null.
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 470);
    }

    @Test
    public void opensWithThePhotosScatteredByTheDefaultLayout() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        assertEquals(2, view.getFreestylePhotos().size());
        // The default layout for two photos must be the very instance the view holds, not just an
        // equal one.
        FreestyleLayout layout = FreestyleLayoutHelper.get().getDefaultLayout(2);
        assertSame(layout, view.getFreestyleLayout());
        for (int i = 0; i < 2; i++) {
            FreestyleLayout.Location location = layout.getLocation().get(i);
            PointF c = center(view.getFreestylePhotos().get(i));
            // Location width and height are fractions of the canvas, not pixels. For example, a
            // location width of 0.3 on a 320 px wide view puts the center at x = 96; the tolerance
            // is half a pixel.
            assertEquals(view.getWidth() * location.getWidth(), c.x, 0.5f);
            assertEquals(view.getHeight() * location.getHeight(), c.y, 0.5f);
            // The layout also sets each photo's starting rotation.
            assertEquals(location.getRotate(), view.getFreestylePhotos().get(i).getRotateDegrees(), 0.01f);
        }
    }

    @Test
    public void dragsPinchesTurnsFlipsAndDeletesAPhoto() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        FreestylePhoto under = view.getFreestylePhotos().get(0);
        PointF c = center(under);
        // A press brings the photo forward; a tap selects it and opens the photo toolbar.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, c.x, c.y));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x, c.y));
        // Pressing moves the photo to the end of the list, which is drawn last, so the photo that
        // started at index 0 is now at index 1.
        assertSame(under, view.getCurrentPhoto());
        assertSame(under, view.getFreestylePhotos().get(1));
        // The photo toolbar appears only after posted work runs, so the rotate button is looked up
        // after settling.
        settle();
        assertNotNull(activity.findViewById(R.id.freestyle_item_rotate));

        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, c.x, c.y));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, c.x + 30, c.y - 20));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x + 30, c.y - 20));
        // A one-finger drag moves the center by exactly the finger's delta, here +30 and −20.
        assertEquals(c.x + 30, center(under).x, 0.5f);
        assertEquals(c.y - 20, center(under).y, 0.5f);

        c = center(under);
        float scale = under.getScale();
        float degrees = under.getRotateDegrees();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, c.x - 5, c.y));
        // The second finger goes down with its index, 1, shifted into the action, as a device
        // would report it.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x - 5, c.y, c.x + 5, c.y));
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, c.x - 10, c.y, c.x + 10, c.y));
        // The fingers start 10 px apart and move to 20 px apart, so the scale doubles.
        assertEquals(scale * 2, under.getScale(), 0.01f);
        // Turning the fingers a quarter turn turns the photo with them.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, c.x, c.y - 10, c.x, c.y + 10));
        // The two fingers go from a horizontal spread to a vertical one, which is a 90° turn of
        // the line between them.
        assertEquals(degrees + 90, under.getRotateDegrees(), 0.5f);
        // Both fingers are lifted, the second first, so the next gesture starts from a clean
        // state.
        view.onTouchEvent(event(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), c.x, c.y - 10, c.x, c.y + 10));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x, c.y - 10));

        degrees = under.getRotateDegrees();
        activity.findViewById(R.id.freestyle_item_rotate).performClick();
        // The rotate button adds 90° and wraps the result into (−180, 180]. For example, 120°
        // would give 210°, which is over 180, so the expected angle is 120 − 270 = −150°.
        assertEquals(degrees + 90 > 180 ? degrees - 270 : degrees + 90, under.getRotateDegrees(), 0.5f);
        activity.findViewById(R.id.freestyle_item_flip_horizontal).performClick();
        assertTrue(under.isFlipHorizontal());

        // The corner handles: bottom right scales, top left deletes.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        // The corners are 8 floats, four x,y pairs; pair 0–1 is the delete handle and pair 6–7 the
        // scale handle. The array is cloned so later changes to the photo cannot move these touch
        // targets.
        float[] corners = under.getBoundPoints().clone();
        c = center(under);
        scale = under.getScale();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, corners[6], corners[7]));
        // The scale handle is dragged to 1.5 times its distance from the center. For example, a
        // corner 40 px right of the center moves to 60 px, and the scale grows by 1.5.
        view.onTouchEvent(event(MotionEvent.ACTION_MOVE, c.x + (corners[6] - c.x) * 1.5f, c.y + (corners[7] - c.y) * 1.5f));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x + (corners[6] - c.x) * 1.5f, c.y + (corners[7] - c.y) * 1.5f));
        assertEquals(scale * 1.5f, under.getScale(), 0.01f);

        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        corners = under.getBoundPoints().clone();
        // The delete handle acts on ACTION_DOWN alone, with no UP needed, and it also clears the
        // selection.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, corners[0], corners[1]));
        assertEquals(1, view.getFreestylePhotos().size());
        assertNull(view.getCurrentPhoto());

        // The last photo stays.
        FreestylePhoto last = view.getFreestylePhotos().get(0);
        c = center(last);
        // The remaining photo is selected first, so its handles are shown before its delete corner
        // is pressed.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, c.x, c.y));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x, c.y));
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        corners = last.getBoundPoints().clone();
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, corners[0], corners[1]));
        // With one photo left, the press on the delete handle leaves the count at 1.
        assertEquals(1, view.getFreestylePhotos().size());
    }

    @Test
    public void choosesALayoutAndARatio() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        // This toolbar button opens the layout list; the settle and layout give the list its rows.
        activity.findViewById(R.id.freestyle_story).performClick();
        settle();
        layout(activity);
        List<FreestyleLayout> layouts = FreestyleLayoutHelper.get().getLayouts(2);
        RecyclerView list = activity.findViewById(R.id.freestyle_layout_recycler);
        // The list shows every layout that fits the current photo count, which here is 2.
        assertEquals(layouts.size(), list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertSame(layouts.get(1), view.getFreestyleLayout());
        PointF c = center(view.getFreestylePhotos().get(1));
        // Picking a layout moves the photos at once, with no confirm step; photo 1 centers on its
        // new slot.
        assertEquals(view.getWidth() * layouts.get(1).getLocation().get(1).getWidth(), c.x, 0.5f);

        // This button opens the ratio list.
        activity.findViewById(R.id.freestyle_square).performClick();
        settle();
        layout(activity);
        RecyclerView ratios = activity.findViewById(R.id.ratio_recycler);
        // Position 4 of the ratio list is IG 1:1 (id 5).
        ratios.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals(5, activity.getCurrentRatio().getId());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) activity.findViewById(R.id.freestyle_canvas).getLayoutParams();
        // A 1:1 ratio resizes the canvas container to equal width and height.
        assertEquals(params.width, params.height);
    }

    @Test
    public void setsColourGradientAndImageBackgrounds() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        // Opens the background panel, whose pager holds the image page and the colour and gradient
        // controls.
        activity.findViewById(R.id.freestyle_frame).performClick();
        settle();
        layout(activity);
        activity.findViewById(R.id.layout_black).performClick();
        // Plain colours are kept as an int colour, not as a Drawable.
        assertEquals(Color.BLACK, view.getBgObject());
        activity.findViewById(R.id.layout_white).performClick();
        assertEquals(Color.WHITE, view.getBgObject());

        activity.findViewById(R.id.layout_drawable).performClick();
        layout(activity);
        RecyclerView gradients = activity.findViewById(R.id.gradient_recycler_view);
        // Picking a gradient only previews it; iv_save commits it and closes the list, which is
        // why the list lookup after it returns null.
        gradients.findViewHolderForAdapterPosition(2).itemView.performClick();
        activity.findViewById(R.id.iv_save).performClick();
        assertTrue(view.getBgObject() instanceof Drawable);
        // A nonzero id records which gradient was chosen.
        assertTrue(view.getGradientDrawableId() != 0);
        assertNull(activity.findViewById(R.id.gradient_recycler_view));

        ((ViewPager) activity.findViewById(R.id.freestyle_bg_view_pager)).setCurrentItem(0);
        layout(activity);
        RecyclerView images = activity.findViewById(R.id.panel_recycler_view);
        // Position 0 adds a photo; the canvas photos follow.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The chosen photo is decoded in the background before it becomes the background bitmap.
        settle();
        assertTrue(view.getBgObject() instanceof Bitmap);
        // Row 1 is the first canvas photo, the wide one, and the background keeps its path.
        assertEquals(photos.get(0).getData(), view.getImagePath());
    }

    @Test
    public void setsABorderWidthAndColour() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        // This button opens the border panel, with its colour list and width seek bar.
        activity.findViewById(R.id.freestyle_360).performClick();
        settle();
        layout(activity);
        int[] colours = activity.getResources().getIntArray(ArrayIds.borderColors);
        RecyclerView list = activity.findViewById(ResourceIds.colorList);
        SeekBar width = activity.findViewById(ResourceIds.borderSeekBar);
        // Position 0 is no border; the preset colours start at position 2.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The no-border row sets a transparent colour and disables the width bar, because a width
        // has no effect without a visible colour.
        assertEquals(Color.TRANSPARENT, view.getBorderColor());
        assertEquals(false, width.isEnabled());
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(colours[0], view.getBorderColor());
        // The width bar is enabled only when the chosen colour is nonzero, so the expected state
        // follows the first preset's value.
        assertEquals(colours[0] != 0, width.isEnabled());
        width.setProgress(60);
        // The seek bar's progress is passed straight through as the border ratio, with no scaling.
        assertEquals(60, view.getBorderRatio());
    }

    @Test
    public void filtersAndGlitchesEveryPhotoWhenNoneIsSelected() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        // The photos are not re-rendered here: GPUImage does not render under Robolectric.
        BackgroundExecutor.setExecutor(command -> { });
        activity.findViewById(R.id.freestyle_rotate_flip).performClick();
        // Only the main looper needs running; the shared background thread now gets no work.
        settle(false);
        layout(activity);
        RecyclerView categories = activity.findViewById(R.id.filter_set_recycler);
        // Category row 1 opens that category's filter list, which needs its own layout pass.
        categories.findViewHolderForAdapterPosition(1).itemView.performClick();
        layout(activity);
        RecyclerView filters = activity.findViewById(R.id.filter_list_recycler);
        filters.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertNotNull(view.getFilter());
        // The view remembers which category the filter came from.
        assertEquals(1, view.getFilterSetPosition());
        for (FreestylePhoto photo : view.getFreestylePhotos()) {
            // With no photo selected, the same filter object is given to every photo.
            assertSame(view.getFilter(), photo.getFilter());
        }
        // The intensity bar shows once a filter is active.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_intensity_layout).getVisibility());

        // This button opens the glitch list; as with filters, the glitch goes to every photo when
        // none is selected.
        activity.findViewById(R.id.corrupt_photo).performClick();
        settle(false);
        layout(activity);
        RecyclerView glitches = activity.findViewById(R.id.glitch_recycler);
        glitches.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertNotNull(view.getGlitchFilter());
        for (FreestylePhoto photo : view.getFreestylePhotos()) {
            assertSame(view.getGlitchFilter(), photo.getGlitchFilter());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.glitch_intensity_layout).getVisibility());
    }

    @Test
    public void addsRemovesAndReplacesPhotosUpToNine() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        PhotoPickerPanel picker = pickerOf(activity);
        Photo extra = photo("extra.png", 200, 200);
        // A photo added from the picker is appended, so it sits at index 2.
        picker.addToFreestyle(extra);
        settle();
        assertEquals(3, view.getFreestylePhotos().size());
        assertSame(extra, view.getFreestylePhotos().get(2).getPhoto());
        // Removal matches by the Photo and takes effect at once, with no settle needed.
        picker.removeFromFreestyle(extra);
        assertEquals(2, view.getFreestylePhotos().size());
        // The same Photo may be added again and again. Eight adds from two would give ten, so the
        // count of nine afterwards shows the cap is enforced during the loop.
        for (int i = 0; i < 8; i++) {
            picker.addToFreestyle(extra);
            // Only the main looper runs between adds; a single full settle follows the loop.
            settle(false);
        }
        settle();
        assertEquals(9, view.getFreestylePhotos().size());
        // A tenth is refused.
        picker.addToFreestyle(extra);
        settle();
        assertEquals(9, view.getFreestylePhotos().size());

        FreestylePhoto current = view.getFreestylePhotos().get(0);
        // The edit result below applies to the current photo, so one is chosen first.
        view.setCurrentPhoto(current);
        Photo edited = photo("edited.png", 300, 100);
        // Request code 65 with a CROP_PATH extra is the result the screen reads as an edit of the
        // current photo.
        activity.onActivityResult(65, Activity.RESULT_OK, new Intent().putExtra("CROP_PATH", edited.getData()));
        settle();
        // The edited file replaces the photo in place at index 0, and the count stays at nine.
        assertEquals(edited.getData(), view.getFreestylePhotos().get(0).getPath());
        assertEquals(9, view.getFreestylePhotos().size());
    }

    @Test
    public void cameraEntryAddsTheTakenPicture() throws Exception {
        CameraSupport.forgetEarlierRoots();
        // A photo is put into the phone's media store so that the album list has content before
        // the screen opens.
        PhoneMediaProvider.addPhoto(app, photo("phone.png", 100, 100).getData(), 7, "phone", 1);
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        PhotoPickerPanel picker = pickerOf(activity);
        settle();
        // The picker is already open from pickerOf; this toggle switches it to the album list.
        picker.getView().findViewById(ResourceIds.albumToggle).performClick();
        // the camera is the last entry of the album list
        RecyclerView albums = picker.getView().findViewById(ResourceIds.albumList);
        // measure(0, 0) means unspecified in both directions; laying out 2000 px tall makes every
        // row exist, including the last one.
        albums.measure(0, 0);
        albums.layout(0, 0, 320, 2000);
        // The last row is the camera entry.
        albums.getChildAt(albums.getChildCount() - 1).performClick();

        // The camera intent is recorded rather than run, and is kept so the result can be sent
        // back to it.
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // No save folder in the params: the picture goes into the output folder.
        String path = CameraSupport.takePicture(app, camera.intent, new File(app.getCacheDir(), "out"));
        // The app's process died while the camera ran: the path kept in memory is gone, and the
        // new process gives AppContext this app again.
        Field cameraPath = FreestyleUtils.class.getDeclaredField("cameraPath");
        cameraPath.setAccessible(true);
        // Clearing the static field leaves the screen without the path it stored before starting
        // the camera.
        cameraPath.set(null, null);
        Field application = AppContext.class.getDeclaredField("application");
        application.setAccessible(true);
        application.set(AppContext.getInstance(), null);
        AppContext.getInstance().init(app);
        // The result is matched to the camera request by the recorded intent's request code, and
        // it carries no data.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        settle();
        assertEquals(3, view.getFreestylePhotos().size());
        // The taken picture is appended as the third photo under the exact path the camera wrote.
        assertEquals(path, view.getFreestylePhotos().get(2).getPhoto().getData());
    }

    @Test
    public void systemPickerAddsTheOnePickedPhoto() throws Exception {
        Photo picked = photo("picked.png", 100, 100);
        // The row's content uri is what the picker will return in place of a file path.
        Uri row = PhoneMediaProvider.addPhoto(app, picked.getData(), 7, "phone", 1);
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        PhotoPickerPanel picker = pickerOf(activity);
        settle();
        // Grid position 0 opens the system's picker.
        RecyclerView grid = picker.getView().findViewById(ResourceIds.photoList);
        // Laying out 2000 px tall gives the grid its rows, including row 0.
        grid.measure(0, 0);
        grid.layout(0, 0, 320, 2000);
        grid.getChildAt(0).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The system picker must be started with request code 52, the code its result is matched
        // by.
        assertEquals(52, pick.requestCode);
        // A single pick comes back as the data's uri, with no clip data.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(row));
        settle();
        assertEquals(3, view.getFreestylePhotos().size());
        // The content uri is resolved back to the original file path.
        assertEquals(picked.getData(), view.getFreestylePhotos().get(2).getPhoto().getData());
    }

    @Test
    public void savesTellsTheListenerAndShares() throws Exception {
        // Robolectric's StatFs reports 100000 total, free and available blocks for external
        // storage, so the save step sees non-zero space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The listener's result is static, so it is cleared first; a value left by an earlier test
        // would otherwise be read.
        PhotoEditorActivityTest.RecordingSaveListener.saved = null;
        File dir = new File(app.getCacheDir(), "saved");
        FreestyleActivity activity = open(new FreestyleParams().setPhotos(photos).setSavePath(dir.getAbsolutePath())
                .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        // Share saves the collage first, reports the file to the listener and then opens the share
        // screen.
        activity.findViewById(R.id.share).performClick();
        settle();
        List<String> saved = PhotoEditorActivityTest.RecordingSaveListener.saved;
        assertEquals(1, saved.size());
        // Exactly one file was reported; it is inside the save folder given in the params and is
        // not empty.
        assertTrue(saved.get(0).startsWith(dir.getAbsolutePath()));
        assertTrue(new File(saved.get(0)).length() > 0);
        Intent share = shadowOf(activity).getNextStartedActivity();
        // The share screen is started by class name only after saving, so the intent is the next
        // one recorded.
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    @Test
    public void addsAPickedStickerAndRemembersIt() throws Exception {
        FreestyleActivity activity = open();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        Photo sticker = photo("sticker.png", 64, 64);
        // The screen listens on the default EventBus, so a posted selection reaches it without any
        // UI step.
        EventBus.getDefault().post(new StickerSelectEvent(1, sticker.getData()));
        settle();
        assertEquals(1, stickers.getStickerCount());
        // Adding a sticker also records its path in the sticker history.
        assertTrue(StickerHistory.getPaths().contains(sticker.getData()));
    }

    @Test
    public void typedTextBecomesATextStickerWhenTheKeyboardCloses() throws Exception {
        FreestyleActivity activity = open();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        // The text field is shown and the keyboard opened before typing; it is closing the
        // keyboard that turns the typed text into a sticker.
        activity.showTextInput();
        PhotoEditorTextToolTest.keyboard(activity, true);
        ((EditText) activity.findViewById(R.id.text_view)).setText("Hello");
        PhotoEditorTextToolTest.keyboard(activity, false);

        assertEquals(1, stickers.getStickerCount());
        // The new text sticker becomes the current sticker.
        assertEquals("Hello", ((TextSticker) stickers.getCurrentSticker()).getText());
    }

    @Test
    public void movingAndReleasingAStickerSwitchTheTextPanel() throws Exception {
        FreestyleActivity activity = open();
        StickerView stickers = activity.findViewById(R.id.sticker_view);
        View panel = activity.findViewById(R.id.edit_bottom_panel);
        EventBus.getDefault().post(new StickerSelectEvent(1, photo("sticker.png", 64, 64).getData()));
        settle();
        // The picture sticker's center, kept so it can be touched again after it moves.
        PointF image = stickers.getCurrentSticker().getMappedCenter();
        // The picture goes aside, so the text comes on free ground.
        stickers.onTouchEvent(event(MotionEvent.ACTION_DOWN, image.x, image.y));
        stickers.onTouchEvent(event(MotionEvent.ACTION_MOVE, image.x + 100, image.y + 100));
        stickers.onTouchEvent(event(MotionEvent.ACTION_UP, image.x + 100, image.y + 100));
        activity.showTextInput();
        PhotoEditorTextToolTest.keyboard(activity, true);
        ((EditText) activity.findViewById(R.id.text_view)).setText("Hello");
        PhotoEditorTextToolTest.keyboard(activity, false);
        // The text sticker is placed in the area the picture left.
        PointF text = stickers.getCurrentSticker().getMappedCenter();

        // A tap on the text opens its panel and keeps it open.
        stickers.onTouchEvent(event(MotionEvent.ACTION_DOWN, text.x, text.y));
        stickers.onTouchEvent(event(MotionEvent.ACTION_UP, text.x, text.y));
        // Only main-thread work matters for the panel, so background work is not waited for.
        settle(false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // Moving the text keeps it; letting go of it closes the panel.
        stickers.onTouchEvent(event(MotionEvent.ACTION_DOWN, text.x, text.y));
        stickers.onTouchEvent(event(MotionEvent.ACTION_MOVE, text.x + 10, text.y));
        settle(false);
        // While the finger is still down, the move has not closed the panel.
        assertEquals(View.VISIBLE, panel.getVisibility());
        stickers.onTouchEvent(event(MotionEvent.ACTION_UP, text.x + 10, text.y));
        settle(false);
        // Lifting the finger after a move hides the panel.
        assertEquals(View.GONE, panel.getVisibility());

        // Moving the picture closes the text panel that a tap on the text opened.
        stickers.onTouchEvent(event(MotionEvent.ACTION_DOWN, text.x + 10, text.y));
        stickers.onTouchEvent(event(MotionEvent.ACTION_UP, text.x + 10, text.y));
        settle(false);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The picture is now at its moved position, 100 px right and down of where it started.
        stickers.onTouchEvent(event(MotionEvent.ACTION_DOWN, image.x + 100, image.y + 100));
        stickers.onTouchEvent(event(MotionEvent.ACTION_MOVE, image.x + 90, image.y + 90));
        settle(false);
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void aPressedPhotoIsDrawnOverTheOthers() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        FreestylePhoto under = view.getFreestylePhotos().get(0);
        PointF c = center(under);
        // A press and tap on the bottom photo moves it to the top of the drawing order.
        view.onTouchEvent(event(MotionEvent.ACTION_DOWN, c.x, c.y));
        view.onTouchEvent(event(MotionEvent.ACTION_UP, c.x, c.y));
        List<Bitmap> drawn = new ArrayList<>();
        // Only the Rect/RectF drawBitmap overload is recorded, and nothing is painted; the photos
        // are drawn through that overload.
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
                drawn.add(bitmap);
            }
        });
        assertEquals(2, drawn.size());
        // Two photos drawn, and the pressed one last, so it lies over the other.
        assertSame(under.getBitmap(), drawn.get(1));
    }

    @Test
    public void setsAPatternBackground() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        activity.findViewById(R.id.freestyle_frame).performClick();
        settle();
        // Opens the pattern list from the background panel; its rows exist only after the layout
        // pass.
        activity.findViewById(R.id.layout_shader).performClick();
        layout(activity);
        RecyclerView patterns = activity.findViewById(ResourceIds.shaderList);
        patterns.findViewHolderForAdapterPosition(2).itemView.performClick();
        // Confirming commits the pattern and closes its list.
        activity.findViewById(ResourceIds.confirmButton).performClick();
        assertTrue(view.getBgObject() instanceof Shader);
        // Row 2 maps straight to index 2 of RatioUtils.secondaryIds, so the row and the stored id
        // line up.
        assertEquals(RatioUtils.secondaryIds[2], view.getShaderDrawableId());
        assertNull(activity.findViewById(ResourceIds.shaderList));
        // The pattern is tiled over the whole canvas.
        List<Shader> shaders = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(float left, float top, float right, float bottom, Paint paint) {
                // Only rects that reach exactly the canvas's right and bottom edges are recorded,
                // which are the full-canvas fills.
                if (right == view.getWidth() && bottom == view.getHeight()) {
                    shaders.add(paint.getShader());
                }
            }
        });
        // Exactly one full-canvas rect is drawn, and its paint holds the background shader itself.
        assertEquals(Arrays.asList(view.getBgObject()), shaders);
    }

    @Test
    public void blursTheImageBackgroundWithTheSeekBar() throws Exception {
        FreestyleActivity activity = open();
        FreeStyleView view = activity.freeStyleView;
        activity.findViewById(R.id.freestyle_frame).performClick();
        settle();
        ((ViewPager) activity.findViewById(R.id.freestyle_bg_view_pager)).setCurrentItem(0);
        layout(activity);
        RecyclerView images = activity.findViewById(R.id.panel_recycler_view);
        // Row 1 is the wide photo; its bitmap is loaded in the background.
        images.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
        // Unblurred, the background keeps the wide photo's full 400 px width.
        assertEquals(400, ((Bitmap) view.getBgObject()).getWidth());
        SeekBar blur = activity.findViewById(R.id.panel_seekbar);
        assertEquals(View.VISIBLE, blur.getVisibility());
        layout(activity);
        // A tap at the bar's middle sets the progress there; the bar needs the layout pass first
        // to have a width.
        blur.onTouchEvent(event(MotionEvent.ACTION_DOWN, blur.getWidth() / 2f, 10));
        blur.onTouchEvent(event(MotionEvent.ACTION_UP, blur.getWidth() / 2f, 10));
        settle();
        // Each 4 steps of blur shrink the photo by one more factor.
        assertTrue(blur.getProgress() > 0);
        // The width is 400 / (1 + progress / 4), in integer division. For example, a progress of
        // 10 gives 1 + 2 = 3, and 400 / 3 = 133 px.
        assertEquals(400 / (1 + blur.getProgress() / 4), ((Bitmap) view.getBgObject()).getWidth());
        // Blurring keeps the background's source path.
        assertEquals(photos.get(0).getData(), view.getImagePath());
    }

    @Test
    public void aFrameDownloadedFromTheServerIsDrawnOverThePhotos() throws Exception {
        ResourceServerSupport.setUp();
        // Glide loads the photos only off the main thread.
        BackgroundExecutor.setExecutor(background);
        // The static download folder is pointed into the cache directory for this test and put
        // back in finally, whether or not the test passes.
        String localDir = DownloadPaths.localDir;
        DownloadPaths.localDir = new File(app.getCacheDir(), "download").getAbsolutePath() + "/";
        try {
            FreestyleActivity activity = open();
            FreeStyleView view = activity.freeStyleView;
            // Opens the frame panel.
            activity.findViewById(R.id.edit_panel_frame).performClick();
            // Settling and laying out twice lets work started by the first layout finish, and the
            // list is laid out again with its results.
            settle();
            layout(activity);
            settle();
            layout(activity);
            // The first Classic frame of frame.json: the first tap downloads it, the second sets it.
            RecyclerView frames = activity.findViewById(ResourceIds.recyclerView);
            frames.findViewHolderForAdapterPosition(1).itemView.performClick();
            settle();
            // After the first tap only the download has run; no frame is set yet.
            assertNull(view.getFrame());
            frames.findViewHolderForAdapterPosition(1).itemView.performClick();
            assertEquals("frame_classic_1.png", view.getFrame().getFrame());
            // Confirming keeps the chosen frame unchanged.
            activity.findViewById(R.id.frame_done).performClick();
            assertEquals("frame_classic_1.png", view.getFrame().getFrame());
            // The server's image for it (16x24) is drawn over the photos.
            List<String> sizes = new ArrayList<>();
            // Both Rect and float-position drawBitmap overloads are recorded as size strings. The
            // photos go through the RectF overload, which is not overridden, so only other bitmaps
            // show up here.
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, Rect src, Rect dst, Paint paint) {
                    sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                }

                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            });
            // The only bitmap drawn through these overloads is the 16 × 24 frame image.
            assertEquals(Arrays.asList("16x24"), sizes);
        } finally {
            DownloadPaths.localDir = localDir;
        }
    }

    @Test
    public void doodlesOnTheCanvasAndKeepsTheDrawing() throws Exception {
        // Robolectric's StatFs again reports room on external storage, the same setting as in the
        // save test.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        FreestyleActivity activity = open();
        // This button opens the drawing controls over the canvas.
        activity.findViewById(R.id.erase_photo).performClick();
        settle();
        layout(activity);
        View blank = activity.findViewById(R.id.blank_view);
        // One stroke of three points, drawn on the blank view.
        blank.onTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
        blank.onTouchEvent(event(MotionEvent.ACTION_MOVE, 60, 40));
        blank.onTouchEvent(event(MotionEvent.ACTION_UP, 90, 80));
        settle();
        // Once a stroke is recorded, undo becomes enabled.
        assertTrue(activity.findViewById(R.id.freestyle_btn_undo).isEnabled());
        // Confirming closes the drawing controls, and the stroke is kept.
        activity.findViewById(R.id.crop_confirm).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.freestyle_draw_control_layout).getVisibility());
        // The kept drawing is one layer the size of the canvas.
        List<String> sizes = new ArrayList<>();
        // Only the float-position drawBitmap overload is recorded.
        blank.draw(new Canvas(Bitmap.createBitmap(blank.getWidth(), blank.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
            }
        });
        // The whole drawing is drawn as one bitmap exactly the size of the blank view.
        assertEquals(Arrays.asList(blank.getWidth() + "x" + blank.getHeight()), sizes);
    }
}
