/*
 * Robolectric tests that open CollageActivity through MediaManager.startCollage with three
 * generated PNGs. Each test drives one tool by clicking views found through ResourceIds. It then
 * checks the collage views, the sticker view, or the intents and results exchanged with other
 * screens. setUp runs BackgroundExecutor work inline, points MediaManager's output at the cache
 * folder and clears the static RecordingSaveListener.saved. open records every controller so
 * tearDown can drain queued main-thread work and destroy the screens before the executor is
 * restored. Tests that save or cut out register StatFs numbers first, and Glide results are polled
 * for with real sleeps.
 */
package com.prisario.photoeditor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.view.collage.CollageLayout;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.collage.template.TemplateHelper;
import com.prisario.photoeditor.view.sticker.TextSticker;
import com.prisario.photoeditor.view.sticker.StickerHistory;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.greenrobot.eventbus.EventBus;

import app.config.event.StickerSelectEvent;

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
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executor;

import app.dialog.download.NativeAdDialog;
import app.res.ArrayIds;
import app.collage.panel.CustomStickerFragment;
import app.res.ResourceIds;
import stubs.device.PhoneMediaProvider;
import stubs.resserver.ResourceServerSupport;

/** The collage screen's jobs, from MediaManager.startCollage on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CollageActivityTest {
    private Application app;
    private Executor previousExecutor;
    private final List<Photo> photos = new ArrayList<>();
    /**
     * Every screen that open() starts, so tearDown can take each through pause, stop and destroy.
     */
    private final List<ActivityController<CollageActivity>> opened = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        // AppContext is given the application before MediaManager.init and any screen code runs.
        AppContext.getInstance().init(app);
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        // saved is static and outlives a test. Resetting it lets
        // saveIsRefusedWhenStorageIsNearlyFull expect null and keeps an older list from passing
        // another test's check.
        PhotoEditorActivityTest.RecordingSaveListener.saved = null;
        // A landscape, a portrait and a square photo.
        photos.add(photo("a.png", 300, 200));
        photos.add(photo("b.png", 200, 300));
        photos.add(photo("c.png", 200, 200));
    }

    @After
    public void tearDown() {
        // Album notices still queued (a saved collage posts one) run here, and the screens leave
        // the album and event listeners they joined; the rendering and cache clearing this starts
        // is not run.
        BackgroundExecutor.setExecutor(command -> { });
        shadowOf(Looper.getMainLooper()).idle();
        for (ActivityController<CollageActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        // Runs what destroying the screens posted.
        shadowOf(Looper.getMainLooper()).idle();
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private Photo photo(String name, int width, int height) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The width and height given to Photo match the bitmap just written.
        return new Photo(name.hashCode(), file.getAbsolutePath(), 1, "cache", 0, "image/png", width, height);
    }

    private CollageActivity open(CollageParams params) {
        // startCollage needs an Activity to start from. A bare one is built, and its shadow
        // captures the intent instead of launching it; that intent then builds CollageActivity.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startCollage(caller, 18, params);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(CollageActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<CollageActivity> controller = Robolectric.buildActivity(CollageActivity.class, intent).setup();
        opened.add(controller);
        CollageActivity activity = controller.get();
        // The template is posted; the layout tool opens 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return activity;
    }

    private static void clickItem(RecyclerView list, int index) {
        // measure(0, 0) is UNSPECIFIED, and a 2000 x 400 layout puts the first items on screen as
        // children. getChildAt(index) picks the index-th of them, which is the adapter position
        // only while the list is unscrolled.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        list.getChildAt(index).performClick();
    }

    private static void tap(CollageView view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // onTouchEvent is called directly, skipping dispatch; a down and an up at one point 10 ms
        // apart make a tap.
        view.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void opensThePhotosInTheDefaultTemplateAndSwitchesTemplate() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        // Three photos get the default three-photo template, and item 1 of the same list then
        // replaces it.
        assertEquals(3, view.getCollagePhotos().size());
        assertEquals(TemplateHelper.get().getDefaultTemplate(3), view.getTemplate());

        // The layout tool is open on the templates for three photos.
        clickItem(activity.findViewById(ResourceIds.template_recycler), 1);
        assertEquals(TemplateHelper.get().getTemplates(3).get(1), view.getTemplate());
    }

    @Test
    public void aFrameDownloadedFromTheServerIsDrawnOverTheCollage() throws Exception {
        ResourceServerSupport.setUp();
        // DownloadPaths.localDir is static; it is pointed into the cache folder and put back in
        // finally so later tests see the old value.
        String localDir = DownloadPaths.localDir;
        DownloadPaths.localDir = new File(app.getCacheDir(), "download").getAbsolutePath() + "/";
        try {
            CollageActivity activity = open(new CollageParams().setPhotos(photos));
            activity.findViewById(ResourceIds.menu_frame).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The first Classic frame of frame.json: the first tap downloads it, the second sets it.
            clickItem(activity.findViewById(ResourceIds.recycler_view), 1);
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(activity.frameView.getFrame());
            clickItem(activity.findViewById(ResourceIds.recycler_view), 1);
            assertEquals("frame_classic_1.png", activity.frameView.getFrame().getFrame());
            // The server's image for it (16x24) is drawn over the collage.
            List<String> sizes = new ArrayList<>();
            // The Canvas subclass records the size of every bitmap passed to drawBitmap(Bitmap,
            // float, float, Paint) instead of drawing it; the other overloads are not recorded.
            activity.frameView.draw(new Canvas(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
                }
            });
            // Exactly one such bitmap is drawn, the 16 x 24 frame image.
            assertEquals(Arrays.asList("16x24"), sizes);
        } finally {
            DownloadPaths.localDir = localDir;
        }
    }

    @Test
    public void systemAlbumPickAddsThePhoto() throws IOException {
        Photo picked = photo("d.png", 200, 200);
        // The photo is added to PhoneMediaProvider; its row uri is what the system picker hands
        // back.
        Uri row = PhoneMediaProvider.addPhoto(app, picked.getData(), 7, "cache", 1);
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        activity.findViewById(ResourceIds.menu_background).performClick();
        // The background menu, then the album title, opens the album list.
        activity.findViewById(ResourceIds.album_title_layout).performClick();
        // the system's picker is the last entry of the album list
        RecyclerView albums = activity.findViewById(ResourceIds.album_recycler);
        clickItem(albums, albums.getAdapter().getItemCount() - 1);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(52, pick.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        Intent result = new Intent();
        // The pick comes back as ClipData, not as the intent's data uri.
        result.setClipData(ClipData.newRawUri(null, row));
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, result);
        // The picked file is appended as the fourth collage photo.
        assertEquals(4, view.getCollagePhotos().size());
        assertEquals(picked.getData(), view.getCollagePhotos().get(3).getData());
    }

    @Test
    public void borderPageSetsTheBorderColour() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        activity.findViewById(ResourceIds.menu_adjust_corner).performClick();
        int[] colors = app.getResources().getIntArray(ArrayIds.border_colors);
        // "None" and the custom colour come first: item 2 is the first colour of the list.
        clickItem(activity.findViewById(ResourceIds.color_recycler), 2);
        assertEquals(colors[0], view.getBorderColor());
    }

    @Test
    public void cropOfTheSelectedCellReplacesItsPhotoWithTheEditedFile() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        // The middle of the first of three columns.
        tap(view, view.getWidth() / 6f, view.getHeight() / 2f);
        assertNotNull(view.getCurrentPhoto());
        activity.findViewById(ResourceIds.menu_crop).performClick();
        // Crop starts PhotoEditorActivity, whose result carries the new path in CROP_PATH. The
        // cell takes that path as given, since edited.png is never written.
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoEditorActivity.class.getName(), edit.getComponent().getClassName());
        String edited = new File(app.getCacheDir(), "edited.png").getAbsolutePath();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("CROP_PATH", edited));
        assertEquals(edited, view.getCurrentPhoto().getRealPath());
    }

    @Test
    public void saveWritesTheCollageToTheOutputFolderAndShares() {
        // Total, free and available blocks all at 100000 register an empty external storage, so
        // the save check passes.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        File dir = new File(app.getCacheDir(), "saved");
        CollageActivity activity = open(new CollageParams().setPhotos(photos).setSavePath(dir.getAbsolutePath())
                .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        activity.findViewById(ResourceIds.save_button).performClick();
        // With inline background work, one idle finishes the save and runs its posted callbacks.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> saved = PhotoEditorActivityTest.RecordingSaveListener.saved;
        assertEquals(1, saved.size());
        File file = new File(saved.get(0));
        // The file lands directly in the save folder given to CollageParams.
        assertEquals(dir, file.getParentFile());
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the bounds are decoded; the saved collage is 1080 px wide.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        assertEquals(1080, options.outWidth);
        // After saving, the share screen is started.
        assertEquals(ShareActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void saveIsRefusedWhenStorageIsNearlyFull() {
        // Only 10 of 100 blocks are free, so the save is refused and the listener never runs.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        CollageActivity activity = open(new CollageParams().setPhotos(photos)
                .setSaveListener(new PhotoEditorActivityTest.RecordingSaveListener()));
        activity.findViewById(ResourceIds.save_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PhotoEditorActivityTest.RecordingSaveListener.saved);
    }

    @Test
    public void backAsksToSaveOrDiscard() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        // The layout tool opened at start takes the first back press.
        activity.onBackPressed();
        // Lets the delayed work of the first back press run before the second one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // The save-or-discard prompt is a fragment tagged with NativeAdDialog's simple name.
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(NativeAdDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        // actionButton finishes the screen with the three photos returned under
        // key_selected_photo.
        dialog.getView().findViewById(ResourceIds.actionButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        assertEquals(3, shadowOf(activity).getResultIntent().getParcelableArrayListExtra("key_selected_photo").size());
    }

    @Test
    public void cellMenuFlipsRotatesAndSwapsTheSelectedPhoto() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        float y = view.getHeight() / 2f;
        // width / 6 is the middle of the first of three columns, and 5 * width / 6 of the third.
        tap(view, view.getWidth() / 6f, y);
        CollageLayout first = view.getCurrentLayout();
        activity.findViewById(ResourceIds.menu_flip_horizontal).performClick();
        activity.findViewById(ResourceIds.menu_rotate_right).performClick();
        assertTrue(first.isFlipHorizontal());
        // One rotate-right is one quarter turn; flip sets the horizontal flag.
        assertEquals(1, first.getQuarterTurns());

        activity.findViewById(ResourceIds.menu_swap).performClick();
        // In swap mode the next tap picks the other cell, so photos 0 and 2 change places.
        tap(view, view.getWidth() * 5 / 6f, y);
        assertEquals(photos.get(2), view.getCollagePhotos().get(0).getPhoto());
        assertEquals(photos.get(0), view.getCollagePhotos().get(2).getPhoto());
    }

    @Test
    public void backgroundToolSetsAPresetColour() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageParentView parent = activity.findViewById(ResourceIds.collage_parent_view);
        activity.findViewById(ResourceIds.menu_group).performClick();
        // Idling lets the opened panel attach before colorOption is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        activity.findViewById(ResourceIds.colorOption).performClick();
        int[] colors = app.getResources().getIntArray(ArrayIds.pickerColors);
        RecyclerView colorList = activity.findViewById(ResourceIds.colorList);
        // Unlike the border list, item 3 here is colors[3]: this list has no leading entries.
        clickItem(colorList, 3);
        assertEquals(colors[3], parent.getBgObject());
        // A preset colour, not one from the colour picker.
        assertFalse(parent.isPickerColor());
        // Confirm closes the panel and keeps the colour.
        ((View) colorList.getParent()).findViewById(ResourceIds.confirmButton).performClick();
        // After confirm and the panel's closing time the colour must remain.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(colors[3], parent.getBgObject());
    }

    @Test
    public void ratioToolResizesThePhotoArea() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        activity.findViewById(ResourceIds.menu_adjust_ratio).performClick();
        // The list starts at 3:4; item 1 is 4:3.
        clickItem(activity.findViewById(ResourceIds.ratio_recycler), 1);
        assertEquals(4, activity.getRatio().getWidth());
        ViewGroup.LayoutParams area = activity.findViewById(ResourceIds.collage_parent_view).getLayoutParams();
        // 4:3 means height is width × 3 / 4, allowed 1 px of rounding.
        assertEquals(area.width * 3f / 4f, area.height, 1f);
    }

    @Test
    public void doodleStrokeCanBeUndone() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        activity.findViewById(ResourceIds.menu_draw).performClick();
        View blank = activity.findViewById(ResourceIds.draw_blank_view);
        View undo = activity.findViewById(ResourceIds.iv_undo);
        long t = SystemClock.uptimeMillis();
        assertTrue(blank.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0)));
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 80, 80, 0));
        blank.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 80, 80, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // One stroke enables undo; undoing it disables undo again, leaving nothing to undo.
        assertTrue(undo.isEnabled());
        undo.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(undo.isEnabled());
    }

    @Test
    public void aSelectedShopStickerIsAddedAndRemembered() throws InterruptedException {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        StickerView stickers = activity.findViewById(ResourceIds.sticker_view);
        String path = photos.get(2).getData();
        // The shop's selection arrives as an EventBus event, which the open screen listens for.
        EventBus.getDefault().post(new StickerSelectEvent(1, path));
        // Glide decodes off the main thread.
        for (int i = 0; i < 40 && stickers.getStickerCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, stickers.getStickerCount());
        assertEquals(path, stickers.getCurrentBitmapSticker().getPath());
        // The path is also at the front of the shared sticker history.
        assertEquals(path, StickerHistory.getPaths().get(0));
    }

    @Test
    public void typedTextBecomesATextStickerWhenTheKeyboardCloses() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        StickerView stickers = activity.findViewById(ResourceIds.sticker_view);
        activity.showTextInput();
        // keyboard(activity, true) shows the keyboard for the text input; closing it with false
        // turns the typed text into a TextSticker.
        PhotoEditorTextToolTest.keyboard(activity, true);
        ((EditText) activity.findViewById(ResourceIds.text_input_edit)).setText("Hello");
        PhotoEditorTextToolTest.keyboard(activity, false);

        assertEquals(1, stickers.getStickerCount());
        assertEquals("Hello", ((TextSticker) stickers.getCurrentSticker()).getText());
    }

    @Test
    public void glitchToolSetsTheEffectOnEveryPhoto() {
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        CollageView view = activity.findViewById(ResourceIds.collage_view);
        // Filter rendering needs GL, which Robolectric lacks: the render tasks are dropped.
        BackgroundExecutor.setExecutor(command -> { });
        activity.findViewById(ResourceIds.menu_template).performClick();
        // Item 0 is "none".
        clickItem(activity.findViewById(ResourceIds.glitchRecycler), 1);
        // A filter is set, and every photo holds one equal to the view's.
        assertNotNull(view.getGlitchFilter());
        for (CollagePhoto photo : view.getCollagePhotos()) {
            assertEquals(view.getGlitchFilter(), photo.getGlitchFilter());
        }
    }

    @Test
    public void aCutOutCustomStickerGoesOnTheCollageAndIntoTheCustomList() throws InterruptedException {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CollageActivity activity = open(new CollageParams().setPhotos(photos));
        StickerView stickers = activity.findViewById(ResourceIds.sticker_view);
        activity.findViewById(ResourceIds.menu_sticker).performClick();
        // 600 ms lets the sticker panel finish opening.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The panel opens on the favourites; the custom stickers are the first tab.
        ((TabLayout) activity.findViewById(tool.video.screen.recorder.R.id.resource_tab)).getTabAt(0).select();
        View pager = activity.findViewById(tool.video.screen.recorder.R.id.resource_viewPager);
        // Exact 1000 × 1000 measuring and layout make the pager create its page fragments, which
        // idling then attaches.
        pager.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 1000, 1000);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment custom = null;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof CustomStickerFragment) {
                custom = fragment;
            }
        }
        RecyclerView list = custom.getView().findViewById(ResourceIds.recycler_view);
        // Item count before adding, to check it grows by one.
        int before = list.getAdapter().getItemCount();
        // The add item (position 0), or the empty view standing in for it.
        View add = custom.getView().findViewById(ResourceIds.empty_view);
        if (add.getVisibility() != View.VISIBLE) {
            clickItem(list, 0);
        } else {
            add.performClick();
        }

        // The picker hands the one photo tapped back.
        PhoneMediaProvider.addPhoto(app, photos.get(2).getData(), 1, "cache", 0);
        ShadowActivity shadow = shadowOf(activity);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(81, pick.requestCode);
        // Robolectric does not run the started picker. It is built from the captured intent, a
        // photo is tapped, and its result is handed back with receiveResult.
        PhotoSelectActivity picker = Robolectric.buildActivity(PhotoSelectActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The only photo in PhoneMediaProvider is at position 0; tapping it finishes the picker.
        clickItem(picker.findViewById(ResourceIds.photo_recycler), 0);
        assertTrue(picker.isFinishing());
        shadow.receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        ShadowActivity.IntentForResult cutout = shadow.getNextStartedActivityForResult();
        // The picked photo then opens the cut-out editor.
        assertEquals(82, cutout.requestCode);

        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, cutout.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Save, then close, finishes the editor with the cut-out's path in CROP_PATH.
        editor.findViewById(ResourceIds.cutoutSave).performClick();
        editor.findViewById(ResourceIds.cutoutClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        String path = shadowOf(editor).getResultIntent().getStringExtra("CROP_PATH");
        // That result is passed back the same way as the picker's.
        shadow.receiveResult(cutout.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // Glide decodes off the main thread.
        for (int i = 0; i < 40 && stickers.getStickerCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, stickers.getStickerCount());
        assertEquals(path, stickers.getCurrentBitmapSticker().getPath());
        // The new sticker is on the collage and the custom list gained one entry.
        assertEquals(before + 1, list.getAdapter().getItemCount());
    }
}
