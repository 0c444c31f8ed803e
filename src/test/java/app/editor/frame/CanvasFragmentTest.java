/*
 * Robolectric tests of the editor's canvas tool. Each test opens the editor on a 40x30 photo,
 * opens the canvas, and drives its tabs through clicks, seek bars and list taps. It then checks
 * the FitView's layout, state and drawing; drawing is read by handing FitView a recording canvas.
 * Panels are reached through the last child of the panel container, the one in front. Downloads go
 * to the app's cache from the test resource server, and the static state changed here is put back
 * after each test.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.editor.fit.BorderView;
import com.prisario.photoeditor.view.editor.fit.FitView;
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
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.config.online.OnlineConfig;
import app.res.ArrayIds;
import app.res.ResourceIds;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CanvasFragmentTest {
    /**
     * Taken when the test object is made, so tearDown can put the global BackgroundExecutor back.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;
    private FitView fitView;

    /**
     * Opens the editor on a 40x30 photo, then the canvas tool from its menu. The resource server
     * stand-in serves the border patterns; background work runs at once.
     */
    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ResourceServerSupport.setUp();
        // The download directory is a static field shared by all tests. It is saved here, pointed
        // at this app's cache, and restored in tearDown.
        localDir = DownloadPaths.localDir;
        DownloadPaths.localDir = new File(app.getCacheDir(), "download").getAbsolutePath() + "/";
        activity = EditorTestSupport.openEditor(40, 30, new EditorParams());
        idle();
        // Each click is followed by idling the main looper, so the work it posted has run before
        // the next step.
        activity.findViewById(ResourceIds.editor_tool_canvas).performClick();
        idle();
        fitView = activity.findViewById(ResourceIds.touch_view);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
        DownloadPaths.localDir = localDir;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Selects a tab of the canvas; its panel comes to the front of the panel container. */
    private void tab(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** A view of the panel in front (the last chosen tab's). */
    private <T extends View> T front(int id) {
        ViewGroup panels = activity.findViewById(ResourceIds.fragment_content_container);
        // Panels stack in the container, so the last child is the one showing. An id used by
        // several panels resolves only inside that one.
        return panels.getChildAt(panels.getChildCount() - 1).findViewById(id);
    }

    private void selectPage(int tabLayoutId, int page) {
        TabLayout tabs = front(tabLayoutId);
        // getTabAt gives null past the last tab, so the page must exist.
        tabs.getTabAt(page).select();
        idle();
    }

    private void clickItem(RecyclerView list, int position) {
        // A RecyclerView has holders only for laid-out rows. Scrolling first and idling makes the
        // row's holder exist; otherwise findViewHolderForAdapterPosition gives null.
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Records what the FitView draws: the photo bitmaps and the colours of the rectangles. */
    private static class RecordingCanvas extends Canvas {
        final List<Bitmap> bitmaps = new ArrayList<>();
        final List<Integer> rectColors = new ArrayList<>();

        RecordingCanvas() {
            // A small real bitmap backs the canvas, so draw calls not overridden here still go
            // somewhere without failing.
            super(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
            bitmaps.add(bitmap);
        }

        @Override
        public void drawRect(RectF rect, Paint paint) {
            rectColors.add(paint.getColor());
        }
    }

    private RecordingCanvas drawFitView() {
        RecordingCanvas canvas = new RecordingCanvas();
        // draw rather than onDraw, so the view's background and content are both recorded, in
        // order.
        fitView.draw(canvas);
        return canvas;
    }

    @Test
    public void ratioResizesTheCanvasInsideItsContainer() {
        View container = activity.findViewById(ResourceIds.canvas_container);
        // The canvas opens at 1:1.
        assertEquals(fitView.getLayoutParams().width, fitView.getLayoutParams().height);

        tab(ResourceIds.ratio_tab);
        List<RatioEntity> ratios = RatioUtils.getRatiosWithPositiveWidth(activity);
        // Stays -1 if the list has no 16:9 ratio, and clickItem then fails. The loop keeps the
        // last 16:9 match.
        int wide = -1;
        for (int i = 0; i < ratios.size(); i++) {
            if (ratios.get(i).getWidth() == 16 && ratios.get(i).getHeight() == 9) {
                wide = i;
            }
        }
        clickItem(front(ResourceIds.ratioRecyclerView), wide);

        // 16:9 is wider than the container, so it takes the whole width.
        assertEquals(container.getWidth(), fitView.getLayoutParams().width);
        // The height rounds to the nearest pixel: for a 1000 px container, 1000 * 9 / 16 = 562.5,
        // and adding 0.5 before the cast gives 563.
        assertEquals((int) (container.getWidth() * 9 / 16f + 0.5f), fitView.getLayoutParams().height);
    }

    @Test
    public void borderTakesAColourThenAPattern() {
        // The photo before any border, compared by identity below.
        Bitmap photo = activity.getCurrentBitmap();
        tab(ResourceIds.stickers_tab);
        // The preset border colours; list row 2 is expected to apply preset 2.
        int[] presets = activity.getResources().getIntArray(ArrayIds.border_colors);
        clickItem(front(ResourceIds.color_list), 2);
        assertEquals(FitView.BORDER_COLOR, fitView.getBorderType());
        assertEquals(presets[2], fitView.getBorderColor());
        // The border is drawn around the photo, and its width bar shows.
        assertTrue(drawFitView().rectColors.contains(presets[2]));
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.border_width_layout).getVisibility());

        // Page 1 of the border tabs holds the patterns. Selecting it alone switches the border
        // type and hides the width bar.
        selectPage(ResourceIds.tab_layout, 1);
        assertEquals(FitView.BORDER_PATTERN, fitView.getBorderType());
        assertEquals(View.GONE, activity.findViewById(ResourceIds.border_width_layout).getVisibility());
        RecyclerView patterns = front(ResourceIds.pattern_list);
        // The first tap downloads the pattern from the server, the second puts it on the photo.
        clickItem(patterns, 1);
        // After the first tap only the download has happened, so the drawn photo is still the same
        // object.
        assertSame(photo, drawFitView().bitmaps.get(0));
        clickItem(patterns, 1);
        Bitmap bordered = drawFitView().bitmaps.get(0);
        assertNotSame(photo, bordered);
        assertEquals(photo.getWidth(), bordered.getWidth());
        // A second tap on the chosen pattern opens its editor; back hands the edited photo over.
        clickItem(patterns, 1);
        View overlay = activity.findViewById(ResourceIds.bottom_bar_container);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // Taken before back, so its result can be compared with what the FitView draws afterwards.
        BorderView editor = activity.findViewById(ResourceIds.border_view);
        activity.findViewById(ResourceIds.back).performClick();
        idle();
        assertEquals(View.GONE, overlay.getVisibility());
        assertSame(editor.getResultBitmap(), drawFitView().bitmaps.get(0));
        // "No pattern" puts the plain photo back.
        clickItem(patterns, 0);
        // Row 0 is "no pattern", and the original object comes back, not a copy.
        assertSame(photo, drawFitView().bitmaps.get(0));
    }

    @Test
    public void shadowTakesSizeAndColour() {
        // Nothing rectangular is drawn before a shadow is set.
        assertTrue(drawFitView().rectColors.isEmpty());
        tab(ResourceIds.text_tab);
        SeekBar size = front(ResourceIds.shadowSizeSeekBar);
        // The label follows setProgress directly, with no idle needed.
        size.setProgress(30);
        assertEquals("30", ((TextView) front(ResourceIds.shadowSizeText)).getText().toString());
        // A black shadow at full opacity is drawn under the photo.
        assertEquals(Color.BLACK, (int) drawFitView().rectColors.get(0));

        selectPage(ResourceIds.tabLayout, 1);
        int[] colors = activity.getResources().getIntArray(ArrayIds.shadowColors);
        RecyclerView list = front(ResourceIds.colorRecyclerView);
        clickItem(list, 3);
        // The shadow is the first rectangle drawn, so index 0 holds its colour.
        assertEquals(colors[3], (int) drawFitView().rectColors.get(0));
        // Only the chosen row shows its check; row 1, not chosen, hides it.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(3).itemView
                .findViewById(ResourceIds.checkIcon).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(ResourceIds.checkIcon).getVisibility());
    }

    @Test
    public void zoomSliderScalesThePhoto() {
        tab(ResourceIds.frame_tab);
        SeekBar zoom = front(ResourceIds.scaleSeekBar);
        // Left of the middle enlarges (up to 2x), right of it shrinks (down to 0.5x).
        zoom.setProgress(25);
        // Progress 25 lies 25 left of the middle, halfway to the 2x end, so the scale is 1.5 and
        // the label reads -25. Progress 100 is the right end, the 0.5x floor.
        assertEquals(1.5f, fitView.getCurrentScale(), 1e-6f);
        assertEquals("-25", ((TextView) front(ResourceIds.scaleValueText)).getText().toString());
        zoom.setProgress(100);
        assertEquals(0.5f, fitView.getCurrentScale(), 1e-6f);
    }

    @Test
    public void confirmMakesTheCanvasTheCurrentBitmap() {
        Bitmap photo = activity.getCurrentBitmap();
        // iv_apply confirms the tool: the canvas is drawn into a new bitmap and the tool's
        // fragment is removed.
        activity.findViewById(ResourceIds.iv_apply).performClick();
        idle();

        Bitmap result = activity.getCurrentBitmap();
        assertNotSame(photo, result);
        // Drawn at the output width, with the canvas's 1:1 shape.
        assertEquals(AppConfig.getInstance().getOutputWidth(), result.getWidth());
        assertEquals(result.getWidth(), result.getHeight());
        // No fragment remains in the editor's fragment container after confirming.
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }

    // ---- background tab (canvas2) ----

    /** The reveal overlay over the canvas, where the background lists open. */
    private ViewGroup overlay() {
        // Looked up again on each call, since its content is added and removed as lists open and
        // close.
        return activity.findViewById(ResourceIds.effect_top_container);
    }

    /** Closes the overlay with one of its buttons; it goes away after its 400 ms reveal. */
    private void closeOverlay(int buttonId) {
        overlay().findViewById(buttonId).performClick();
        // idleFor runs the clock forward 1 s, past the 400 ms reveal, so the overlay's removal has
        // run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, overlay().getChildCount());
    }

    /** Glide decodes on its own threads and answers on the main looper. */
    private void waitForImageBackground() throws InterruptedException {
        // Polls at most 100 times, 20 ms apart (about 2 s in all), idling each time so Glide's
        // main-thread answer is delivered.
        for (int i = 0; i < 100 && !(fitView.getBgObject() instanceof Bitmap); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(fitView.getBgObject() instanceof Bitmap);
    }

    @Test
    public void backgroundColourFromThePresetsIsKeptOnConfirm() {
        // Page 1 of the canvas tabs holds the background buttons.
        selectPage(ResourceIds.tabLayout, 1);
        int[] colors = activity.getResources().getIntArray(ArrayIds.backgroundColors);
        // gradient_button opens the colour list in the overlay.
        front(ResourceIds.gradient_button).performClick();
        clickItem(overlay().findViewById(ResourceIds.colorRecyclerView), 2);
        assertEquals(colors[2], (int) (Integer) fitView.getBgObject());
        closeOverlay(ResourceIds.btnConfirm);
        // Confirm keeps the colour, and isPickedColor stays false because the colour came from the
        // preset list.
        assertEquals(colors[2], (int) (Integer) fitView.getBgObject());
        assertFalse(fitView.isPickedColor());
    }

    @Test
    public void gradientBackgroundIsKeptAndMarkedOnTheColourPage() {
        selectPage(ResourceIds.tabLayout, 1);
        front(ResourceIds.pattern_button).performClick();
        // Row 1 of the gradient list is expected to give primaryIds[1].
        clickItem(overlay().findViewById(ResourceIds.gradientRecyclerView), 1);
        closeOverlay(ResourceIds.btnConfirm);
        assertTrue(fitView.getBgObject() instanceof Drawable);
        assertEquals(RatioUtils.primaryIds[1], fitView.getGradientDrawableId());
        // The colour page outlines the button the background came from.
        assertTrue(front(ResourceIds.pattern_button).getForeground() != null);
        // Only the button the background came from is outlined; no_fill_button has no foreground.
        assertNull(front(ResourceIds.no_fill_button).getForeground());
    }

    @Test
    public void patternBackgroundIsTakenBackOnCancel() {
        // Kept to check that cancel restores the very same object, not just an equal one.
        Object before = fitView.getBgObject();
        selectPage(ResourceIds.tabLayout, 1);
        front(ResourceIds.texture_button).performClick();
        clickItem(overlay().findViewById(ResourceIds.shaderRecyclerView), 0);
        assertTrue(fitView.getBgObject() instanceof Shader);
        assertEquals(RatioUtils.secondaryIds[0], fitView.getShaderDrawableId());
        closeOverlay(ResourceIds.btnCancel);
        assertSame(before, fitView.getBgObject());
        // Cancel also resets the shader id to 0.
        assertEquals(0, fitView.getShaderDrawableId());
    }

    @Test
    public void aPickedPhotoBecomesTheBackground() throws Exception {
        // Row 0 of the image list is the picker entry: tapping it starts PhotoSelectActivity and
        // leaves the background as it was.
        clickItem(front(ResourceIds.background_image_list), 0);
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), pick.getComponent().getClassName());
        // A real 30x40 PNG is written so that the image load has something to decode.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photo photo = new Photo(2, picked.getAbsolutePath(), 1, "cache", 0, "image/png", 30, 40);
        // receiveResult hands a result to the started activity's request, as if the picker had
        // returned this photo.
        shadowOf(activity).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra(PhotoSelectActivity.KEY_SELECTED_PHOTO, photo));
        // The picked photo loads through Glide, so the test waits for the bitmap.
        waitForImageBackground();
        assertEquals(picked.getAbsolutePath(), fitView.getImagePath());
        // It joins the list in front of the photo being edited, checked, with its blur bar shown.
        RecyclerView list = front(ResourceIds.background_image_list);
        // Three rows: the picker entry, the picked photo, and the photo being edited.
        assertEquals(3, list.getAdapter().getItemCount());
        clickItem(list, 1);
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(ResourceIds.background_image_check).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.background_seekbar).getVisibility());
    }

    /** A group not downloaded yet opens its shop page; once downloaded there, it opens on the canvas. */
    @Test
    public void aDownloadedGroupGivesItsPicturesAsBackgrounds() throws Exception {
        // Page 2 lists the background groups from the online config.
        selectPage(ResourceIds.tabLayout, 2);
        ResourceBean.GroupBean group = OnlineConfig.getResourceConfig().getBackgrounds().get(0);
        // Files left from an earlier run are removed, so the group counts as not downloaded and
        // tapping it opens the shop page.
        File[] old = new File(DownloadManager.rootPath + "/Background/" + group.getGroup_name()).listFiles();
        for (int i = 0; old != null && i < old.length; i++) {
            old[i].delete();
        }
        // Row 1 of the group list is expected to be group 0.
        clickItem(front(ResourceIds.groupRecyclerView), 1);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShopDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The shop page is built from the intent the editor started, so it shows the same group.
        ShopDetailsActivity shop = Robolectric.buildActivity(ShopDetailsActivity.class, details).setup().get();
        View download = shop.findViewById(app.lib.editor.R.id.button_progress_view);
        // The first click starts the download and idling lets it finish; the second click then
        // sets the shop's result.
        download.performClick();
        idle();
        download.performClick();
        // The shop's result intent is handed back as the answer to the editor's request, which
        // opens the group's images in the overlay.
        shadowOf(activity).receiveResult(details, android.app.Activity.RESULT_OK, shadowOf(shop).getResultIntent());
        idle();

        clickItem(overlay().findViewById(ResourceIds.imageRecyclerView), 0);
        waitForImageBackground();
        // The downloaded picture sits under the group's folder in DownloadManager.rootPath, named
        // by DownloadManager.getFileName from its URL.
        assertEquals(DownloadManager.rootPath + "/Background/" + group.getGroup_name() + "/"
                + DownloadManager.getFileName(group.getDataList().get(0).getUrl()), fitView.getImagePath());
        closeOverlay(ResourceIds.btnConfirm);
        // The image background is still in place after the overlay has closed.
        assertTrue(fitView.getBgObject() instanceof Bitmap);
    }
}
