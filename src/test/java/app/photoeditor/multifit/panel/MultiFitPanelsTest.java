/*
 * Opens MultiFitActivity on photos registered through the stub media provider and drives its
 * filter, adjustment and photo panels by clicks. Background work runs inline by default; tests
 * that reach a render call queueBackgroundWork first, so the render is only counted in queued,
 * never run, and isProcessing stays true. Rows are laid out at a fixed size before they are
 * clicked, and each step that posts work is followed by idle.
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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lb.library.thread.BackgroundExecutor;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.MediaManager;
import com.prisario.photoeditor.manager.album.PhotoFinder;
import com.prisario.photoeditor.manager.params.MultiFitParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.photo.editor.model.filter.base.Filter;
import app.photoeditor.R;
import app.res.ResourceIds;
import app.res.StringIds;
import stubs.device.PhoneMediaProvider;

/**
 * The multi-fit screen's bottom panels, opened from its tool row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MultiFitPanelsTest {
    private Application app;
    private Executor previousExecutor;
    /**
     * Collects the tasks handed to BackgroundExecutor after queueBackgroundWork; none of them is
     * ever run.
     */
    private final List<Runnable> queued = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        previousExecutor = BackgroundExecutor.getExecutor();
        // Runs background work on the calling thread, so loading the screen finishes within the
        // test's own steps.
        BackgroundExecutor.setExecutor(Runnable::run);
        MediaManager.init(app, new File(app.getCacheDir(), "out").getAbsolutePath(), null);
    }

    @After
    public void tearDown() {
        BackgroundExecutor.setExecutor(previousExecutor);
    }

    private Photo photo(String name, int size) throws IOException {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhoneMediaProvider.addPhoto(app, file.getAbsolutePath(), 1, "cache", size);
        // Returns the Photo as the media list holds it, found by path, so the test compares
        // against the same entries the activity works with.
        return PhotoFinder.findByPath(MediaManager.getInstance().getAllPhotos(), file.getAbsolutePath());
    }

    private MultiFitActivity open(List<Photo> photos) {
        Intent intent = new Intent(app, MultiFitActivity.class)
                .putExtra(MultiFitParams.EXTRA_PARAMS, new MultiFitParams().setPhotos(photos));
        // setup runs create, start and resume; idle then runs what startup posted.
        MultiFitActivity activity = Robolectric.buildActivity(MultiFitActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void idle() {
        // Moves the main looper clock forward one second, running whatever falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Lays the list out at a size, so its rows exist, and clicks the row at position. */
    private static void clickRow(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 600);
        // Returns null, and so throws, for rows that were never laid out; the fixed 1080×600
        // layout is what creates them.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** From here background work waits in queued (GPUImage never renders under Robolectric). */
    private void queueBackgroundWork() {
        BackgroundExecutor.setExecutor(queued::add);
    }

    @Test
    public void aFilterPickedFromAGroupIsHandedToTheScreenAndRenderedOverThePhotos() throws IOException {
        MultiFitActivity activity = open(List.of(photo("a.png", 40)));
        activity.findViewById(ResourceIds.multifit_tool_filter).performClick();
        idle();
        ViewGroup container = activity.findViewById(ResourceIds.bottomPanelContainer);
        assertEquals(View.VISIBLE, container.getVisibility());
        // Opening a panel makes the tool row INVISIBLE, which keeps its space, not GONE.
        assertEquals(View.INVISIBLE, activity.findViewById(ResourceIds.multifit_tool_bar).getVisibility());

        // Group 1 opens its row of filters; the first one is applied to every photo.
        clickRow(container.findViewById(R.id.bottom_recycler_view), 1);
        RecyclerView items = container.findViewById(R.id.tool_second_recycler_view);
        assertEquals(View.VISIBLE, container.findViewById(R.id.tool_second_panel).getVisibility());
        // Queued only from here, so opening the group ran inline while the filter's render below
        // waits.
        queueBackgroundWork();
        clickRow(items, 0);
        Filter filter = activity.getFilter();
        assertNotNull(filter);
        assertEquals(1, activity.getFilterGroup());
        // A filter picked from a group starts at full intensity, 100.
        assertEquals(100, filter.getIntensity());
        assertTrue(activity.isProcessing());
        // Exactly one task was queued, and since it never runs, the progress view stays visible.
        assertEquals(1, queued.size());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.text_panel_progress).getVisibility());

        // Group 0, the original, puts the default filter back.
        container.findViewById(R.id.tool_second_complete).performClick();
        clickRow(container.findViewById(R.id.bottom_recycler_view), 0);
        // Group 0 swaps in a different filter object and resets the group to 0.
        assertFalse(filter.equals(activity.getFilter()));
        assertEquals(0, activity.getFilterGroup());
    }

    @Test
    public void adjustmentsAreAppliedAsOneSetAndRendered() throws IOException {
        MultiFitActivity activity = open(List.of(photo("a.png", 40)));
        activity.findViewById(ResourceIds.multifit_tool_filter).performClick();
        idle();
        ViewGroup container = activity.findViewById(ResourceIds.bottomPanelContainer);
        TabLayout tabs = container.findViewById(ResourceIds.tab_layout);
        tabs.getTabAt(1).select();
        idle();
        LinearLayout seekRow = activity.findViewById(ResourceIds.filterSeekLayout);
        assertEquals(View.VISIBLE, seekRow.getVisibility());

        // Row 2 of the adjustment list is picked before the seek row's first child is clicked,
        // which queues one render.
        clickRow(container.findViewById(ResourceIds.filterRecyclerView), 2);
        queueBackgroundWork();
        seekRow.getChildAt(0).performClick();
        assertTrue(activity.isProcessing());
        assertEquals(1, queued.size());

        // Closing the panel takes the seek row with it.
        activity.onBackPressed();
        idle();
        // Back closes the panel together with its seek row and shows the tool row again; the
        // activity itself stays open.
        assertEquals(View.GONE, seekRow.getVisibility());
        assertEquals(View.GONE, container.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(ResourceIds.multifit_tool_bar).getVisibility());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void thePhotoPickerAddsAndRemovesPhotosKeepingOneToNine() throws IOException {
        Photo first = photo("a.png", 40);
        Photo second = photo("b.png", 30);
        MultiFitActivity activity = open(new ArrayList<>(List.of(first)));
        activity.findViewById(ResourceIds.multifit_tool_photos).performClick();
        idle();
        RecyclerView grid = activity.findViewById(ResourceIds.photoRecyclerView);

        // Row 0 is the camera; the photos follow newest first.
        clickRow(grid, 2);
        // One click on row 2 adds a photo: there are two photos, and the new one is selected at
        // index 1.
        assertEquals(2, activity.getPhotos().size());
        assertEquals(second, activity.getSelectedPhotos().get(1));
        assertEquals(1, activity.getSelectedIndex());

        // Removing through the action icon leaves only the first photo; removing that last one is
        // refused with the keep-one toast.
        clickAction(grid, 2);
        assertEquals(List.of(first), activity.getSelectedPhotos());
        clickAction(grid, 1);
        assertEquals(List.of(first), activity.getSelectedPhotos());
        assertEquals(app.getString(StringIds.keepOnePhoto), ShadowToast.getTextOfLatestToast());

        // Eight more picks take the count from one to nine.
        for (int i = 0; i < 8; i++) {
            clickRow(grid, 2);
        }
        assertEquals(9, activity.getPhotos().size());
        // A tenth pick is refused: the count stays at 9, and the toast shows the limit formatted
        // with 9.
        clickRow(grid, 2);
        assertEquals(9, activity.getPhotos().size());
        assertEquals(String.format(app.getString(StringIds.maxPhotosFormat), 9), ShadowToast.getTextOfLatestToast());
    }

    /** Clicks the remove icon on a photo of the grid. */
    private static void clickAction(RecyclerView grid, int position) {
        // The icon id comes from tool.video.screen.recorder.R, a different R class from the one
        // imported above; like clickRow, this fails if the row was never laid out.
        row(grid, position).findViewById(tool.video.screen.recorder.R.id.photo_grid_item_action).performClick();
    }
}
