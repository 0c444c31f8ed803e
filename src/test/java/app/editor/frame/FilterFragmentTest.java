/*
 * Checks the adjust tool of the photo editor, opened on a 400x200 blank photo through MediaManager
 * the way a caller app would. The intent that startEditor records on a plain caller activity is
 * used to build the editor, and every test then starts inside the adjust tool. Tests read the
 * filter set on the GPUImageView preview, tap the shared slider at chosen x positions and send
 * two-finger gestures to the preview. Background work runs inline and the main looper is idled
 * after each click.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.concurrent.Executor;

import app.editor.photo.filter.adjust.ContrastFilter;
import app.editor.photo.filter.adjust.EditorFilter;
import app.editor.photo.filter.adjust.SaturationFilter;
import app.res.ResourceIds;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FilterFragmentTest {
    private Executor previousExecutor;
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPUImage asks for OpenGL ES 2; it never renders here.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        // Robolectric's ActivityManager shadow returns this configuration to anything that asks
        // for the device's GL ES version.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // Saved here, before it is replaced, and put back in tearDown.
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        // Sets the output folder under the cache; the third argument is passed as null.
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        File photo = EditorTestSupport.png(new File(app.getCacheDir(), "photo.png"), 400, 200);
        // A plain activity serves only as the one to launch from; its shadow records the editor
        // intent that startEditor sends instead of starting it.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MediaManager.startEditor(caller, 17, new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        // Every test starts with the adjust tool open.
        click(ResourceIds.editor_tool_adjust);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private EditorFilter shownFilter() {
        // Throws ClassCastException if the preview holds a filter that is not an EditorFilter.
        return (EditorFilter) ((GPUImageView) activity.findViewById(ResourceIds.gpu_image_view)).getFilter();
    }

    /** Drags the slider's thumb to x, as a finger does. */
    private void slideTo(float x) {
        View bar = activity.findViewById(ResourceIds.blur_seek_bar);
        // Lays the bar out 1000 px wide and 40 px tall, so x runs from 0 at the left end to 1000
        // at the right and y = 20 is its middle.
        bar.layout(0, 0, 1000, 40);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same x with no move, so the thumb jumps straight to x.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 20, 0));
    }

    /**
     * Two pointers with ids 0 and 1 on y = 100, placed symmetrically around x = 200; for example,
     * spread 100 puts them at x = 150 and x = 250.
     */
    private static MotionEvent twoFingers(int action, float spread) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 200 + (i == 0 ? -spread : spread) / 2;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Two pointers, with meta state, button state, device, edge flags, source and flags all 0,
        // and x and y precision 1.
        return MotionEvent.obtain(now, now, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void eachTabsSliderHandsItsValueToItsFilterAndResetGoesBackToTheMiddle() {
        click(ResourceIds.tab_contrast);
        assertTrue(shownFilter() instanceof ContrastFilter);
        // The right end gives contrast 100, and the value label shows the same number.
        slideTo(1000);
        assertEquals(100f, shownFilter().getValue(), 0f);
        assertEquals("100", ((TextView) activity.findViewById(ResourceIds.blur_seek_value)).getText().toString());

        click(ResourceIds.tab_saturation);
        assertTrue(shownFilter() instanceof SaturationFilter);
        // The left end gives saturation 1/5000; reset brings the slider back to progress 50, where
        // the filter value is 0.0102.
        slideTo(0);
        assertEquals(1 / 5000f, shownFilter().getValue(), 1e-7f);
        click(ResourceIds.btn_reset);
        assertEquals(0.0102f, shownFilter().getValue(), 1e-7f);
        assertEquals(50, shownFilter().getProgress());

        // The contrast filter kept its own value.
        click(ResourceIds.tab_contrast);
        assertEquals(100f, shownFilter().getValue(), 0f);
    }

    @Test
    public void spreadingTwoFingersGrowsTheRegion() {
        View preview = activity.findViewById(ResourceIds.gpu_image_view);
        // The radius before the gesture, which the expected value is scaled from.
        float radius = shownFilter().getRegionRadius();
        // The second finger goes down; pointer index 1 is packed into the action's pointer-index
        // bits.
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
        // The radius is expected to grow by 180 / 120 = 1.5, so scaling is taken from the first
        // MOVE's spread, not from the 100 at pointer-down, which would give 1.8.
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 120));
        preview.dispatchTouchEvent(twoFingers(MotionEvent.ACTION_MOVE, 180));
        assertEquals(radius * 1.5f, shownFilter().getRegionRadius(), 1e-5f);
    }
}
