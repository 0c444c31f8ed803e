package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import app.config.online.OnlineConfig;
import stubs.resserver.ResourceServerSupport;
import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PosterFragmentTest {
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;

    private static void png(File file, int width, int height) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The resource server stand-in's base URL, as every test that reaches OnlineConfig has it.
        ResourceServerSupport.setUp();
        Application app = RuntimeEnvironment.getApplication();
        Field content = OnlineConfig.class.getDeclaredField("templateContent");
        content.setAccessible(true);
        content.set(null, null);
        localDir = DownloadPaths.localDir;
        File dir = new File(app.getCacheDir(), "download");
        DownloadPaths.localDir = dir.getAbsolutePath() + "/";
        File photo = new File(app.getCacheDir(), "photo.png");
        png(photo, 100, 100);
        Intent intent = new Intent(app, PhotoEditorActivity.class)
                .putExtra(EditorParams.EXTRA_PARAMS, new EditorParams().setPhotoPath(photo.getAbsolutePath()));
        activity = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(original);
        DownloadPaths.localDir = localDir;
    }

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
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        PosterView poster = activity.findViewById(ResourceIds.posterView);
        assertNull(poster.getFrameBitmap());
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        assertEquals(16, poster.getFrameBitmap().getWidth());

        activity.findViewById(ResourceIds.btnSave).performClick();
        idle();
        assertEquals(ScreenUtils.getScreenWidth(activity), activity.getCurrentBitmap().getWidth());
        assertNotNull(activity.getCurrentBitmap());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }
}
