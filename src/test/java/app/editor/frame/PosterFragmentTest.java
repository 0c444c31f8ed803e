/*
 * Drives the editor's poster tool under Robolectric. Setup prepares the resource server, clears
 * OnlineConfig's cached template content, sends downloads into the app's cache and opens the
 * editor on a 100x100 picture. The one scenario opens the tool, taps the first template twice
 * (download, then apply) and saves, checking the frame bitmap and the editor's current bitmap
 * along the way. Every UI action is followed by idling the main looper so that posted work has run
 * before the asserts.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.view.template.PosterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import app.config.online.OnlineConfig;
import stubs.resserver.ResourceServerSupport;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosterFragmentTest {
    /**
     * Captured when the instance is built, before anything can swap the global executor, so
     * tearDown can put it back.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws Exception {
        // The resource server stand-in's base URL, as every test that reaches OnlineConfig has it.
        ResourceServerSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        // Reflection resets the static cached template content to null (the first argument of set
        // is null because the field is static), so the template list is fetched again rather than
        // reused from an earlier test in the same JVM.
        Field content = OnlineConfig.class.getDeclaredField("templateContent");
        content.setAccessible(true);
        content.set(null, null);
        // Saved so tearDown can restore the global download path; otherwise later tests would keep
        // using this test's cache folder.
        localDir = DownloadPaths.localDir;
        File dir = new File(app.getCacheDir(), "download");
        // Downloads now land under the app's cache directory, in a value that ends with a slash.
        DownloadPaths.localDir = dir.getAbsolutePath() + "/";
        activity = EditorTestSupport.openEditor(100, 100, new EditorParams());
        // Runs the work the editor posted while opening, so its tool buttons are ready to click.
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
        DownloadPaths.localDir = localDir;
    }

    /**
     * Runs every task queued on the main looper, including tasks those tasks post, before
     * returning.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void applyAPosterTemplateAndKeepIt() {
        activity.findViewById(ResourceIds.editor_tool_poster).performClick();
        idle();
        // The template list comes from the server; its first page (Poster) lists its one
        // template. The first tap downloads it, the second applies its image (16x24).
        RecyclerView list = activity.findViewById(ResourceIds.recyclerView);
        // A view holder exists at position 0 only because the idle after the tool click let the
        // list load and bind.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        PosterView poster = activity.findViewById(ResourceIds.posterView);
        // After only the first tap the frame is still unset, because the download has not been
        // applied yet.
        assertNull(poster.getFrameBitmap());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(16, poster.getFrameBitmap().getWidth());

        activity.findViewById(ResourceIds.btnSave).performClick();
        idle();
        // The saved result is as wide as the screen, not the 100-pixel source.
        assertEquals(ScreenUtils.getScreenWidth(activity), activity.getCurrentBitmap().getWidth());
        assertNotNull(activity.getCurrentBitmap());
        // An empty fragment container means that save closed the tool.
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }
}
