/*
 * Tests the editor's tabbed filter tool. Setup opens the editor the way callers do:
 * MediaManager.startEditor is called from a plain activity, and the intent it starts is used to
 * build PhotoEditorActivity on a 400x200 photo. Background work runs inline, and the filter tool
 * is opened so its fragment can be fetched. The scenarios click filter categories and adjust rows,
 * move sliders or touch the curve, then read what reached GPUImage, either through the
 * GPUImageView's filter group or by reflection on GPU filter fields.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import app.filter.adjust.BrightnessAdjustItem;
import app.filter.adjust.CurveAdjustItem;
import app.photo.editor.model.filter.base.Filter;
import app.res.ResourceIds;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TabbedFilterFragmentTest {
    /**
     * Saved in setUp, before the inline executor is installed, and restored in tearDown.
     */
    private Executor previousExecutor;
    private PhotoEditorActivity activity;
    private TabbedFilterFragment fragment;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GPUImage asks for OpenGL ES 2; it never renders here.
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        previousExecutor = BackgroundExecutor.getExecutor();
        // With an inline executor the photo finishes loading within setup, so the editor is ready
        // once idle returns.
        BackgroundExecutor.setExecutor(Runnable::run);
        // Output goes into an "out" folder in the cache directory.
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        File photo = EditorTestSupport.png(new File(app.getCacheDir(), "photo.png"), 400, 200);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // The editor is not launched here; the intent it would start is read back from the
        // caller's shadow and used to build the activity.
        MediaManager.startEditor(caller, 17, new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        Intent intent = shadowOf(caller).getNextStartedActivity();
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        activity.findViewById(ResourceIds.editor_tool_filter).performClick();
        idle();
        // The cast relies on the filter tool having put a TabbedFilterFragment into the container.
        fragment = (TabbedFilterFragment) activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void clickRow(RecyclerView list, int position) {
        // Exact 1080x300 specs and a matching layout give the list a real size, so it binds view
        // holders and findViewHolderForAdapterPosition finds the row.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 300);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static Object field(Object target, String name) throws Exception {
        // getDeclaredField looks only at the object's own class, so the field must be declared
        // there, not inherited.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private Filter chainSlot(int index) {
        GPUImageView view = activity.findViewById(ResourceIds.gpu_image_view);
        // The GPUImageView's filter must be a filter group; the cast fails otherwise.
        return (Filter) ((GPUImageFilterGroup) view.getFilter()).getFilters().get(index);
    }

    @Test
    public void aPickedFilterTakesTheLastSlotOfTheChainAtTheStrengthChosen() {
        clickRow(activity.findViewById(ResourceIds.filter_set_recycler), 1);
        RecyclerView filters = activity.findViewById(ResourceIds.filter_recycler);
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.filter_list_layout).getVisibility());
        clickRow(filters, 0);

        // The picked filter sits in slot 14 of the chain and must be a subclass, not the plain
        // Filter.
        Filter picked = chainSlot(14);
        assertFalse(picked.getClass() == Filter.class);
        // A new pick starts at full strength, 100.
        assertEquals(100, picked.getIntensity());
        View strengthRow = activity.findViewById(ResourceIds.filter_seek_layout);
        assertEquals(View.VISIBLE, strengthRow.getVisibility());
        ((SeekBar) ((android.view.ViewGroup) strengthRow).getChildAt(0)).setProgress(40);
        // The strength slider sets intensity one to one: progress 40 gives 40.
        assertEquals(40, picked.getIntensity());

        // Back leaves the filter list for the categories; the original category puts a plain filter back.
        assertTrue(fragment.onBackPressed());
        // Back returned true, so the fragment handled it by leaving the filter list. Category 0
        // then puts a plain Filter back in slot 14.
        clickRow(activity.findViewById(ResourceIds.filter_set_recycler), 0);
        assertSame(Filter.class, chainSlot(14).getClass());
    }

    @Test
    public void theAdjustSliderHandsItsValueToTheBrightnessFilter() throws Exception {
        ((ViewPager) activity.findViewById(ResourceIds.view_pager)).setCurrentItem(1, false);
        idle();
        clickRow(activity.findViewById(ResourceIds.adjustRecycler), 1);
        View bar = activity.findViewById(ResourceIds.adjustBar);
        assertEquals(View.VISIBLE, bar.getVisibility());
        SeekBar seekBar = (SeekBar) ((android.view.ViewGroup) bar).getChildAt(1);
        // Maximum progress drives brightness to its top value, 0.25.
        seekBar.setProgress(seekBar.getMax());

        BrightnessAdjustItem brightness = (BrightnessAdjustItem) fragment.getFilters().get(1);
        // The item in the fragment's list is the same object that sits in slot 1 of the chain.
        assertSame(brightness, chainSlot(1));
        assertEquals(0.25f, (float) field(brightness.getFilters().get(0), "brightness"), 1e-4f);
    }

    @Test
    public void draggingTheToneCurveHandsItsPointsToTheCurveFilter() throws Exception {
        ((ViewPager) activity.findViewById(ResourceIds.view_pager)).setCurrentItem(1, false);
        idle();
        clickRow(activity.findViewById(ResourceIds.adjustRecycler), 0);
        CurveView curve = activity.findViewById(ResourceIds.curveView);
        curve.layout(0, 0, 400, 400);
        long now = SystemClock.uptimeMillis();
        // A press only, with no move or up. In a 400x400 view, (200, 100) maps to x = 200/400 =
        // 0.5 and y = 1 - 100/400 = 0.75, with y counted from the bottom.
        curve.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 200, 100, 0));

        CurveAdjustItem item = (CurveAdjustItem) fragment.getFilters().get(0);
        // The pressed point shows up as the third composite control point, at index 2.
        PointF[] points = (PointF[]) field(item.getFilters().get(0), "rgbCompositeControlPoints");
        assertEquals(0.5f, points[2].x, 1e-4f);
        assertEquals(0.75f, points[2].y, 1e-4f);
        // Changing the curve enables its reset button.
        assertTrue(activity.findViewById(ResourceIds.curveReset).isEnabled());
        // Back closes the curve editor before the tool.
        assertTrue(fragment.onBackPressed());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.adjustMainLayout).getVisibility());
    }
}
