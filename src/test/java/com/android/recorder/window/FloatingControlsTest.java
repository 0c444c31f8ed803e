/*
 * Drives the floating controls under Robolectric: the floating ball's menu, the tools broadcast
 * and the tools panel. Each step is checked through the windows held by the window manager and the
 * services and activities the app starts. Every test begins from WindowTestSupport.freshApp(true),
 * which rebuilds the controller, recorder and settings with overlay drawing allowed, and then
 * reloads storage over a large, mostly free filesystem. Windows are looked up by class again after
 * each click, because clicks add and remove them. The countdown's timed steps run only when the
 * test advances the looper through WindowTestSupport.idle.
 */
package com.android.recorder.window;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.storage.StorageManager2;

import com.android.recorder.activity.ScreenRecordActivity;
import com.android.recorder.capture.RecordManager;
import com.android.recorder.model.receiver.PermissionReceiver;
import com.android.recorder.service.RecordService;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.button.BrushButtonWindow;
import com.android.recorder.window.button.MenuButtonWindow;
import com.android.recorder.window.button.ScreenshotButtonWindow;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatingControlsTest {
    /**
     * Kept so the tests can read the services and activities started on the application's shadow.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = WindowTestSupport.freshApp(true);
        StorageManager2.getInstance().reload();
        // ShadowStatFs gives the internal root 1,000,000 blocks, with 900,000 free and 900,000
        // available, so a free-space check there finds most of the disk free.
        ShadowStatFs.registerStats(StorageManager2.getInstance().getInternalRoot(), 1_000_000, 900_000, 900_000);
    }

    /**
     * Linear search over the controller's current menu items for the one whose getIndex matches;
     * it returns null when none does.
     */
    private FloatMenuItemView menuItem(int index) {
        for (FloatMenuItemView item : FloatWindowController.getInstance().getWindowList()) {
            if (item.getIndex() == index) {
                return item;
            }
        }
        return null;
    }

    @Test
    public void theBallsMenuStartsARecordingAfterTheCountdown() {
        AppSettings.getInstance().setCountDown(0);
        // The screen-capture consent was given before, so no consent screen is needed.
        RecordManager.getInstance().setMicMuted(true);
        FloatWindowController.getInstance().showButtons();
        MenuButtonWindow ball = WindowTestSupport.window(MenuButtonWindow.class);
        assertNotNull("the floating ball shows", ball);

        // Clicking the ball opens its menu; item 0 is the start entry, which must be visible
        // before its root view is clicked.
        ball.performClick();
        FloatMenuItemView start = menuItem(0);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.findViewById(R.id.rl_root).performClick();

        // The countdown text starts at 3 and shows 2 after 1000 ms. With 2400 ms more, 3400 ms in
        // all, the countdown has ended and handed over to RecordService.
        CountdownWindow countdown = WindowTestSupport.window(CountdownWindow.class);
        TextView count = countdown.findViewById(R.id.count_text);
        assertTrue(FloatWindowController.getInstance().isCountdownRunning());
        assertEquals("3", count.getText().toString());
        WindowTestSupport.idle(1000);
        assertEquals("2", count.getText().toString());
        WindowTestSupport.idle(2400);
        assertFalse(FloatWindowController.getInstance().isCountdownRunning());
        // getNextStartedService pops the oldest started service intent, so this is the first
        // service the start produced; its ServiceOperation extra carries the operation name.
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(RecordService.class.getName(), service.getComponent().getClassName());
        assertEquals("ScreenRecord", service.getStringExtra("ServiceOperation"));
    }

    @Test
    public void withoutConsentTheStartOpensTheCaptureScreen() {
        // Unlike the test above, nothing is set before the start click, and the click opens
        // ScreenRecordActivity with request type 0 instead of starting a countdown.
        FloatWindowController.getInstance().showButtons();
        WindowTestSupport.window(MenuButtonWindow.class).performClick();
        menuItem(0).findViewById(R.id.rl_root).performClick();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(ScreenRecordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("key_request_type", -1));
    }

    @Test
    public void theToolsBroadcastOpensThePanelOrAsksForTheOverlayPermission() throws Exception {
        Intent tools = new Intent(PermissionReceiver.toolsAction);
        // The receiver's onReceive is called directly rather than through a broadcast, so its
        // window is present as soon as the call returns.
        new PermissionReceiver().onReceive(app, tools);
        assertNotNull(WindowTestSupport.window(ToolDialogView.class));

        // Resets with overlay drawing denied; freshApp returns the same RuntimeEnvironment
        // application, so the app field still applies.
        WindowTestSupport.freshApp(false);
        // A resumed activity gives the receiver a foreground activity; the permission request is
        // then found among that activity's started intents, not the application's.
        Activity front = Robolectric.buildActivity(Activity.class).setup().get();
        // Counted before the broadcast, so an unchanged count proves the denied case adds no
        // window.
        int shown = WindowTestSupport.windows().size();
        new PermissionReceiver().onReceive(app, tools);
        assertEquals("no new window", shown, WindowTestSupport.windows().size());
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(front).getNextStartedActivity().getAction());
    }

    @Test
    public void theToolsPanelTogglesTheScreenshotButtonAndTheBrush() {
        FloatWindowController.getInstance().showRecordWindow();
        ToolDialogView panel = WindowTestSupport.window(ToolDialogView.class);
        // The starting value is read first so the test holds for any stored default; one click
        // must flip both the setting and whether the screenshot button window exists.
        boolean screenshotShown = AppSettings.getInstance().isScreenShotShow();
        panel.findViewById(R.id.screenshot_layout).performClick();
        assertEquals(!screenshotShown, AppSettings.getInstance().isScreenShotShow());
        assertEquals(!screenshotShown, WindowTestSupport.window(ScreenshotButtonWindow.class) != null);

        FloatWindowController.getInstance().showRecordWindow();
        panel = WindowTestSupport.window(ToolDialogView.class);
        boolean brush = AppSettings.getInstance().isBrushEnabled();
        panel.findViewById(R.id.brush_layout).performClick();
        assertEquals(!brush, AppSettings.getInstance().isBrushEnabled());
        assertEquals(!brush, WindowTestSupport.window(BrushButtonWindow.class) != null);
        // A second click on the same panel flips the brush back, showing that the button window is
        // removed as well as added.
        panel.findViewById(R.id.brush_layout).performClick();
        assertEquals(brush, WindowTestSupport.window(BrushButtonWindow.class) != null);
    }

    @Test
    public void theToolsPanelOpensOrientationRegionAndTimedRecording() {
        FloatWindowController.getInstance().showRecordWindow();
        // The orientation entry must close the panel and open the orientation dialog in its place.
        WindowTestSupport.window(ToolDialogView.class).findViewById(R.id.orientation_layout).performClick();
        assertNull("the panel closes", WindowTestSupport.window(ToolDialogView.class));
        assertNotNull(WindowTestSupport.window(OrientationDialogView.class));

        FloatWindowController.getInstance().showRecordWindow();
        WindowTestSupport.window(ToolDialogView.class).findViewById(R.id.timed_record_layout).performClick();
        assertNotNull(WindowTestSupport.window(DurationPickerWindow.class));

        FloatWindowController.getInstance().showRecordWindow();
        // Counted while the panel shows: an unchanged count after the click means one window left
        // and one came, and the newest, last in the list, must hold the region view.
        int before = WindowTestSupport.windows().size();
        WindowTestSupport.window(ToolDialogView.class).findViewById(R.id.region_record_layout).performClick();
        // The panel goes and the region window comes.
        assertEquals(before, WindowTestSupport.windows().size());
        assertNotNull(WindowTestSupport.windows().get(before - 1).findViewById(R.id.region_view));
    }

    @Test
    public void settingsAreRefusedWhileACountdownRuns() {
        // startCountdown marks a countdown as running without going through the menu; while it
        // runs, the orientation entry must do nothing and the panel must stay.
        FloatWindowController.getInstance().startCountdown();
        FloatWindowController.getInstance().showRecordWindow();
        WindowTestSupport.window(ToolDialogView.class).findViewById(R.id.orientation_layout).performClick();
        assertNull(WindowTestSupport.window(OrientationDialogView.class));
        assertNotNull(WindowTestSupport.window(ToolDialogView.class));
    }
}
