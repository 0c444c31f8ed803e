/*
 * Checks the frame tool of the photo editor on a 20x20 blank photo, with frames coming from the
 * resource server set up by ResourceServerSupport. Frames are picked from the tool's list or from
 * the shop activity: the first tap downloads a frame and a later tap applies it. Applying stores
 * the frame on the activity and shows a framed composite while the bitmap being edited stays the
 * same. The static download folder is pointed into the cache for each test and restored after it,
 * together with the background executor.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.view.editor.frame.FrameView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.res.ResourceIds;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameFragmentTest {
    /**
     * Captured when the test instance is built, before ResourceServerSupport.setUp changes it, so
     * tearDown can restore it.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The resource server stand-in; background work runs at once.
        ResourceServerSupport.setUp();
        // DownloadPaths.localDir is static and shared, so the old value is kept for tearDown and
        // downloads go into this test's cache folder, ending with a slash.
        localDir = DownloadPaths.localDir;
        DownloadPaths.localDir = new File(app.getCacheDir(), "download").getAbsolutePath() + "/";
        activity = EditorTestSupport.openEditor(20, 20, new EditorParams());
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
        DownloadPaths.localDir = localDir;
    }

    /** Records the sizes of the bitmaps drawn. */
    private static class SizeCanvas extends Canvas {
        final List<String> sizes = new ArrayList<>();

        SizeCanvas() {
            // Backed by a real 20x20 bitmap; only the drawBitmap(Bitmap, float, float, Paint)
            // overload is recorded, and all other drawing reaches the backing bitmap.
            super(Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            // Recorded as "width x height" without spaces, for example "16x24".
            sizes.add(bitmap.getWidth() + "x" + bitmap.getHeight());
        }
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void pick(int position) {
        RecyclerView list = activity.findViewById(ResourceIds.frameListId);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void pickADownloadedFrameAndKeepIt() {
        Bitmap source = activity.getCurrentBitmap();
        activity.findViewById(ResourceIds.editor_tool_frame).performClick();
        idle();
        FrameView view = activity.findViewById(ResourceIds.frame_view);

        // The first Classic frame of frame.json: the first tap downloads it from the server, the
        // second puts it on the photo.
        pick(1);
        // After the first tap, while the frame is only downloaded, the view has no frame yet.
        assertNull(view.getFrame());
        pick(1);
        assertEquals("frame_classic_1.png", view.getFrame().getFrame());
        // Its image from the server (16x24) is drawn over the photo (20x20).
        SizeCanvas canvas = new SizeCanvas();
        view.draw(canvas);
        assertTrue(canvas.sizes.contains("16x24"));
        // Position 0 takes the frame off; tapping position 1 again applies it at once, because it
        // is already downloaded.
        pick(0);
        assertNull(view.getFrame());
        pick(1);

        // Applying stores the view's frame object on the activity and closes the tool.
        activity.findViewById(ResourceIds.iv_apply).performClick();
        idle();
        FrameBean.Frame frame = view.getFrame();
        assertSame(frame, activity.getCurrentFrame());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        // The frame lies over the photo on screen; the bitmap under it stays the one being edited.
        assertSame(source, activity.getCurrentBitmap());
        // The editor shows a new composite bitmap with the source's width, while getCurrentBitmap
        // still returns the source.
        Bitmap shown = shown();
        assertNotSame(source, shown);
        assertEquals(source.getWidth(), shown.getWidth());

        // Opened again, the tool shows the photo under the applied frame once, not a framed photo.
        activity.findViewById(ResourceIds.editor_tool_frame).performClick();
        idle();
        view = activity.findViewById(ResourceIds.frame_view);
        // Reopened, the tool shows the plain source bitmap with the applied frame already
        // selected, so the frame is not drawn twice.
        assertSame(source, ((BitmapDrawable) view.getDrawable()).getBitmap());
        assertSame(frame, view.getFrame());
        activity.findViewById(ResourceIds.iv_cancel).performClick();
        idle();

        // No frame takes it off.
        activity.setCurrentFrame(null);
        assertSame(source, shown());
    }

    @Test
    public void takeAFrameFromTheShop() {
        activity.findViewById(ResourceIds.editor_tool_frame).performClick();
        idle();
        // The download button starts the shop for a result; the shadow records the request instead
        // of starting it.
        activity.findViewById(ResourceIds.iv_download).performClick();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The shop is built from the exact intent the editor sent, so it opens on the frame page.
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class, request.intent).setup().get();
        idle();

        // The frame page: one tab per type of frame.json (Classic, Art), each with its title.
        TabLayout tabs = shop.findViewById(ResourceIds.tabLayout);
        assertEquals(2, tabs.getTabCount());
        assertEquals("Classic", ((TextView) tabs.getTabAt(0).getCustomView().findViewById(ResourceIds.tabTitle)).getText());
        // The first Classic frame: the first tap downloads it, the second takes it.
        RecyclerView grid = shop.findViewById(ResourceIds.recyclerView);
        // As in the tool's list, the first tap downloads the frame and the second picks it and
        // finishes the shop.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertTrue(shop.isFinishing());

        // Hands the shop's result code and data back to the editor as if the shop had returned.
        shadowOf(activity).receiveResult(request.intent, shadowOf(shop).getResultCode(), shadowOf(shop).getResultIntent());
        idle();
        FrameView view = activity.findViewById(ResourceIds.frame_view);
        // The returned frame is applied in the reopened tool, and its 16x24 image is drawn.
        assertEquals("frame_classic_1.png", view.getFrame().getFrame());
        SizeCanvas canvas = new SizeCanvas();
        view.draw(canvas);
        assertTrue(canvas.sizes.contains("16x24"));
    }

    private Bitmap shown() {
        // The bitmap the main editor image view shows, which is the framed composite when a frame
        // is set.
        ImageView editor = activity.findViewById(ResourceIds.editor_image_view);
        return ((BitmapDrawable) editor.getDrawable()).getBitmap();
    }
}
