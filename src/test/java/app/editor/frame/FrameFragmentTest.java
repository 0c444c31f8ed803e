package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Executor;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FrameFragmentTest {
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;

    private static void png(File file) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        BackgroundExecutor.setExecutor(Runnable::run);
        AppContext.getInstance().init(app);
        localDir = DownloadPaths.localDir;
        File photo = new File(app.getCacheDir(), "photo.png");
        png(photo);
        // The first Classic frame of frame.json, downloaded and unzipped before.
        File dir = new File(app.getCacheDir(), "download");
        DownloadPaths.localDir = dir.getAbsolutePath() + "/";
        png(new File(dir, "frame_classic_1.png"));
        png(new File(dir, "frame_classic_1/frame_classic_1.png"));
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

        pick(1);
        assertEquals("frame_classic_1.png", view.getFrame().getFrame());
        pick(0);
        assertNull(view.getFrame());
        pick(1);

        activity.findViewById(ResourceIds.iv_apply).performClick();
        idle();
        assertNotSame(source, activity.getCurrentBitmap());
        assertEquals(source.getWidth(), activity.getCurrentBitmap().getWidth());
        assertSame(view.getFrame(), activity.getCurrentFrame());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));

        // A frame chosen again replaces the one on the photo; no frame takes it off.
        activity.setCurrentFrame(null);
        assertSame(source, activity.getCurrentBitmap());
    }
}
