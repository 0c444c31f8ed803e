/*
 * Opens MultiFitActivity on one generated photo with its background tool already clicked, then
 * drives the bottom menu's tabs, popups and lists by clicks and seek-bar changes and reads the
 * results back through the activity's getters. Pickers in a sub-panel change the background at
 * once; save keeps the change, while cancel or back restores the one before. Every step that posts
 * work is followed by idle, and lists are laid out at a fixed size before a row is clicked, since
 * rows do not exist until then. The frame test fakes a finished download on disk.
 */
package app.photoeditor.multifit.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubs.resserver.ResourceServerSupport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import app.photoeditor.R;
import app.res.ArrayIds;
import app.res.ResourceIds;

/**
 * The multi-fit menu (background: blur, colour, 1:1 and original, gradient, pattern, picked
 * image; border; style; opacity) and the frame panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiFitMenuTest {
    private Application app;
    /**
     * Restored in tearDown, so an executor replaced during a test does not leak into later ones.
     */
    private Executor previousExecutor;
    private MultiFitActivity activity;
    private ViewGroup menu;

    @Before
    public void setUp() throws Exception {
        previousExecutor = BackgroundExecutor.getExecutor();
        // The groups page reads the online config: from the shared local resource server.
        ResourceServerSupport.setUp();
        app = RuntimeEnvironment.getApplication();
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        File file = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A real 40×20 PNG, matching the width and height given to Photo below, so the
            // activity has an image it can decode.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photo photo = new Photo(1, file.getAbsolutePath(), 1, "cache", 0, "image/png", 40, 20);
        Intent intent = new Intent(app, MultiFitActivity.class)
                .putExtra(MultiFitParams.EXTRA_PARAMS, new MultiFitParams().setPhotos(List.of(photo)));
        // setup takes the activity through create, start and resume; the idle after it runs work
        // posted during startup before the background tool is clicked.
        activity = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        idle();
        activity.findViewById(ResourceIds.multifit_tool_background).performClick();
        idle();
        menu = activity.findViewById(ResourceIds.bottomPanelContainer);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private static void idle() {
        // Advances the main looper clock by one second, running posted tasks and any delayed ones
        // that fall due within it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * findViewHolderForAdapterPosition returns null for a row that was never laid out, so the list
     * is measured and laid out at 1080×600 first; a position outside that area still fails with a
     * NullPointerException.
     */
    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /**
     * The same fixed layout as clickRow but 800 high, for whole panels whose children need
     * measured sizes.
     */
    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);
    }

    private ViewGroup subPanel() {
        return menu.findViewById(R.id.shape_sub_container);
    }

    @Test
    public void aColourFromThePopupStaysWhenSavedAndIsTakenBackWhenCancelled() {
        assertEquals(View.VISIBLE, menu.getVisibility());
        int[] colors = app.getResources().getIntArray(R.array.bg_colors);
        menu.findViewById(R.id.bg_color).performClick();
        assertEquals(View.VISIBLE, subPanel().getVisibility());
        clickRow(subPanel().findViewById(R.id.color_list), 2);
        // The colour row applies at once, before save; getBg returns an Object, here a boxed
        // Integer colour.
        assertEquals(colors[2], (int) (Integer) activity.getBg());
        assertTrue(activity.isImageBg());
        subPanel().findViewById(R.id.save).performClick();
        assertEquals(View.GONE, subPanel().getVisibility());
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(colors[2], (int) (Integer) activity.getBg());

        menu.findViewById(R.id.bg_color).performClick();
        clickRow(subPanel().findViewById(R.id.color_list), 3);
        assertEquals(colors[3], (int) (Integer) activity.getBg());
        // Back with the popup open acts as cancel: it returns the colour saved earlier, colors[2],
        // and leaves the activity running.
        activity.onBackPressed();
        assertEquals(colors[2], (int) (Integer) activity.getBg());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void theOneToOneAndOriginalOptionsPutBlackOrWhiteBehindThePhotos() {
        menu.findViewById(R.id.one_to_one).performClick();
        assertEquals(Color.BLACK, (int) (Integer) activity.getBg());
        // The two options give black and white backgrounds, and the original option does not count
        // as a custom colour.
        menu.findViewById(R.id.original_source).performClick();
        assertEquals(Color.WHITE, (int) (Integer) activity.getBg());
        assertFalse(activity.isCustomColor());
    }

    @Test
    public void gradientAndPatternBackgroundsComeFromTheirPickers() {
        menu.findViewById(R.id.bg_image).performClick();
        clickRow(subPanel().findViewById(R.id.image_list), 1);
        assertTrue(activity.getBg() instanceof Drawable);
        // The gradient row sets a Drawable and records the RatioUtils.primaryIds entry it came
        // from; pattern rows record RatioUtils.secondaryIds the same way.
        assertEquals(RatioUtils.primaryIds[1], activity.getBgResource());
        subPanel().findViewById(R.id.save).performClick();

        menu.findViewById(R.id.bg_shape).performClick();
        clickRow(subPanel().findViewById(ResourceIds.shader_list), 0);
        assertTrue(activity.getBg() instanceof Shader);
        assertEquals(RatioUtils.secondaryIds[0], activity.getShaderRes());
        // Cancelling the pattern picker returns to the gradient saved just before, not to the
        // starting background.
        subPanel().findViewById(ResourceIds.btn_cancel).performClick();
        // Cancelled: the gradient is back.
        assertTrue(activity.getBg() instanceof Drawable);
    }

    @Test
    public void theBlurRowGoesBackToThePhotosOwnBlurAtTheSeekBarsLevel() {
        // Starts from a colour background set directly on the activity.
        activity.setBgColor(Color.RED, false);
        TabLayout tabs = menu.findViewById(ResourceIds.tab_layout);
        tabs.getTabAt(0).select();
        idle();
        SeekBar seekBar = activity.findViewById(R.id.seek_bar);
        // Progress is set before the blur row is clicked, and the row takes up the bar's current
        // value, 30.
        seekBar.setProgress(30);
        clickRow(menu.findViewById(R.id.edit_bg_color), 1);
        assertFalse(activity.isImageBg());
        assertEquals(30, activity.getBlurLevel());
        assertEquals(View.VISIBLE, seekBar.getVisibility());
    }

    @Test
    public void aPickedPhotoBecomesTheBackgroundAndJoinsTheList() throws InterruptedException {
        TabLayout tabs = menu.findViewById(ResourceIds.tab_layout);
        tabs.getTabAt(0).select();
        idle();
        clickRow(menu.findViewById(R.id.edit_bg_color), 0);
        // Row 0 starts the photo picker instead of changing the background; Robolectric records
        // the intent instead of launching it, and receiveResult hands the picked photo back.
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        File picked = new File(app.getCacheDir(), "a.png");
        Photo photo = new Photo(2, picked.getAbsolutePath(), 1, "cache", 0, "image/png", 40, 20);
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO, photo));
        // Glide decodes on its own threads and answers on the main looper.
        for (int i = 0; i < 100 && !activity.isImageBg(); i++) {
            Thread.sleep(20);
            idle();
        }
        // The loop gives up after 100 rounds of 20 ms, about two seconds, so a decode that never
        // finishes fails here instead of hanging the test.
        assertTrue(activity.isImageBg());
        assertTrue(activity.getBg() instanceof Bitmap);
        assertEquals(picked.getAbsolutePath(), activity.getBgImagePath());
        // The picked path is also put first in the list of background image paths.
        assertEquals(picked.getAbsolutePath(), activity.getBgImagePaths().get(0));
    }

    @Test
    public void borderStyleAndOpacityTabsSetTheirValues() {
        menu.findViewById(R.id.stroke_shape).performClick();
        SeekBar width = menu.findViewById(ResourceIds.seek_bar);
        width.setProgress(12);
        // The width bar passes through unchanged: progress 12 gives a border width of 12.
        assertEquals(12, activity.getBorderWidth());
        int[] borders = app.getResources().getIntArray(ArrayIds.border_colors);
        clickRow(menu.findViewById(ResourceIds.color_list), 2);
        assertEquals(borders[2], activity.getBorderColor());

        menu.findViewById(R.id.background_shape).performClick();
        layout(menu);
        ((SeekBar) menu.findViewById(ResourceIds.first_seekbar)).setProgress(40);
        ((SeekBar) menu.findViewById(ResourceIds.second_seekbar)).setProgress(20);
        // Each bar feeds its own getter unchanged, 40 and 20.
        assertEquals(40, activity.getFirstProgress());
        assertEquals(20, activity.getSecondProgress());

        menu.findViewById(R.id.color_shape).performClick();
        ((SeekBar) menu.findViewById(ResourceIds.opacity_seekbar)).setProgress(50);
        // Progress 50 on the opacity bar is expected to give 0.6, checked to within 0.001.
        assertEquals(0.6f, activity.getOpacity(), 0.001f);
    }

    /** The first frame of assets/frame.json, as a finished download leaves it: the file and its folder. */
    @Test
    public void aDownloadedFramePickedFromTheGridStaysAfterDone() throws IOException {
        FrameBean.Frame first = FrameUtils.loadFrameBean(app).getFrames().get(0);
        String name = DownloadManager.getFileName(first.getFrame());
        // Fakes a finished download: the frame's file, one byte long, in the download folder, plus
        // the folder that FileUtils.getCachePath names for it.
        new File(DownloadPaths.localDir).mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(DownloadPaths.localDir, name))) {
            out.write(1);
        }
        new File(DownloadPaths.localDir, FileUtils.getCachePath(name, false)).mkdirs();
        activity.findViewById(ResourceIds.multifit_tool_frame).performClick();
        idle();
        ViewGroup frames = activity.findViewById(ResourceIds.altPanelContainer);
        assertEquals(View.VISIBLE, frames.getVisibility());
        // Laid out, idled, then laid out again, so rows added by work posted after the first pass
        // are in place before one is clicked.
        layout(frames);
        idle();
        layout(frames);
        clickRow(frames.findViewById(ResourceIds.recyclerView), 1);
        assertNotNull(activity.multiFitView.getFrame());
        // Done closes the frame panel and keeps the frame chosen from row 1.
        frames.findViewById(R.id.btn_frame_done).performClick();
        idle();
        assertEquals(View.GONE, frames.getVisibility());
        assertNotNull(activity.multiFitView.getFrame());
    }
}
