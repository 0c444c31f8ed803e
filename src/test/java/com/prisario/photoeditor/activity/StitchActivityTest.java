/*
 * Drives the stitch screen, which joins photos into one stacked image. It starts through
 * MediaManager.startStitch with two blank PNG photos of known sizes, so stack lengths and saved
 * image sizes can be checked against exact numbers. Background work runs inline. Tests answer the
 * photo picker and the crop editor by delivering results to the intents the screen starts, tap the
 * stitch view to select a photo, and use the tool buttons to add, replace, crop, delete, edit,
 * filter and save. The stitch view is read back after each step, and saves are seen through the
 * static list of PhotoEditorActivityTest.RecordingSaveListener.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.graphics.Color;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.StitchParams;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.stitch.StitchView;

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
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StitchActivityTest {
    private Application app;
    private Executor previousExecutor;
    /**
     * Filled in setUp. JUnit makes a new instance per test, so each test starts with exactly these
     * two photos.
     */
    private final List<Photo> photos = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // Points AppContext at the test application before any screen is built.
        AppContext.getInstance().init(app);
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        // The output folder is "out" under the cache; the edit test checks that the editor saved
        // there.
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        // Clears the saved paths left by an earlier test, since the field is static.
        PhotoEditorActivityTest.RecordingSaveListener.saved = null;
        // 400x200 and 100x300: in a vertical stack at the view's width, these are 0.5 and 3 widths
        // high.
        photos.add(photo("wide.png", 400, 200));
        photos.add(photo("tall.png", 100, 300));
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    /**
     * Writes a blank PNG of the given size so decoding works. It wraps the file in a Photo whose
     * id is the name's hash and whose sizes match the file.
     */
    private Photo photo(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Photo(name.hashCode(), file.getAbsolutePath(), 1, "cache", 0, "image/png", width, height);
    }

    /**
     * Starts the screen the way the app does: startStitch from a plain activity with request code
     * 20, then builds StitchActivity from the intent that was started, so the params reach the
     * screen only through that intent.
     */
    private StitchActivity open(StitchParams params) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startStitch(caller, 20, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(StitchActivity.class.getName(), intent.getComponent().getClassName());
        StitchActivity activity = Robolectric.buildActivity(StitchActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Answers the picker the activity started last with one photo. */
    private void pick(StitchActivity activity, int requestCode, Photo photo) {
        // Takes the request from both queues Robolectric keeps and checks that it went to the
        // picker with the given request code. It then delivers the photo as the request's result.
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(requestCode, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO, photo));
    }

    @Test
    public void opensStackedAndSwitchesOrientation() {
        // Opens with orientation 1, which stacks the photos at the view's width.
        StitchActivity activity = open(new StitchParams().setPhotos(photos));
        StitchView view = activity.findViewById(ResourceIds.stitch_view);
        assertEquals(2, view.getPhotos().size());
        assertEquals(1, view.getOrientation());
        // 400x200 is half the width high, 100x300 three widths.
        assertEquals(view.getWidth() * 3.5f, view.getAllPhotoHeight(), 0.01f);

        // Orientation 0 lays the photos side by side at the view's height. 400x200 is 2 heights
        // wide and 100x300 is one third, so the row is 2 + 1/3 heights long.
        activity.findViewById(ResourceIds.stitch_orientation).performClick();
        assertEquals(0, view.getOrientation());
        assertEquals(view.getHeight() * (2 + 1f / 3), view.getAllPhotoWidth(), 0.01f);
    }

    @Test
    public void addsReplacesCropsAndRemovesPhotos() throws IOException {
        StitchActivity activity = open(new StitchParams().setPhotos(photos));
        StitchView view = activity.findViewById(ResourceIds.stitch_view);

        // Opens the photo strip, which has to be measured and laid out before it has children to
        // tap.
        activity.findViewById(ResourceIds.stitch_photos).performClick();
        RecyclerView strip = activity.findViewById(ResourceIds.photoRecycler);
        strip.measure(0, 0);
        strip.layout(0, 0, 1000, 200);
        // Item 0 starts the picker with request code 49, and the picked 200x200 photo is appended
        // as the third.
        strip.getChildAt(0).performClick();
        Photo added = photo("added.png", 200, 200);
        pick(activity, 49, added);
        assertEquals(3, view.getPhotos().size());
        assertSame(added, view.getPhotos().get(2).getPhoto());

        // A down and up at (5, 5) selects the photo under that point, which is the first one at
        // the start of the stack.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        StitchPhoto first = view.getCurrentPhoto();
        assertSame(photos.get(0), first.getPhoto());
        // Replace starts the picker with request code 50 and puts the answer in the selected
        // photo's place.
        activity.findViewById(ResourceIds.toolReplace).performClick();
        Photo replacement = photo("replacement.png", 100, 100);
        pick(activity, 50, replacement);
        assertSame(replacement, view.getPhotos().get(0).getPhoto());

        // Adjust starts PhotoEditorActivity, and its CROP_PATH result becomes the selected photo's
        // real path.
        activity.findViewById(ResourceIds.toolAdjust).performClick();
        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), crop.getComponent().getClassName());
        Photo cropped = photo("cropped.png", 100, 50);
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_PATH", cropped.getData()));
        assertEquals(cropped.getData(), view.getCurrentPhoto().getRealPath());

        // Delete removes the selected first photo, so the second one moves to index 0.
        activity.findViewById(ResourceIds.toolDelete).performClick();
        assertEquals(2, view.getPhotos().size());
        assertSame(photos.get(1), view.getPhotos().get(0).getPhoto());
    }

    @Test
    public void editOpensThePhotoEditorWhoseSavedFileReplacesThePhoto() {
        // Registers non-zero block counts for external storage, so StatFs queries made while
        // saving see free space.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        StitchActivity activity = open(new StitchParams().setPhotos(photos));
        StitchView view = activity.findViewById(ResourceIds.stitch_view);
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        // Edit starts PhotoEditorActivity for the selected first photo. The test builds that
        // editor from the same intent and taps save.
        activity.findViewById(ResourceIds.toolEdit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        editor.findViewById(ResourceIds.editor_save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String saved = shadowOf(editor).getResultIntent().getStringExtra("CROP_PATH");
        // The edited file lands in the out folder given to MediaManager.init.
        assertEquals(new File(app.getCacheDir(), "out"), new File(saved).getParentFile());
        // Hands the editor's result back to the stitch screen as the result of the edit request,
        // which replaces the first photo's real path.
        shadowOf(activity).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        assertEquals(saved, view.getPhotos().get(0).getRealPath());
    }

    @Test
    public void saveWritesOneTallImageAndShares() throws IOException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = new File(app.getCacheDir(), "saved");
        // The save path and listener go in the params, so both the file's folder and the listener
        // call can be checked.
        StitchActivity activity = open(new StitchParams().setPhotos(photos).setSavePath(dir.getAbsolutePath())
                .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        activity.findViewById(ResourceIds.save).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Filled by the listener when the save completes: one path for the one stitched image.
        List<String> saved = PhotoEditorActivityTest.RecordingSaveListener.saved;
        assertEquals(1, saved.size());
        File file = new File(saved.get(0));
        assertEquals(dir, file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        // Rendered 1080 wide: the stack is 3.5 widths high.
        assertEquals(1080, options.outWidth);
        // 0.5 + 3 = 3.5 widths, and 3.5 × 1080 = 3780.
        assertEquals(3780, options.outHeight);
        // After saving, the screen starts ShareActivity.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertNotNull(share);
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
    }

    /**
     * Measures with unspecified specs and lays the list out 2000 wide so its items are created.
     * The index must be one of the laid-out children, or getChildAt gives null.
     */
    private static void clickItem(RecyclerView list, int index) {
        list.measure(0, 0);
        list.layout(0, 0, 2000, 200);
        list.getChildAt(index).performClick();
    }

    @Test
    public void aToolReopenedWhileItSlidesOutStaysOpen() {
        StitchActivity activity = open(new StitchParams().setPhotos(photos));
        FrameLayout container = activity.findViewById(ResourceIds.panelContainer);
        activity.findViewById(ResourceIds.filter).performClick();
        // A second of looper time lets the panel's slide-in finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Back starts the slide-out; the tool is tapped again before it ends.
        activity.onBackPressed();
        activity.findViewById(ResourceIds.filter).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The end of the interrupted slide-out must not hide the panel that was opened again.
        assertEquals(View.VISIBLE, container.getVisibility());
    }

    @Test
    public void panelsSetBorderGlitchAndOpenFilters() {
        StitchActivity activity = open(new StitchParams().setPhotos(photos));
        StitchView view = activity.findViewById(ResourceIds.stitch_view);
        // Filter rendering needs GL, which Robolectric lacks: the tasks are dropped.
        BackgroundExecutor.setExecutor(command -> { });

        // After the filter button, the colour list and the border seek bar are found on the
        // screen.
        activity.findViewById(ResourceIds.filter).performClick();
        // Item 0 is "no border"; item 2 is the second colour of the list.
        clickItem(activity.findViewById(ResourceIds.colorRecycler), 2);
        assertEquals(Color.BLACK, view.getBorderColor());
        SeekBar ratio = activity.findViewById(ResourceIds.borderSeekBar);
        // Progress 30 gives a border ratio of exactly 30.
        ratio.setProgress(30);
        assertEquals(30, view.getBorderRatio());

        // Inside the first photo, past the border.
        float x = view.getWidth() / 2f;
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 30, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, 30, 0));
        // With the first photo selected, item 1 of the list behind the background button sets a
        // glitch filter on that photo alone.
        activity.findViewById(ResourceIds.background).performClick();
        clickItem(activity.findViewById(ResourceIds.filterRecyclerView), 1);
        assertNotNull(view.getPhotos().get(0).getGlitchFilter());
        assertNull(view.getPhotos().get(1).getGlitchFilter());

        // border_tab_one shows the panel container with a tab layout inside it.
        activity.findViewById(ResourceIds.border_tab_one).performClick();
        FrameLayout container = activity.findViewById(ResourceIds.panelContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        assertNotNull(container.findViewById(ResourceIds.tab_layout));
    }
}
