/*
 * Robolectric test that opens the editor, switches to the mirror tool, picks a 2D and a 3D layout
 * and saves. Background work runs inline through a direct executor swapped in for each test and
 * restored after, and idle drains the main looper so posted UI work finishes before each check. A
 * mirror's pieces are read by drawing the view on a Canvas that only records whether each bitmap's
 * matrix flips it.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.AppConfig;
import com.prisario.photoeditor.view.mirror.MirrorView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.res.ResourceIds;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MirrorFragmentTest {
    /**
     * Captured when the test instance is made, before setUp swaps in the direct executor, so
     * tearDown can put it back.
     */
    private final Executor original = BackgroundExecutor.getExecutor();
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Runs every background task on the test thread at once; results posted to the main looper
        // still wait for idle.
        BackgroundExecutor.setExecutor(Runnable::run);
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

    /** The horizontal scale sign of each piece the view draws. */
    private List<Float> pieces(MirrorView view) {
        final List<Float> signs = new ArrayList<>();
        // Only the Bitmap-with-Matrix overload is overridden, so other drawing calls add nothing
        // to the list.
        view.draw(new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                float[] values = new float[9];
                matrix.getValues(values);
                // A product of the two scale signs below 0 means one axis is flipped: scale (-1,
                // 1) gives -1, (-1, -1) gives 1; a zero scale, as in a 90-degree turn, also counts
                // as -1.
                signs.add(Math.signum(values[Matrix.MSCALE_X]) * Math.signum(values[Matrix.MSCALE_Y]) > 0 ? 1f : -1f);
            }
        });
        return signs;
    }

    private void pick(int page, int position) {
        ViewPager pager = activity.findViewById(ResourceIds.mirrorPager);
        RecyclerView list = (RecyclerView) pager.getChildAt(page);
        // Works only for rows the RecyclerView has laid out; a row off screen has no view holder
        // here.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    @Test
    public void pickA2dAndA3dLayoutAndKeepIt() {
        activity.findViewById(ResourceIds.editor_tool_mirror).performClick();
        idle();
        MirrorView view = activity.findViewById(ResourceIds.mirrorView);
        // The first 2D layout is shown at once: the photo and its left-right turned copy.
        assertEquals(2, pieces(view).size());

        // The four-piece layout: as is, left-right, top-bottom, both.
        pick(0, 4);
        // Top-bottom alone flips one axis (-1), and both flips cancel out (1).
        assertEquals(java.util.Arrays.asList(1f, -1f, -1f, 1f), pieces(view));

        activity.findViewById(ResourceIds.mirrorTab3d).performClick();
        idle();
        pick(1, 1);
        assertEquals(2, pieces(view).size());

        // The export is the output width wide and keeps the view's aspect.
        int viewWidth = view.getWidth();
        int viewHeight = view.getHeight();
        // A non-square view makes the height check below meaningful: a 300 by 200 view with output
        // width 1080 must give a height of round(200 × 1080 / 300) = 720.
        assertNotEquals(viewWidth, viewHeight);
        activity.findViewById(ResourceIds.mirrorSave).performClick();
        idle();
        int size = AppConfig.getInstance().getOutputWidth();
        assertEquals(size, activity.getCurrentBitmap().getWidth());
        assertEquals(Math.round(viewHeight * size / (float) viewWidth), activity.getCurrentBitmap().getHeight());
        // Saving closes the mirror fragment, leaving the editor's container empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
    }
}
