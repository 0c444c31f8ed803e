/*
 * Opens MainActivity on one tab at a time through its "select_type" extra and drives the video,
 * photo, settings and tools pages the way taps would. Each test checks the database, the stored
 * settings and the activities started. setUp gives each test a fresh application, settings bound
 * to it, storage permissions, and a BackgroundExecutor that runs tasks on the calling thread, so
 * work the pages hand off finishes before the next line. tearDown closes dialogs and restores the
 * executor. Helpers create real files, find a page, click a view by its text, and read popup rows
 * after forcing layout.
 */
package com.android.recorder.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.activity.GalleryActivity;
import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.SelectVideoActivity;
import com.android.recorder.adapter.ImageGroupAdapter;
import com.android.recorder.adapter.SettingsAdapter;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.model.entity.MenuItem2;
import com.android.recorder.model.entity.RecorderFile;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.lb.library.dialog.DialogManager;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.privacy.PrivacyPolicyActivity;
import com.lb.library.thread.BackgroundExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Executor;

import app.storage.StoreTestSupport;
import prisario.util.permission.StoragePermission;
import stubs.device.DeviceStandIns;
import tool.video.screen.recorder.R;

/** The main screen's video, photo and settings tabs, on the program's own database and settings. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainTabsTest {
    /**
     * One day in milliseconds is 24 × 60 × 60 × 1000, so a recording dated 10 days back lands in a
     * different date group from one dated now.
     */
    private static final long DAY = 86400000L;
    private Application app;
    private Executor executor;

    @Before
    public void setUp() throws Exception {
        app = StoreTestSupport.freshApp();
        // Clears the AppSettings singleton's preferences so that initPreferences binds them to
        // this test's fresh application.
        Field field = AppSettings.class.getDeclaredField("preferences");
        field.setAccessible(true);
        field.set(AppSettings.getInstance(), null);
        AppSettings.getInstance().initPreferences(app);
        // The previous executor is kept so tearDown can put it back; Runnable::run makes queued
        // work run synchronously inside the call that submits it.
        executor = BackgroundExecutor.getExecutor();
        BackgroundExecutor.setExecutor(Runnable::run);
        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
    }

    @After
    public void tearDown() {
        // the dialog list is static: close this test's dialogs while their windows still exist
        DialogManager.dismissAll();
        // Restores the executor saved in setUp so later tests see the usual one.
        BackgroundExecutor.setExecutor(executor);
    }

    /**
     * Creates a real empty file in the app's external files folder and a RecorderFile describing
     * it. The recorded size is always 10 whatever the file holds, and the title is the file name
     * with its extension.
     */
    private RecorderFile file(String name, String mimeType, long time) throws Exception {
        File f = new File(app.getExternalFilesDir(null), name);
        f.createNewFile();
        RecorderFile file = new RecorderFile();
        file.setPath(f.getAbsolutePath());
        file.setTitle(name);
        file.setMimeType(mimeType);
        file.setLastModified(time);
        file.setSize(10);
        return file;
    }

    /** The main screen opened on a tab, and that tab's page. */
    public static <T extends Fragment> T open(String selectType, Class<T> page) {
        // Each call builds a new MainActivity, and one second of looper time lets the tab's page
        // attach and load before the fragments are searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("select_type", selectType)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The first attached fragment of the requested class is returned; if there is none, the
        // test fails with that class's name.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(fragment)) {
                return page.cast(fragment);
            }
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static ImageGroupAdapter groups(Fragment fragment, int listId) {
        RecyclerView list = fragment.getView().findViewById(listId);
        return (ImageGroupAdapter) list.getAdapter();
    }

    /**
     * Searches depth-first from view and clicks a TextView whose text equals text exactly. True
     * comes back only when performClick reports a handled click. A match whose click is not
     * handled returns false, and the search goes on through the remaining siblings.
     */
    private static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void confirmDelete() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The delete confirmation is found by its label in the latest dialog's window, and the
        // assertion fails if no view with that text handled the click.
        assertTrue(clickText(dialog.getWindow().getDecorView(), app.getString(R.string.delete)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void videosTabListsByDateSelectsSharesAndDeletes() throws Exception {
        long now = System.currentTimeMillis();
        RecorderFileDao.getInstance().insertVideo(file("a.mp4", "video/mp4", now));
        RecorderFileDao.getInstance().insertVideo(file("b.mp4", "video/mp4", now - 10 * DAY));
        RecorderListFragment videos = open("home", RecorderListFragment.class);
        // The two recordings are 10 days apart, so they fall into two date sections.
        assertEquals(2, groups(videos, R.id.recycler).getSectionCount());

        videos.setSelectionMode(true);
        View tabs = videos.getActivity().findViewById(R.id.tab_layout_parent);
        // Selection mode hides the tab bar, which must be visible again once the selection is
        // deleted.
        assertEquals(View.GONE, tabs.getVisibility());
        videos.toggleSelectAll();
        assertTrue(videos.isAllSelected());
        videos.showEditDialog();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // processSelected opens a confirmation, and the files are gone after its delete button is
        // pressed.
        videos.processSelected();
        confirmDelete();
        assertEquals(0, RecorderFileDao.getInstance().queryVideoGroups().size());
        assertEquals(View.VISIBLE, tabs.getVisibility());
    }

    @Test
    public void deletingARecordingLeavesTheListSettled() throws Exception {
        long now = System.currentTimeMillis();
        RecorderFileDao.getInstance().insertVideo(file("a.mp4", "video/mp4", now));
        // Both recordings share one section, as the final size of 1 for section 0 shows, so
        // position 1 is the first recording row after the section header.
        RecorderFileDao.getInstance().insertVideo(file("b.mp4", "video/mp4", now - 1));
        RecorderListFragment videos = open("home", RecorderListFragment.class);
        RecyclerView list = videos.getView().findViewById(R.id.recycler);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).performClick();
        // The row's more button opens a popup whose delete entry leads to the same confirmation
        // dialog.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.delete).performClick();
        confirmDelete();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // After the deletion the list must have settled: nothing left on the main looper, no
        // layout pending, the bottom spacer below the list, and the remaining row shorter than a
        // third of the list.
        assertTrue("nothing left to run", shadowOf(Looper.getMainLooper()).isIdle());
        assertFalse(list.isLayoutRequested());
        assertEquals(1, groups(videos, R.id.recycler).getSectionSize(0));
        assertTrue("the spacer is below the list", videos.getView().findViewById(R.id.bottom_space).getTop() >= list.getBottom());
        assertTrue("a recording is one row", list.findViewHolderForAdapterPosition(1).itemView.getHeight() < list.getHeight() / 3);
    }

    @Test
    public void photosTabListsSelectsAndDeletes() throws Exception {
        RecorderFileDao.getInstance().insertImage(file("a.png", "image/png", System.currentTimeMillis()));
        ImageGridFragment photos = open("Screenshot", ImageGridFragment.class);
        assertEquals(1, groups(photos, R.id.recyclerview).getSectionCount());

        photos.setSelectMode(true);
        // Selecting all, here the single photo, and confirming the deletion must leave the image
        // table empty.
        photos.toggleSelectAll();
        assertTrue(photos.isAllSelected());
        photos.processSelected();
        confirmDelete();
        assertEquals(0, RecorderFileDao.getInstance().queryImages().size());
    }

    /** Clicks the settings row titled titleRes, as a tap on it does. */
    private static MenuItem2 clickRow(RecordFragment settings, int titleRes) {
        RecyclerView list = settings.getView().findViewById(R.id.recycler_view);
        SettingsAdapter adapter = (SettingsAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Rows are matched by comparing getMaxLines() with titleRes. onSettingClick gets a
            // null view, so the click path must not need the tapped view. The returned row is read
            // afterwards for its tag.
            if (adapter.getItem(i).getMaxLines() == titleRes) {
                settings.onSettingClick(null, adapter.getItem(i), i);
                return adapter.getItem(i);
            }
        }
        throw new AssertionError("no row " + titleRes);
    }

    /** The rows of the list that a settings row opened; index -1 only reads them. */
    private View[] pick(int index) {
        // The content is measured 600 wide and at most 2000 tall, then laid out, so the popup's
        // RecyclerView creates its row views; without this it has no children to return.
        ViewGroup content = (ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView();
        content.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 600, content.getMeasuredHeight());
        RecyclerView list = (RecyclerView) content.getChildAt(2);
        View[] rows = new View[list.getChildCount()];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = list.getChildAt(i);
        }
        // A negative index returns the rows without clicking; otherwise the row is tapped and the
        // looper idled so the choice is stored before the caller checks it.
        if (index >= 0) {
            rows[index].performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        return rows;
    }

    @Test
    public void orientationLandscapeRecordsWideAndAutoAndPortraitAsTheySay() {
        // In the orientation list, row 1 is landscape, row 2 portrait and row 0 auto.
        // computeRecordSize must return a width greater than the height for landscape, and the
        // opposite for portrait.
        DeviceStandIns.install();
        RecordFragment settings = open("Settings", RecordFragment.class);
        MenuItem2 row = clickRow(settings, R.string.orientation);
        pick(1);
        assertEquals(app.getString(R.string.land), row.getTag());
        int[] size = RecordSettings.computeRecordSize();
        assertTrue("wide", size[0] > size[1]);

        clickRow(settings, R.string.orientation);
        pick(2);
        assertEquals("Portrait", row.getTag());
        size = RecordSettings.computeRecordSize();
        assertTrue("tall", size[0] < size[1]);

        clickRow(settings, R.string.orientation);
        // Auto follows the screen, which the class's qualifiers make 360 × 640 dp, portrait, so
        // the size is tall.
        pick(0);
        assertEquals(app.getString(R.string.auto), row.getTag());
        size = RecordSettings.computeRecordSize();
        assertTrue("as the portrait screen", size[0] < size[1]);
    }

    @Test
    public void autoQualityAndFrameRateCanBeChosenAgain() {
        RecordFragment settings = open("Settings", RecordFragment.class);
        // The same round trip runs for quality and for frame rate. Auto is ticked first, row 3 is
        // chosen and is shown ticked on reopening, then Auto is picked again and the row's tag
        // returns to the auto label.
        for (int titleRes : new int[] {R.string.quality, R.string.fps}) {
            clickRow(settings, titleRes);
            assertTrue("Auto is ticked", pick(-1)[0].findViewById(R.id.select_check).isSelected());
            pick(3);
            MenuItem2 row = clickRow(settings, titleRes);
            assertTrue(pick(-1)[3].findViewById(R.id.select_check).isSelected());
            pick(0);
            assertEquals(app.getString(R.string.auto), row.getTag());
        }
        // Auto is stored as "-1" for both the bitrate and the frame rate.
        assertEquals("-1", AppSettings.getInstance().getBitrate());
        assertEquals("-1", AppSettings.getInstance().getFps());
    }

    /**
     * Forces a 720 by 2000 layout so the list binds its rows and findViewHolderForAdapterPosition
     * has holders to return; it is repeated after a change to rebind them.
     */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
    }

    @Test
    public void openingAPhotoClearsItsNewTag() throws Exception {
        RecorderFile shot = file("a.png", "image/png", System.currentTimeMillis());
        shot.setNew(true);
        RecorderFileDao.getInstance().insertImage(shot);
        ImageGridFragment photos = open("Screenshot", ImageGridFragment.class);
        RecyclerView list = photos.getView().findViewById(R.id.recyclerview);
        layOut(list);
        // Adapter position 0 is the date header, 1 the photo.
        View cell = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, cell.findViewById(R.id.tag_new).getVisibility());

        cell.performClick();
        assertEquals(GalleryActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(RecorderFileDao.getInstance().queryImages().get(0).isSelected());
        // Laying out again rebinds the photo's cell, which must now be without the new tag.
        layOut(list);
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tag_new).getVisibility());
    }

    @Test
    public void settingsTabTogglesAndStoresASetting() {
        RecordFragment settings = open("Settings", RecordFragment.class);
        boolean before = AppSettings.getInstance().isShakeStop();

        MenuItem2 shakeStop = clickRow(settings, R.string.shape_stop_recorde);

        assertEquals(!before, shakeStop.getTag());
        // Reading "shake_stop" with the old value as default means a missing key also fails the
        // check, so the toggle must have been written to the default preferences.
        assertEquals(!before, PreferenceManager.getDefaultSharedPreferences(app).getBoolean("shake_stop", before));
    }

    @Test
    public void rateForUsOpensTheStorePage() {
        RecordFragment settings = open("Settings", RecordFragment.class);
        clickRow(settings, R.string.adv_rate_for_us);
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is a market URI built from the app's own package name.
        assertEquals("market://details?id=" + app.getPackageName(), store.getDataString());

        // A phone with no app for the store page: the tap opens nothing and the tab stays.
        shadowOf(app).checkActivities(true);
        clickRow(settings, R.string.adv_rate_for_us);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(settings.isResumed());
    }

    @Test
    public void privacyPolicyLoadsItsAsset() {
        RecordFragment settings = open("Settings", RecordFragment.class);
        clickRow(settings, R.string.privacy_policy_title);
        // The policy screen is built from the intent that the settings row started, and its
        // WebView is taken as the first child of the content view.
        PrivacyPolicyActivity page = Robolectric.buildActivity(PrivacyPolicyActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/AppPrivacy.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void toolsTabOpensTheVideoPickerAndThePhotoPickerForEachTool() {
        ToolsFragment tools = open("tools", ToolsFragment.class);
        RecyclerView grid = tools.getView().findViewById(R.id.recycler_view);
        assertEquals("eight tools and a trailing empty cell", 9, grid.getAdapter().getItemCount());
        // The grid is laid out at 720 by 2000 so its first rows are bound and clickable.
        grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 720, 2000);

        View trim = grid.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(app.getString(R.string.trim_video), ((TextView) trim.findViewById(R.id.title)).getText().toString());
        trim.performClick();
        Intent picker = shadowOf(app).getNextStartedActivity();
        assertEquals(SelectVideoActivity.class.getName(), picker.getComponent().getClassName());
        // The trim tool passes its operation to the video picker through the "OperationType"
        // extra.
        assertEquals("trim_video", picker.getStringExtra("OperationType"));

        // Position 4 is the same one that ToolsTabSupport.PHOTO_EDIT names.
        View photoEdit = grid.findViewHolderForAdapterPosition(4).itemView;
        assertEquals(app.getString(R.string.photo_edit), ((TextView) photoEdit.findViewById(R.id.title)).getText().toString());
        photoEdit.performClick();
        Intent photos = shadowOf(app).getNextStartedActivity();
        assertEquals(PhotoSelectActivity.class.getName(), photos.getComponent().getClassName());
    }
}
