/*
 * Robolectric tests of the cutout screen, which the editor opens with type 1 on a 100x100 photo.
 * They cover brush and shape cuts, undo and redo, the save flag of each tab, the dialog on back,
 * the background panel, and backgrounds from the server. Touches go straight to a view's
 * onTouchEvent and background work runs on the calling thread. Each check reads the views' result
 * bitmaps or the activity's result intent. The executor, the download directory and the
 * CutoutHistory singleton are shared state, so they are reset or restored around each test.
 */
package app.editor.frame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lb.library.AppContext;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.ServerImage;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.view.cutout.CutoutHistory;
import com.prisario.photoeditor.view.cutout.CutoutShapeView;
import com.prisario.photoeditor.view.cutout.CutoutView;
import com.prisario.photoeditor.view.cutout.edit.CutoutEditView;
import com.prisario.photoeditor.view.cutout.pen.ErasePen;
import com.prisario.photoeditor.view.navigation.NavigationLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executor;

import app.dialog.download.NativeAdDialog;
import app.res.ResourceIds;
import stubs.resserver.ResourceServer;
import stubs.resserver.ResourceServerSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CutoutFragmentTest {
    private final Executor original = BackgroundExecutor.getExecutor();
    private String localDir;
    private PhotoEditorActivity activity;

    @Before
    public void setUp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        // Background tasks run at once on the calling thread, so idling the main looper is enough
        // to see their results.
        BackgroundExecutor.setExecutor(Runnable::run);
        localDir = DownloadPaths.localDir;
        // Registers free space for external storage, so checks for room before saving see some.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        // The history is a singleton; clearing it keeps earlier tests' strokes out of undo.
        CutoutHistory.getInstance().clear();
        // Type 1, as FreestyleUtils.startCutout opens it.
        activity = EditorTestSupport.openEditor(100, 100, new EditorParams().setType(1));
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

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same, and metaState is 0.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        // Sent to onTouchEvent directly, so parent interception and touch listeners are skipped.
        view.onTouchEvent(event);
        // Events from obtain come from a pool, so each is recycled after use.
        event.recycle();
    }

    private static void stroke(View view) {
        float w = view.getWidth();
        float h = view.getHeight();
        // Down at 30% across and down, two moves toward the lower right, and up back at the left,
        // so the stroke crosses the middle of the view.
        touch(view, MotionEvent.ACTION_DOWN, w * 0.3f, h * 0.3f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.5f, h * 0.4f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.7f, h * 0.7f);
        touch(view, MotionEvent.ACTION_UP, w * 0.3f, h * 0.7f);
    }

    /** The "CROP_PATH" the screen will give back, after checking it is RESULT_OK and the file exists. */
    private String savedPath() {
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        String path = shadowOf(activity).getResultIntent().getStringExtra("CROP_PATH");
        assertTrue(new File(path).isFile());
        assertEquals("CustomSticker", new File(path).getParentFile().getName());
        return path;
    }

    private CutoutView cutoutView() {
        return activity.findViewById(ResourceIds.cutoutView);
    }

    private CutoutShapeView shapeView() {
        return activity.findViewById(ResourceIds.cutoutShapeView);
    }

    private void selectShape(int position) {
        row(ResourceIds.cutoutShapeList, position).performClick();
        idle();
    }

    @Test
    public void brushCutIsSavedAndGivenBackAsCropPathWhenTheScreenCloses() {
        CutoutView view = cutoutView();
        Bitmap source = activity.getSourceBitmap();
        // Before any edit, the result is the source bitmap object itself.
        assertSame(source, view.getResultBitmap());

        float w = view.getWidth();
        touch(view, MotionEvent.ACTION_DOWN, w * 0.3f, view.getHeight() / 2f);
        touch(view, MotionEvent.ACTION_MOVE, w * 0.6f, view.getHeight() / 2f);
        // The brush stroke clears the photo where it goes.
        final Paint[] strokePaint = {null};
        // An anonymous Canvas records the paint of the last drawPath, the stroke still in
        // progress.
        view.draw(new Canvas() {
            @Override
            public void drawPath(Path path, Paint paint) {
                strokePaint[0] = paint;
            }
        });
        // The PorterDuff transfer mode on the stroke is what clears pixels instead of painting
        // over them.
        assertTrue(strokePaint[0].getXfermode() instanceof PorterDuffXfermode);
        touch(view, MotionEvent.ACTION_UP, w * 0.6f, view.getHeight() / 2f);
        // The cut result is made only once the gesture ends and the posted work has run.
        idle();
        Bitmap cut = view.getResultBitmap();
        assertNotSame(source, cut);
        assertEquals(source.getWidth(), cut.getWidth());

        click(ResourceIds.cutoutSave);
        String path = savedPath();
        // Save sets the result but leaves the screen open; close then ends it with the same path.
        assertFalse(activity.isFinishing());

        click(ResourceIds.cutoutClose);
        assertTrue(activity.isFinishing());
        assertEquals(path, shadowOf(activity).getResultIntent().getStringExtra("CROP_PATH"));
    }

    @Test
    public void shapeCutIsThePhotoInsideTheShapeSaved() {
        ((NavigationLayout) activity.findViewById(ResourceIds.cutoutNavigation)).getChildAt(1).performClick();
        idle();
        // Navigation child 1 is the shape tab, which shows the shape view and hides the brush
        // view.
        CutoutShapeView shapes = shapeView();
        assertEquals(View.VISIBLE, shapes.getVisibility());
        assertEquals(View.GONE, cutoutView().getVisibility());

        selectShape(2);
        // A new shape covers 0.6 of the photo's shorter side, in its middle.
        Bitmap cut = shapes.getResultBitmap();
        // 0.6 of the shorter side: 0.6 * 100 = 60 px each way.
        assertEquals(60, cut.getWidth());
        assertEquals(60, cut.getHeight());

        click(ResourceIds.cutoutSave);
        savedPath();
    }

    @Test
    public void undoOfAStrokeBringsThePhotoBack() {
        CutoutView view = cutoutView();
        View undo = activity.findViewById(ResourceIds.cutoutUndo);
        View redo = activity.findViewById(ResourceIds.cutoutRedo);
        assertFalse(undo.isEnabled());

        stroke(view);
        idle();
        assertTrue(undo.isEnabled());
        Bitmap cut = view.getResultBitmap();

        click(ResourceIds.cutoutUndo);
        assertSame(activity.getSourceBitmap(), view.getResultBitmap());
        assertFalse(undo.isEnabled());
        assertTrue(redo.isEnabled());
        // A disabled undo is also dimmed to alpha 0.4.
        assertEquals(0.4f, undo.getAlpha(), 0f);

        click(ResourceIds.cutoutRedo);
        // Redo gives a cut again, as wide as the one undone.
        assertNotSame(activity.getSourceBitmap(), view.getResultBitmap());
        assertEquals(cut.getWidth(), view.getResultBitmap().getWidth());
    }

    @Test
    public void saveWaitsForTheNextEditOfItsOwnTab() {
        View save = activity.findViewById(ResourceIds.cutoutSave);
        // Saving clears this tab's flag, which keeps save disabled until the next edit here.
        click(ResourceIds.cutoutSave);
        assertFalse(save.isEnabled());

        // The shape tab keeps its own flag: it has not been saved yet.
        NavigationLayout tabs = activity.findViewById(ResourceIds.cutoutNavigation);
        tabs.getChildAt(1).performClick();
        idle();
        // The shape tab has its own unsaved flag, so save is enabled on it.
        assertTrue(save.isEnabled());
        tabs.getChildAt(0).performClick();
        idle();
        assertFalse(save.isEnabled());

        stroke(cutoutView());
        idle();
        assertTrue(save.isEnabled());
    }

    @Test
    public void freeDrawnOutlineCutsToItsBoundsAndNothingDrawnKeepsThePhoto() {
        ((NavigationLayout) activity.findViewById(ResourceIds.cutoutNavigation)).getChildAt(1).performClick();
        idle();
        CutoutShapeView shapes = shapeView();
        // Shape 0 is free drawing; until a path is drawn, the result is the untouched photo.
        selectShape(0);
        assertEquals(CutoutShapeView.ACTION_DRAW, shapes.getAction());
        assertSame(activity.getSourceBitmap(), shapes.getResultBitmap());

        stroke(shapes);
        Bitmap cut = shapes.getResultBitmap();
        // The stroke spans 30% to 70% of the view, so the cut is smaller than the photo both ways
        // but not empty.
        assertTrue(cut.getWidth() < 100 && cut.getWidth() > 0);
        assertTrue(cut.getHeight() < 100 && cut.getHeight() > 0);

        // Moving a shape keeps its size; the cut follows it.
        selectShape(1);
        // Shape 1 starts centred at 60x60, as above; the drag runs from the centre to the right
        // edge.
        float w = shapes.getWidth();
        float h = shapes.getHeight();
        touch(shapes, MotionEvent.ACTION_DOWN, w / 2, h / 2);
        touch(shapes, MotionEvent.ACTION_MOVE, w, h / 2);
        touch(shapes, MotionEvent.ACTION_UP, w, h / 2);
        // The shape's centre stops at the photo's edge, so half of it is cut.
        assertEquals(30, shapes.getResultBitmap().getWidth());
        assertEquals(60, shapes.getResultBitmap().getHeight());
    }

    @Test
    public void eraserAndBackConfirm() {
        click(ResourceIds.cutoutEraser);
        // The eraser swaps the CutoutView's pen.
        assertTrue(cutoutView().getPen() instanceof ErasePen);

        // Back asks first; nothing saved leaves the screen without a result.
        activity.onBackPressed();
        idle();
        // The dialog is looked up in the child fragment manager of the first fragment, under its
        // class's simple name.
        NativeAdDialog dialog = (NativeAdDialog) activity.getSupportFragmentManager().getFragments().get(0)
                .getChildFragmentManager().findFragmentByTag(NativeAdDialog.class.getSimpleName());
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backgroundPutIntoTheEditorKeepsTheScreenOpenUntilItsSaveGivesTheStickerBack() {
        stroke(cutoutView());
        idle();
        // After a stroke, the background button opens a panel in panelContainer over the cut.
        click(ResourceIds.cutoutBackground);
        ViewGroup container = activity.findViewById(ResourceIds.panelContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        idle();

        click(ResourceIds.btnConfirm);
        // Confirm applies the panel: the current bitmap is no longer the source, the fragment is
        // gone, and the screen stays open.
        assertNotSame(activity.getSourceBitmap(), activity.getCurrentBitmap());
        assertNull(activity.getSupportFragmentManager().findFragmentById(ResourceIds.editor_fragment_container));
        assertFalse(activity.isFinishing());

        // Its save makes a custom sticker, given back as the brush's cut is.
        click(ResourceIds.editor_save);
        // editor_save gives the custom sticker path just as cutoutSave does, and this time the
        // screen closes.
        savedPath();
        assertTrue(activity.isFinishing());
    }

    private View row(int list, int position) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so callers
        // ask only for visible rows.
        return ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void serverBackgroundDownloadsThenBecomesTheBackgroundAndCategoriesFollowTheList() throws Exception {
        // The resource server stand-in; downloads go to the app's cache.
        ResourceServer server = ResourceServerSupport.setUp();
        // Downloads and unzipped files land under the app's cache; tearDown puts the directory
        // back.
        DownloadPaths.localDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "download").getAbsolutePath() + "/";
        click(ResourceIds.cutoutBackground);
        RecyclerView images = activity.findViewById(ResourceIds.imageList);
        LinearLayoutManager layout = (LinearLayoutManager) images.getLayoutManager();

        // Category 2 is group 1: the list jumps to its first image, past clear, album, group -1
        // (2 images), a divider, group 0 (2 images) and a divider.
        row(ResourceIds.categoryList, 2).performClick();
        idle();
        // Rows 0 clear, 1 album, 2 and 3 group -1, 4 divider, 5 and 6 group 0, 7 divider, so group
        // 1 starts at 8.
        assertEquals(8, layout.findFirstVisibleItemPosition());
        assertTrue(row(ResourceIds.categoryList, 2).findViewById(ResourceIds.categoryName).isSelected());

        // The first tap downloads and unzips it, the second makes it the background.
        CutoutEditView edit = activity.findViewById(ResourceIds.cutoutEditView);
        row(ResourceIds.imageList, 8).performClick();
        idle();
        // The first tap only downloads: there is no server image yet, and the zip has had one
        // request.
        assertNull(edit.getServerImage());
        assertEquals(1, server.getRequestCount("cutout/group2_1.zip"));
        row(ResourceIds.imageList, 8).performClick();
        idle();
        ServerImage image = edit.getServerImage();
        // The image keeps the zip's URL under DownloadPaths.baseUrl and the folder it was unzipped
        // to.
        assertEquals(DownloadPaths.baseUrl + "cutout/group2_1.zip", image.getDownloadPath());
        assertTrue(new File(image.getUnzipPath(), "picture").isFile());
        assertSame(image, edit.getBgObject());

        // Scrolling back to the start selects the default category.
        images.scrollToPosition(0);
        // Scrolling the image list back moves the category selection with it.
        idle();
        assertTrue(row(ResourceIds.categoryList, 0).findViewById(ResourceIds.categoryName).isSelected());
    }
}
