package com.android.recorder.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Looper;
import android.app.Notification;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.view.WindowManager;
import com.aigestudio.wheelpicker.WheelPicker;
import com.android.recorder.activity.SplashBeforeActivity;
import com.android.recorder.activity.WelcomeActivity;
import com.android.recorder.adapter.SettingsAdapter;
import com.android.recorder.fragment.MainTabsTest;
import com.android.recorder.fragment.RecordFragment;
import com.android.recorder.window.DurationPickerWindow;
import com.google.android.material.tabs.TabLayout;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import android.provider.MediaStore;

import com.android.recorder.activity.GalleryActivity;
import com.android.recorder.activity.GalleryActivityTest;
import com.android.recorder.activity.MainActivity;
import com.android.recorder.activity.NotificationEmptyActivity;
import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.activity.SystemRecordExplainActivity;
import com.android.recorder.adapter.ImageGroupAdapter;
import com.android.recorder.database.RecorderFileDao;
import com.android.recorder.dialog.ShareDialog;
import com.android.recorder.fragment.ImageGridFragment;
import com.android.recorder.fragment.RecorderListFragment;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.settings.RecordSettings;
import com.android.recorder.window.FloatWindowController;
import com.lb.library.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.res.ResourceIds;
import app.storage.StorageManager2;
import prisario.util.permission.StoragePermission;
import stubs.device.DeviceStandIns;
import tool.video.screen.recorder.R;
import stubs.device.ShadowFrameVirtualDisplay;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RecordFlowTest {
    /**
     * The Robolectric application, fetched again in every setUp after the singletons are cleared.
     */
    private Application app;
    /**
     * Controller of the single RecordService; it is built on the first delivered start and reused
     * for every later one, and notificationView reads its foreground notification, so a flow must
     * deliver a start before looking at the shade.
     */
    private ServiceController<RecordService> service;
    /**
     * Start id passed to startCommand; it is incremented before each use, so ids run 1, 2, 3
     * across a test, as the system numbers them.
     */
    private int startId;
    private int lastState;

    @Before
    public void setUp() throws Exception {
        // Each test gets fresh singletons. For AppContext and AppSettings the instance survives
        // and only its application or preferences field is nulled. FloatWindowController,
        // RecordManager and RecorderFileDao lose their static instance itself, which is why the
        // owner passed is null.
        clear(AppContext.getInstance(), AppContext.class, "application");
        clear(null, FloatWindowController.class, "instance");
        clear(null, RecordManager.class, "instance");
        clear(null, RecorderFileDao.class, "instance");
        clear(AppSettings.getInstance(), AppSettings.class, "preferences");
        // Re-binds the cleared singletons to this test's application before anything else in the
        // test reads them: context first, then preferences, then record settings.
        app = RuntimeEnvironment.getApplication();
        AppContext.getInstance().init(app);
        AppSettings.getInstance().initPreferences(app);
        RecordSettings.init();
        // Media and microphone permissions are granted up front so flows reach capture without a
        // prompt; the first-start test grants the storage permissions itself.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.RECORD_AUDIO);
        // Settings.canDrawOverlays reports true for the rest of the test.
        ShadowSettings.setCanDrawOverlays(true);
        DeviceStandIns.install();
        StorageManager2.getInstance().reload();
        ShadowStatFs.registerStats(StorageManager2.getInstance().getInternalRoot(), 1_000_000, 900_000, 900_000);
        // Has to be set again in every setUp because the RecordManager instance was cleared above.
        RecordManager.getInstance().setRecordSupported(true);
    }

    /**
     * Sets a declared field of type to null on owner, where owner is null for a static field;
     * getDeclaredField throws NoSuchFieldException for a missing or inherited field, which fails
     * setUp.
     */
    private static void clear(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /** Hands each service start that the app asked for to the one RecordService, as the system would. */
    private void deliverServiceStarts() {
        Intent intent;
        // Drains every queued startService intent. The first one creates the service with that
        // intent, and every intent, the first included, is then delivered through startCommand
        // with a fresh start id.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Only the first intent builds the service, so later starts reach the same instance
            // instead of a second one.
            if (service == null) {
                service = Robolectric.buildService(RecordService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
    }

    /** Runs the main looper in frame steps (the encoders work on their own threads) until done holds. */
    private boolean runUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        // The deadline uses wall-clock time because the encoders run on real threads. Each round
        // idles the main looper by one frame interval of virtual time, delivers any service starts
        // that appeared, then sleeps 5 ms so the worker threads can progress.
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowFrameVirtualDisplay.FRAME_INTERVAL_MS));
            deliverServiceStarts();
            Thread.sleep(5);
        }
        // Checked once more after the loop, so a condition met in the last round still counts. A
        // timeout returns false instead of failing, and callers passing () -> false use the method
        // as a fixed pause.
        return done.getAsBoolean();
    }

    /** The record button's path: the capture consent, granted, then the countdown. */
    private RecordManager startRecording() throws Exception {
        // The service is started and delivered before consent, so the flow has a RecordService
        // controller by the time the recording begins.
        RecordService.startRecordService();
        deliverServiceStarts();
        RecordManager manager = RecordManager.getInstance();
        // Request code 100 with type 0 is the recording request; takeScreenshot uses 101 with type
        // 1.
        grantConsent(100, 0);
        // The countdown runs on the main looper, which runUntil advances frame by frame, with 10 s
        // of wall time as the bound.
        assertTrue("recording starts after the countdown", runUntil(manager::isRecording, 10000));
        return manager;
    }

    private void grantConsent(int requestCode, int requestType) {
        answerConsent(requestCode, requestType, Activity.RESULT_OK);
    }

    private void answerConsent(int requestCode, int requestType, int resultCode) {
        // Types other than 0 use this hand-built intent, which carries only key_request_type.
        Intent next = new Intent(app, ScreenRecordActivity.class).putExtra("key_request_type", requestType);
        // For type 0 the intent is the one ScreenRecordActivity.startByType actually queues, so
        // its extras match what the app itself sends.
        if (requestType == 0) {
            ScreenRecordActivity.startByType(app, 0);
            next = shadowOf(app).getNextStartedActivity();
        }
        answerConsent(next, requestCode, resultCode);
    }

    /** ScreenRecordActivity, opened by next, asks for the capture consent (the device stand-ins give it). */
    private void answerConsent(Intent next, int requestCode, int resultCode) {
        // The consent intent's component is registered with the package manager so that it
        // resolves when the activity starts it for result.
        Intent consent = RecordManager.getInstance().getProjectionManager().createScreenCaptureIntent();
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = consent.getComponent().getPackageName();
        info.activityInfo.name = consent.getComponent().getClassName();
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(consent, info);
        // setup() takes the activity through create, start and resume, and along the way it asks
        // for the consent for result.
        Activity activity = Robolectric.buildActivity(ScreenRecordActivity.class, next).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        // The request code shows which flow the activity took for this request type.
        assertEquals(requestCode, request.requestCode);
        // Feeds back resultCode with an empty data intent; RESULT_CANCELED takes the refusal path.
        shadowOf(activity).receiveResult(request.intent, resultCode, new Intent());
    }

    /** The foreground notification as the shade shows it. */
    private View notificationView() {
        // The last notification passed to startForeground; its RemoteViews are inflated into a
        // throwaway FrameLayout to get real, clickable views.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        return notification.contentView.apply(app, new FrameLayout(app));
    }

    /** Taps a notification button: its PendingIntent opens NotificationEmptyActivity, which broadcasts the action. */
    private void tap(View notification, int id) throws Exception {
        // Fails if the button is hidden, so every tap also checks the notification's current mode.
        assertEquals(View.VISIBLE, notification.findViewById(id).getVisibility());
        notification.findViewById(id).performClick();
        // The click fires the button's PendingIntent, which Robolectric records as a started
        // activity.
        Intent trampoline = shadowOf(app).getNextStartedActivity();
        assertEquals(NotificationEmptyActivity.class.getName(), trampoline.getComponent().getClassName());
        // Running the trampoline activity is what sends the broadcast; the 200 ms pause gives the
        // receiver and the service time to act on it.
        Robolectric.buildActivity(NotificationEmptyActivity.class, trampoline).setup();
        runUntil(() -> false, 200);
    }

    @Test
    public void theNotificationPausesResumesAndStopsARecordingThatIsSaved() throws Exception {
        RecordManager manager = startRecording();
        // Read while recording, because the file is checked at this path after the stop.
        String path = manager.getOutputPath();
        View shade = notificationView();
        // While recording, the shade hides ll_recorde and shows ll_shot; the last assertion
        // expects ll_recorde visible again once the recording is saved.
        assertEquals(View.GONE, shade.findViewById(R.id.ll_recorde).getVisibility());
        assertEquals(View.VISIBLE, shade.findViewById(R.id.ll_shot).getVisibility());
        // 1.2 s of recording before the pause, since a stop under one second is refused.
        runUntil(() -> false, 1200);

        tap(shade, R.id.ll_pause);
        assertTrue(manager.isPaused());
        // Restarts the service with the controller's last intent between pause and resume; the
        // shade is then read again because each tap can change the notification.
        service.startCommand(0, ++startId);
        tap(notificationView(), R.id.ll_resume);
        assertTrue(manager.isRecording());
        // A short extra stretch of recording before the stop.
        runUntil(() -> false, 300);
        tap(notificationView(), R.id.ll_stop);
        // Stopping finishes on the encoder threads, so isIdle is polled.
        assertTrue("the engine finishes", runUntil(manager::isIdle, 10000));

        // A saved recording has bytes on disk, a row in RecorderFileDao and one MediaStore entry
        // matched by its display name.
        assertTrue(new File(path).length() > 0);
        assertNotNull("in the recordings database", RecorderFileDao.getInstance().findVideoByPath(path));
        try (Cursor cursor = app.getContentResolver().query(MediaStore.Files.getContentUri("external"), null,
                MediaStore.MediaColumns.DISPLAY_NAME + "=?", new String[] {new File(path).getName()}, null)) {
            assertEquals("in MediaStore", 1, cursor.getCount());
        }
        assertEquals(View.VISIBLE, notificationView().findViewById(R.id.ll_recorde).getVisibility());
    }

    @Test
    public void afterTheFirstStartTheSettingsTabsTimedRecordingRecordsAFile() throws Exception {
        // Storage permissions are granted before the splash screen, so the first-start path runs
        // without a prompt.
        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
        // The splash screen starts the welcome screen, which starts MainActivity; each activity is
        // built from the intent the one before it queued.
        Robolectric.buildActivity(SplashBeforeActivity.class).setup();
        Robolectric.buildActivity(WelcomeActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        // Any service start queued by the main screen is delivered now, so later service work has
        // a controller.
        deliverServiceStarts();
        ((TabLayout) main.findViewById(R.id.tab_layout)).getTabAt(3).select();
        // Tab index 3 holds the settings, and idling lets the fragment transaction commit so the
        // RecordFragment is among the attached fragments.
        shadowOf(Looper.getMainLooper()).idle();
        RecordFragment settings = null;
        // The last RecordFragment found is used.
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof RecordFragment) {
                settings = (RecordFragment) fragment;
            }
        }
        SettingsAdapter rows = (SettingsAdapter) ((RecyclerView) settings.getView().findViewById(R.id.recycler_view)).getAdapter();
        for (int i = 0; i < rows.getItemCount(); i++) {
            // The row whose getMaxLines equals the timed_recording string id is clicked with a
            // null view.
            if (rows.getItem(i).getMaxLines() == R.string.timed_recording) {
                settings.onSettingClick(null, rows.getItem(i), i);
            }
        }

        DurationPickerWindow picker = null;
        // The duration picker is added as a window view, so it is found among the views the shadow
        // WindowManager holds rather than inside an activity.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
            if (view instanceof DurationPickerWindow) {
                picker = (DurationPickerWindow) view;
            }
        }
        ((WheelPicker) picker.findViewById(R.id.second_time)).setValue(2);
        picker.findViewById(R.id.start).performClick();
        // The queued intent goes straight to answerConsent instead of a hand-built one.
        answerConsent(shadowOf(app).getNextStartedActivity(), 100, Activity.RESULT_OK);
        RecordManager manager = RecordManager.getInstance();
        assertTrue("recording starts after the countdown", runUntil(manager::isRecording, 10000));
        // No stop is sent, so reaching idle shows that the picked duration ended the recording.
        assertTrue("the set duration stops it", runUntil(manager::isIdle, 10000));
        assertTrue(new File(manager.getOutputPath()).length() > 0);
    }

    /** A tab's list, laid out, with the files it lists (its first date group). */
    private static RecyclerView list(Fragment tab, int id, int files) {
        // The list is measured and laid out at exactly 720×2000 so the RecyclerView binds view
        // holders for findViewHolderForAdapterPosition. Section 0 is the first date group, and its
        // size must equal files.
        RecyclerView list = tab.getView().findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        assertEquals(files, ((ImageGroupAdapter) list.getAdapter()).getSectionSize(0));
        return list;
    }

    /** The videos tab's item menu (the "more" button of the first recording) and the menu entry with that id. */
    private void itemMenu(RecorderListFragment videos, int entry) {
        // Adapter position 1 holds the first recording of the group; its more button opens a
        // PopupWindow.
        list(videos, R.id.recycler, 1).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.more).performClick();
        // The entry is clicked in the popup's content view, then the looper idles so the dialog or
        // action it posts takes effect.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(entry).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRecordingIsListedRenamedSharedAndDeletedWithItsFile() throws Exception {
        RecordManager manager = startRecording();
        runUntil(() -> false, 1200);
        // Stopped directly on the manager after more than a second, rather than through the
        // notification.
        manager.stopRecording();
        assertTrue(runUntil(manager::isIdle, 10000));

        RecorderListFragment videos = MainTabsTest.open("home", RecorderListFragment.class);
        itemMenu(videos, R.id.rename);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((TextView) rename.findViewById(R.id.rename_et)).setText("holiday");
        rename.findViewById(R.id.rename_rename).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        File renamed = new File(new File(manager.getOutputPath()).getParentFile(), "holiday.mp4");
        assertTrue(renamed.length() > 0);
        // The database row follows the file to its new path.
        assertNotNull(RecorderFileDao.getInstance().findVideoByPath(renamed.getPath()));

        itemMenu(videos, R.id.share);
        ((ShareDialog) ShadowDialog.getLatestDialog()).onItemClick("com.example.mail", "com.example.mail.Send");
        // The started activity wraps the real share intent in EXTRA_INTENT, and that inner intent
        // is the one checked.
        Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("video/*", send.getType());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));

        itemMenu(videos, R.id.delete);
        // Confirms the deletion with the delete button of the confirmation dialog.
        GalleryActivityTest.button(ShadowDialog.getLatestDialog(), app.getString(R.string.delete)).performClick();
        // Deletion finishes off the main thread, so the row's disappearance is polled; after that
        // the file must be gone from disk as well.
        assertTrue(runUntil(() -> RecorderFileDao.getInstance().findVideoByPath(renamed.getPath()) == null, 5000));
        assertFalse("the file goes", renamed.exists());
    }

    @Test
    public void aStopUnderOneSecondIsRefusedAndTheSetDurationStopsTheRecording() throws Exception {
        RecordManager manager = startRecording();
        // A stop right after the countdown is ignored, and 300 ms later the recording is still
        // running.
        manager.stopRecording();
        runUntil(() -> false, 300);
        assertTrue("too short to stop", manager.isRecording());

        // Setting the auto-stop on the running recording ends it by itself, and the file it leaves
        // is not empty.
        manager.setAutoStopSeconds(2);
        assertTrue(runUntil(manager::isIdle, 10000));
        assertTrue(new File(manager.getOutputPath()).length() > 0);
    }

    @Test
    public void shakingThePhoneStopsTheRecording() throws Exception {
        // Shake-to-stop is enabled and an accelerometer is registered before the recording starts.
        AppSettings.getInstance().setShakeStop(true);
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        RecordManager manager = startRecording();
        runUntil(() -> false, 1200);

        // Two readings are sent. The first is at rest, with gravity on z only. The second jumps by
        // 60 on x, and the recorder takes it as a shake and stops, as the idle check below shows.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {0, 0, 9.8f}).build());
        // Spaces the two events in real time.
        Thread.sleep(60);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] {60, 0, 9.8f}).build());
        assertTrue(runUntil(manager::isIdle, 10000));
        assertTrue(new File(manager.getOutputPath()).length() > 0);
    }

    @Test
    public void theScreenGoingOffStopsTheRecordingUnlessScreenOffRecordingIsOn() throws Exception {
        RecordManager manager = startRecording();
        runUntil(() -> false, 1200);
        // With screen-off recording on, a screen-off broadcast leaves the recording running.
        AppSettings.getInstance().setScreenOffRecorder(true);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        runUntil(() -> false, 300);
        assertTrue(manager.isRecording());

        // With the setting turned off, a second screen-off broadcast stops the recording and
        // leaves a restart pending.
        AppSettings.getInstance().setScreenOffRecorder(false);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        assertTrue(runUntil(manager::isIdle, 10000));
        assertTrue("the result is offered on unlock", manager.isRestartPending());
    }

    /** The screenshot button's path: the capture consent, granted, then the shot. */
    private File takeScreenshot() throws Exception {
        RecordService.startRecordService();
        deliverServiceStarts();
        // Request code 101 with type 1 is the screenshot request; the hand-built intent is used
        // because startByType is only called for type 0.
        grantConsent(101, 1);
        // The shot is saved off the main thread, and the first image row both marks it done and
        // gives its path.
        assertTrue(runUntil(() -> !RecorderFileDao.getInstance().queryImages().isEmpty(), 10000));
        return new File(RecorderFileDao.getInstance().queryImages().get(0).getPath());
    }

    @Test
    public void aScreenshotIsSavedAsAnImageAndListedInThePhotosTab() throws Exception {
        File shot = takeScreenshot();
        assertTrue(shot.length() > 0);
        // decodeFile returns a bitmap only when the bytes form a decodable image.
        assertNotNull(BitmapFactory.decodeFile(shot.getPath()));
        // The Screenshot tab lists the single shot at position 1 of its first group.
        View cell = list(MainTabsTest.open("Screenshot", ImageGridFragment.class), R.id.recyclerview, 1)
                .findViewHolderForAdapterPosition(1).itemView;
        // The photo fills the cell; a photo has no time mark, and nothing else shows text.
        View photo = cell.findViewById(R.id.item_image_view);
        // The photo's width equals the cell's inner width, which is the cell width minus its left
        // and right padding.
        assertEquals(cell.getWidth() - cell.getPaddingLeft() - cell.getPaddingRight(), photo.getWidth());
        assertTrue(photo.getHeight() > 0);
        assertEquals(View.GONE, cell.findViewById(R.id.item_image_mark_view).getVisibility());
        assertFalse(cell.findViewById(R.id.item_image_mark_time).isShown());
    }

    @Test
    public void anEditedScreenshotIsListedInThePhotosTab() throws Exception {
        takeScreenshot();
        // Registered before the editor opens, so StatFs on external storage reports all 100,000
        // blocks free.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        ImageGridFragment photos = MainTabsTest.open("Screenshot", ImageGridFragment.class);
        // Tapping the photo opens GalleryActivity, and its edit button opens PhotoEditorActivity;
        // each one is built from the intent the previous click queued.
        list(photos, R.id.recyclerview, 1).findViewHolderForAdapterPosition(1).itemView.performClick();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        gallery.findViewById(R.id.ll_edit).performClick();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The editor loads the screenshot asynchronously, so its bitmap is polled before saving.
        assertTrue("the screenshot loads", runUntil(() -> editor.getCurrentBitmap() != null, 10000));
        editor.findViewById(ResourceIds.editor_save).performClick();

        ImageGroupAdapter listed = (ImageGroupAdapter) ((RecyclerView) photos.getView().findViewById(R.id.recyclerview)).getAdapter();
        // The photos tab stays open throughout, so its first group must grow to two entries
        // without being reopened.
        assertTrue("the photos tab lists the edited copy", runUntil(() -> listed.getSectionSize(0) == 2, 10000));
    }

    @Test
    public void aRefusedCaptureOpensTheExplanationOnce() throws Exception {
        RecordService.startRecordService();
        deliverServiceStarts();
        // A canceled consent for a recording opens SystemRecordExplainActivity.
        answerConsent(100, 0, Activity.RESULT_CANCELED);
        Intent explain = shadowOf(app).getNextStartedActivity();
        assertEquals(SystemRecordExplainActivity.class.getName(), explain.getComponent().getClassName());
        SystemRecordExplainActivity screen = Robolectric.buildActivity(SystemRecordExplainActivity.class, explain).setup().get();
        // Idling shows the explanation's popup, and its OK button finishes the screen.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ok).performClick();
        assertTrue(screen.isFinishing());

        // A second refusal starts some other activity than the explanation, and the recorder stays
        // idle after both refusals.
        answerConsent(100, 0, Activity.RESULT_CANCELED);
        assertNotEquals("explained once", SystemRecordExplainActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(RecordManager.getInstance().isIdle());
    }

    @Test
    public void exitStopsTheService() throws Exception {
        RecordService.startRecordService();
        deliverServiceStarts();
        // The quit broadcast makes the service ask for its own stop: the next queued service start
        // carries ServiceStop set to true.
        app.sendBroadcast(new Intent(RecordService.quitAction));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stop = shadowOf(app).getNextStartedService();
        assertTrue(stop.getBooleanExtra("ServiceStop", false));
        // Empties the listener list kept on the shared AppContext instance, which setUp does not
        // reset between tests.
        Field listeners = AppContext.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(AppContext.getInstance())).clear();
    }
}
