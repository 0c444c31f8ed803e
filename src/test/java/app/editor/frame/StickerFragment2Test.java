/*
 * Exercises the photo-sticker tool. A photo is chosen through the PhotoSelectActivity result and
 * loaded as a BitmapSticker on the StickerView; the scenarios then drag it, delete it, erase and
 * restore it, filter it through the mask and blend panels, and save it into the editor's current
 * bitmap. GPUImage is shadowed so that filtering needs no GL, and setup gives the ActivityManager
 * a GL configuration and initialises AppContext before the editor opens. Helpers send raw touches
 * straight to the view, lay out recycler lists before clicking them, and poll for the sticker
 * because it loads asynchronously.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.concurrent.Executor;

import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.res.ResourceIds;
import jp.co.cyberagent.android.gpuimage.GPUImage;
import tool.video.screen.recorder.R;

/**
 * instrumentedPackages makes Robolectric instrument the GPUImage package; without it the shadow
 * below could not take effect on that third-party class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, instrumentedPackages = "jp.co.cyberagent.android.gpuimage",
        shadows = StickerFragment2Test.ShadowGPUImage.class)
public class StickerFragment2Test {
    /** GPUImage never renders here (no GL): a filtered picture comes back as a copy of its source. */
    @Implements(GPUImage.class)
    public static class ShadowGPUImage {
        @Implementation
        protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
            // Returns a new mutable ARGB_8888 copy, so a filtered sticker always gets a different
            // Bitmap instance from its source.
            return bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
    }

    /**
     * Captured at construction so that the inline executor set in
     * confirmMakesTheResultTheCurrentBitmap is undone in tearDown.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private PhotoEditorActivity activity;
    private File stickerPhoto;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // AppConfig (the output size) reads its preferences through AppContext.
        AppContext.getInstance().init(app);
        // GPUImage asks for OpenGL ES 2 before it is made.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // A 40x40 PNG in the cache directory; the picker result points at it.
        stickerPhoto = EditorTestSupport.png(new File(app.getCacheDir(), "sticker.png"), 40, 40);
        activity = EditorTestSupport.openEditor(100, 100, new EditorParams());
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same instant and the meta state is 0. The event goes
        // straight to onTouchEvent, which skips dispatchTouchEvent and any interception by a
        // parent.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.onTouchEvent(event);
        // Returns the event to MotionEvent's pool once the view has handled it.
        event.recycle();
    }

    private void stroke(StickerView view, BitmapSticker sticker) {
        float cx = sticker.getMappedCenter().x;
        float cy = sticker.getMappedCenter().y;
        // A 20-pixel horizontal drag through the sticker's mapped centre, from 10 left of it to 10
        // right, so the stroke crosses the picture in whatever mode is active.
        touch(view, MotionEvent.ACTION_DOWN, cx - 10, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 10, cy);
        touch(view, MotionEvent.ACTION_UP, cx + 10, cy);
    }

    private static void clickItem(RecyclerView list, int index) {
        // Zero specs are UNSPECIFIED in both directions. The layout at 2000x400 makes the list
        // create child views, which it lacks before layout. getChildAt counts laid-out children,
        // so the index matches the adapter position only while the list is not scrolled.
        list.measure(0, 0);
        list.layout(0, 0, 2000, 400);
        list.getChildAt(index).performClick();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** Picks the sticker photo from the editor's menu (resultCode as the picker answers) and waits for it to load. */
    private StickerView pick(int resultCode) throws InterruptedException {
        activity.findViewById(ResourceIds.editor_tool_photo_sticker).performClick();
        // The tool click must have started the picker for a result; the next assert fails if some
        // other activity was started instead.
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(PhotoSelectActivity.class.getName(), picker.intent.getComponent().getClassName());
        Photo photo = new Photo();
        photo.setData(stickerPhoto.getAbsolutePath());
        // The Photo extra carries only the data path and is delivered with any result code, so a
        // cancel still carries a photo.
        shadowOf(activity).receiveResult(picker.intent, resultCode,
                new Intent().putExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO, photo));
        idle();
        StickerView view = activity.findViewById(ResourceIds.sticker_view);
        // Polls up to 100 times at 20 ms (about two seconds), idling each time so the loaded
        // sticker can be added on the main thread. It stops at once when there is no sticker view,
        // which is how a cancelled pick yields null.
        for (int i = 0; view != null && i < 100 && view.getStickerCount() == 0; i++) {
            Thread.sleep(20);
            idle();
        }
        return view;
    }

    @Test
    public void thePickedPhotoBecomesAStickerThatMovesAndIsDeleted() throws InterruptedException {
        // A cancelled pick opens nothing.
        assertNull(pick(Activity.RESULT_CANCELED));

        // Kept to prove that deleting the only sticker leaves this exact bitmap instance in place.
        Bitmap source = activity.getCurrentBitmap();
        StickerView view = pick(Activity.RESULT_OK);
        BitmapSticker sticker = view.getCurrentBitmapSticker();
        assertEquals(1, view.getStickerCount());
        assertEquals(stickerPhoto.getAbsolutePath(), sticker.getPath());

        float[] before = new float[9];
        sticker.getMatrix().getValues(before);
        float cx = sticker.getMappedCenter().x;
        float cy = sticker.getMappedCenter().y;
        // A press at the centre grabs the body rather than a handle, so a drag of (20, 10) should
        // move the translation by exactly that, within 0.01.
        touch(view, MotionEvent.ACTION_DOWN, cx, cy);
        touch(view, MotionEvent.ACTION_MOVE, cx + 20, cy + 10);
        touch(view, MotionEvent.ACTION_UP, cx + 20, cy + 10);
        float[] after = new float[9];
        sticker.getMatrix().getValues(after);
        assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.01f);
        assertEquals(before[Matrix.MTRANS_Y] + 10, after[Matrix.MTRANS_Y], 0.01f);

        // Deleting the one sticker leaves the tool with the photo unchanged.
        float[] corners = sticker.getMappedCorners();
        // The first mapped corner (x at index 0, y at index 1) holds the delete handle; a press
        // alone there removes the sticker.
        touch(view, MotionEvent.ACTION_DOWN, corners[0], corners[1]);
        idle();
        assertEquals(0, view.getStickerCount());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        assertSame(source, activity.getCurrentBitmap());
    }

    @Test
    public void theEraserPanelErasesAndRestoresAndCloseDropsTheStrokes() throws InterruptedException {
        StickerView view = pick(Activity.RESULT_OK);
        BitmapSticker sticker = view.getCurrentBitmapSticker();
        // The original bitmap, compared by instance at each step to tell erasing, restoring and
        // discarding apart.
        Bitmap picture = sticker.getBitmap();
        activity.findViewById(ResourceIds.cutout).performClick();
        // Cutout mode swaps the bottom bar for the mode layout.
        assertEquals(View.VISIBLE, visibility(R.id.mode_layout));
        assertEquals(View.GONE, visibility(ResourceIds.bottom_bar));

        stroke(view, sticker);
        Bitmap erased = sticker.getBitmap();
        // Erasing produces a new bitmap instead of drawing into the old one.
        assertNotSame(picture, erased);
        activity.findViewById(R.id.bottom_menu_restore).performClick();
        stroke(view, sticker);
        // A restore stroke replaces the bitmap too.
        assertNotSame(erased, sticker.getBitmap());
        activity.findViewById(R.id.item_first).performClick();
        // item_first brings back the exact bitmap from before the restore stroke.
        assertSame(erased, sticker.getBitmap());

        // Close in cutout mode drops this session's strokes and leaves cutout mode, not the tool.
        activity.findViewById(ResourceIds.btn_close).performClick();
        // Close hands back the instance that was held before cutout started.
        assertSame(picture, sticker.getBitmap());
        assertEquals(View.GONE, visibility(R.id.mode_layout));
        assertEquals(View.VISIBLE, visibility(ResourceIds.bottom_bar));
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));

        // Save in cutout mode keeps the strokes and leaves cutout mode.
        activity.findViewById(ResourceIds.cutout).performClick();
        // A second cutout session, starting from the original picture.
        stroke(view, sticker);
        erased = sticker.getBitmap();
        activity.findViewById(ResourceIds.save).performClick();
        // Save has already left cutout mode, so this close acts on the tool.
        activity.findViewById(ResourceIds.btn_close).performClick();
        idle();
        // The bitmap kept by the saved cutout session survives closing the tool.
        assertSame(erased, sticker.getBitmap());
    }

    @Test
    public void theMaskAndBlendPanelsFilterTheStickerAndBackClosesAPanelFirst() throws InterruptedException {
        StickerView view = pick(Activity.RESULT_OK);
        BitmapSticker sticker = view.getCurrentBitmapSticker();
        activity.findViewById(ResourceIds.mask).performClick();
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.sticker_layout));
        // The mask panel takes the place of the tool panel.
        assertEquals(View.GONE, visibility(ResourceIds.tool_panel));

        // Filter page: the preset group, then its first filter.
        clickItem(activity.findViewById(ResourceIds.filterGroupRecycler), 1);
        assertEquals(View.VISIBLE, visibility(ResourceIds.filterItemLayout));
        clickItem(activity.findViewById(ResourceIds.filterItemRecycler), 0);
        // Choosing a preset sets the sticker's main filter and brings up its strength bar.
        Filter filter = sticker.getFilter();
        assertNotNull(filter);
        assertEquals(View.VISIBLE, visibility(ResourceIds.filterSeekBarLayout));

        // Adjust page: its reset button puts the adjustments on the sticker.
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1);
        assertEquals(View.VISIBLE, visibility(R.id.adjust_layout));
        ((android.view.ViewGroup) activity.findViewById(R.id.adjust_layout)).getChildAt(0).performClick();
        // Reset on the adjust page installs an AdjustFilter and leaves the preset filter in place.
        assertTrue(sticker.getAdjustFilter() instanceof AdjustFilter);
        assertSame(filter, sticker.getFilter());

        // Back closes the mask panel first, then the tool.
        activity.onBackPressed();
        // The first back closes only the mask panel and returns to the tool panel.
        assertEquals(View.GONE, visibility(R.id.sticker_layout));
        assertEquals(View.VISIBLE, visibility(ResourceIds.tool_panel));

        activity.findViewById(ResourceIds.blend).performClick();
        clickItem(activity.findViewById(ResourceIds.stickerEffectList), 1);
        // The blend effect is held apart from the main filter, which stays the same instance.
        assertNotNull(sticker.getEffectFilter());
        assertSame(filter, sticker.getFilter());
        assertEquals(View.VISIBLE, visibility(ResourceIds.stickerEffectSeekLayout));
        // This back hides only the effect layout; the next one closes the tool.
        activity.onBackPressed();
        assertEquals(View.GONE, visibility(ResourceIds.stickerEffectLayout));
        activity.onBackPressed();
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }

    @Test
    public void confirmMakesTheResultTheCurrentBitmap() throws InterruptedException {
        Bitmap source = activity.getCurrentBitmap();
        pick(Activity.RESULT_OK);
        // Runs background work inline, so the save's rendering finishes during the click and idle
        // only has to flush the posted UI work.
        BackgroundExecutor.setExecutor(Runnable::run);
        activity.findViewById(ResourceIds.save).performClick();
        idle();
        assertNotSame(source, activity.getCurrentBitmap());
        // The result is sized to the configured output width, not to the 100-pixel source.
        assertEquals(AppConfig.getInstance().getOutputWidth(), activity.getCurrentBitmap().getWidth());
        // Undo turns on because the save added an editing step.
        assertTrue(activity.findViewById(ResourceIds.editor_undo).isEnabled());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }
}
