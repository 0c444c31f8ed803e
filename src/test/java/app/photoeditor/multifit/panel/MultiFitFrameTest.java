package app.photoeditor.multifit.panel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.FakeMediaStore;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.params.MultiFitParams;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameUtils;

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
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import app.photoeditor.R;
import app.res.ResourceIds;

/**
 * The multi-fit frame panel.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiFitFrameTest {
    private Application app;
    private Executor previousExecutor;
    private MultiFitActivity activity;
    private ViewGroup menu;

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        previousExecutor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        FakeMediaStore.install();
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
        File file = new File(app.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Photo photo = new Photo(1, file.getAbsolutePath(), 1, "cache", 0, "image/png", 40, 20);
        Intent intent = new Intent(app, MultiFitActivity.class)
                .putExtra(MultiFitParams.EXTRA_PARAMS, new MultiFitParams().setPhotos(List.of(photo)));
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 800);
    }

    private ViewGroup subPanel() {
        return menu.findViewById(R.id.shape_sub_container);
    }

    /** The first frame of assets/frame.json, as a finished download leaves it: the file and its folder. */
    @Test
    public void aDownloadedFramePickedFromTheGridStaysAfterDone() throws IOException {
        FrameBean.Frame first = FrameUtils.loadFrameBean(app).getFrames().get(0);
        String name = DownloadManager.getFileName(first.getFrame());
        try (FileOutputStream out = new FileOutputStream(new File(DownloadPaths.localDir, name))) {
            out.write(1);
        }
        new File(DownloadPaths.localDir, FileUtils.getCachePath(name, false)).mkdirs();
        activity.findViewById(ResourceIds.multifit_tool_frame).performClick();
        idle();
        ViewGroup frames = activity.findViewById(ResourceIds.altPanelContainer);
        assertEquals(View.VISIBLE, frames.getVisibility());
        layout(frames);
        idle();
        layout(frames);
        clickRow(frames.findViewById(ResourceIds.recyclerView), 1);
        assertNotNull(activity.multiFitView.getFrame());
        frames.findViewById(R.id.btn_frame_done).performClick();
        idle();
        assertEquals(View.GONE, frames.getVisibility());
        assertNotNull(activity.multiFitView.getFrame());
    }
}
