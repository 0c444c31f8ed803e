/*
 * Drives the launcher's start sequence through Robolectric activity controllers. Each next
 * screen's intent is read from the application's queue of started intents and built in turn, so
 * every step depends on what the step before it queued. Static state is shared across tests: the
 * settings singleton, the record and float-window singletons, the overlay flag in ShadowSettings
 * and the dialog manager's list, which setUp and tearDown reset around each test. Permission
 * answers are given by granting through the shadow first and then calling
 * onRequestPermissionsResult directly, so the activity's own check and the reported result agree.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;
import com.android.recorder.window.button.MenuButtonWindow;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.dialog.DialogManager;
import com.prisario.privacy.PrivacyHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadow.api.Shadow;

import java.lang.reflect.Field;
import java.time.Duration;

import app.storage.StoreTestSupport;
import prisario.util.permission.StoragePermission;
import tool.video.screen.recorder.R;

/** The program's start as the launcher runs it, and the main screen it ends on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class StartChainTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        // A fresh application per test; everything below is bound to it.
        app = StoreTestSupport.freshApp();
        // Clears the singleton's preferences field by reflection, so nothing read from an earlier
        // test's application stays on it before initPreferences runs with this one.
        reset(AppSettings.getInstance(), AppSettings.class, "preferences");
        AppSettings.getInstance().initPreferences(app);
        // A null owner clears a static field, so these singletons built against an earlier test's
        // application are not reused.
        reset(null, RecordManager.class, "instance");
        reset(null, FloatWindowController.class, "instance");
    }

    @After
    public void tearDown() {
        // the dialog list is static: close this test's dialogs while their windows still exist
        DialogManager.dismissAll();
        // ShadowSettings holds the overlay flag statically; resetting it keeps a grant from
        // leaking into the next test, where the first-start case needs it to be false.
        ShadowSettings.setCanDrawOverlays(false);
        // Hides the floating windows so no views stay attached to the shadow window manager after
        // the test.
        FloatWindowController.getInstance().setVisible(false);
        FloatWindowController.getInstance().hideAllOverlays();
    }

    /**
     * Sets a declared field, private or not, to null; owner is the instance for an instance field
     * and null for a static one, and a wrong name throws NoSuchFieldException.
     */
    private static void reset(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, null);
    }

    /**
     * Takes the next intent off the application's started-activity queue, which removes it, so
     * calls must follow the order the activities started in; an empty queue fails with the
     * expected class name.
     */
    private Intent nextStarted(Class<? extends Activity> expected) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("nothing started, expected " + expected.getSimpleName(), intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void firstStartGoesThroughTheGuidesToTheMainScreen() {
        // setup runs create, start, post-create, resume and visible, after which the splash has
        // queued the welcome screen.
        Robolectric.buildActivity(SplashBeforeActivity.class).setup();
        Intent welcome = nextStarted(WelcomeActivity.class);
        Robolectric.buildActivity(WelcomeActivity.class, welcome).setup();

        // Drawing over apps is not allowed yet: the overlay guide asks for it
        FloatViewGuideActivity guide = Robolectric.buildActivity(FloatViewGuideActivity.class,
                nextStarted(FloatViewGuideActivity.class)).setup().get();
        // Agreeing asks for the overlay permission with startActivityForResult; the request is
        // read back and its code checked before any result is delivered.
        guide.findViewById(R.id.agree).performClick();
        ShadowActivity.IntentForResult overlay = shadowOf(guide).getNextStartedActivityForResult();
        assertEquals(4001, overlay.requestCode);
        // The flag is set before the result arrives, so the guide's check on return sees drawing
        // over apps as allowed.
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(guide).receiveResult(overlay.intent, Activity.RESULT_OK, null);
        // One second of looper time lets delayed work posted by the guide run, which queues the
        // main guide.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));

        // Storage is not granted: the main guide takes the agreement and asks for it
        MainGuideActivity mainGuide = Robolectric.buildActivity(MainGuideActivity.class,
                nextStarted(MainGuideActivity.class)).setup().get();
        // Accepting the agreement stores the main-guide flag read on the next line.
        mainGuide.acceptAgreement();
        assertTrue(AppSettings.getInstance().isMainGuidShow());
        // Granting on the shadow before calling onRequestPermissionsResult keeps any later
        // permission check consistent with the reported grant.
        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
        mainGuide.onRequestPermissionsResult(3000, StoragePermission.STORAGE_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});

        MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        TabLayout tabs = main.findViewById(R.id.tab_layout);
        // Four tabs, and the stored app version is 173 after a first start; the second test seeds
        // this same value to reach the other path.
        assertEquals(4, tabs.getTabCount());
        assertEquals(173, AppSettings.getInstance().getAppVersion());

        // the main screen starts the recorder as the fast path does, and asks for the privacy consent
        assertEquals(RecordService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(WindowManager.class));
        // The floating ball is a MenuButtonWindow added through the window manager, so it is
        // looked for among the shadow's attached views.
        assertTrue("the floating ball", windows.getViews().stream().anyMatch(view -> view instanceof MenuButtonWindow));
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The latest dialog is taken as the consent dialog; after its positive button is clicked,
        // idling the looper runs the posted work before acceptance is read back.
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrivacyHelper.isAccepted(app));
    }

    @Test
    public void secondStartTakesTheFastPath() {
        // Seeds the version a completed first start stores and allows overlays, so the splash
        // takes the fast path.
        AppSettings.getInstance().setAppVersion(173);
        ShadowSettings.setCanDrawOverlays(true);
        FloatWindowController.getInstance().setVisible(true);

        ActivityController<SplashBeforeActivity> splash = Robolectric.buildActivity(SplashBeforeActivity.class).setup();

        // Null here means the splash started no activity at all, only the recorder service.
        assertNull(shadowOf(app).getNextStartedActivity());
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertFalse(FloatWindowController.getInstance().isVisible());
        assertTrue(splash.get().isFinishing());
    }

    @Test
    public void selectTypePicksTheTab() {
        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
        // select_type picks the pager page: "Settings" gives 3, "Screenshot" 1 and "home" 0.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
                new Intent(app, MainActivity.class).putExtra("select_type", "Settings")).setup();
        ViewPager pager = controller.get().findViewById(R.id.view_pager);
        assertEquals(3, pager.getCurrentItem());

        // newIntent delivers to the same running activity, so the pager found above is the one
        // that must move.
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("select_type", "Screenshot"));
        assertEquals(1, pager.getCurrentItem());
        controller.newIntent(new Intent(app, MainActivity.class).putExtra("select_type", "home"));
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void storagePermissionScreenAsksAgainAfterADenial() {
        // start queues the intent on the application; the setup that follows asks for storage,
        // which the shadow records as the last request.
        PermissionStorageActivity.start(app, "Screenshot");
        ActivityController<PermissionStorageActivity> controller = Robolectric.buildActivity(
                PermissionStorageActivity.class, nextStarted(PermissionStorageActivity.class)).setup();
        PermissionStorageActivity activity = controller.get();
        assertNotNull(shadowOf(activity).getLastRequestedPermission());

        // a plain denial: the system may still ask
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(StoragePermission.STORAGE_PERMISSIONS[0], true);
        activity.onRequestPermissionsResult(3000, StoragePermission.STORAGE_PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
        assertNotNull(ShadowDialog.getLatestDialog());
        assertFalse(activity.isFinishing());
        // the dialog's grant button asks again; the screen waits for that answer
        assertTrue(clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.permission_dialog_grant)));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.isFinishing());

        shadowOf(app).grantPermissions(StoragePermission.STORAGE_PERMISSIONS);
        // Only a granted answer finishes the screen.
        activity.onRequestPermissionsResult(3000, StoragePermission.STORAGE_PERMISSIONS, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.isFinishing());
    }

    @Test
    public void microphoneScreenFallsBackToNoAudioWhenDenied() {
        // The screen asks for RECORD_AUDIO as soon as it is set up.
        PermissionRecordeAudioActivity.start(app, "AudioSetting", 2);
        PermissionRecordeAudioActivity activity = Robolectric.buildActivity(PermissionRecordeAudioActivity.class,
                nextStarted(PermissionRecordeAudioActivity.class)).setup().get();
        assertEquals(android.Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(8000, new String[]{android.Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancelling the dialog after the denial finishes the screen and writes audio_source 0;
        // the -1 default tells an unwritten key apart from a written 0.
        assertTrue(clickText(dialog.getWindow().getDecorView(), app.getString(R.string.permission_dialog_cancel)));

        assertTrue(activity.isFinishing());
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("audio_source", -1));
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text equals the string,
     * using contentEquals so styled text matches too; returns what performClick returns, true when
     * a click listener ran, and false when no view matches.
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
}
