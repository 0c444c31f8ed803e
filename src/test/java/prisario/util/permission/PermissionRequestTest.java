/*
 * Drives the permission dialog built by PermissionRequestBuilder on a plain activity and checks
 * what each button leads to. Robolectric shadows control what shouldShowRequestPermissionRationale
 * returns and record the permission requests, started activities and request codes. The rationale
 * flag picks the dialog's path: with it, the grant button asks the system for the camera again;
 * without it, the deny button opens the app's settings screen. The last test covers the overlay
 * permission, which goes through its own system screen.
 */
package prisario.util.permission;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.storage.StoreTestSupport;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PermissionRequestTest {
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StoreTestSupport.freshApp();
        // A plain Activity taken through create, start and resume, so it can show dialogs and
        // start activities.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Depth-first search for the first TextView, in child order, whose text equals the given text;
     * returns null when none matches. Dialog buttons are found by their label this way, not by id.
     */
    private static TextView findText(View view, CharSequence text) {
        if (view instanceof TextView && text.toString().equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The one-element array lets the negative listener lambda record a cancel while the test keeps
     * the array. The request is built for "camera" and launched with a colour resource, and the
     * dialog it shows is fetched through ShadowDialog.
     */
    private Dialog showCameraDialog(boolean[] cancelled) {
        PermissionRequestBuilder.of(activity)
                .setTitle(tool.video.screen.recorder.R.string.permission_dialog_title)
                .setMessage(tool.video.screen.recorder.R.string.app_name)
                .setNegativeListener((d, w) -> cancelled[0] = true)
                .build("camera").launchRequest(android.R.color.black);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void afterADenialTheDialogAsksForTheCameraAgain() {
        // At start the camera permission is not granted.
        assertFalse(CameraPermission.hasPermission(activity));
        // denied once: the system may still ask, so the dialog offers "Allow"
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        Dialog dialog = showCameraDialog(new boolean[1]);
        assertTrue(dialog.isShowing());
        // Clicks the grant label.
        findText(dialog.getWindow().getDecorView(), activity.getString(app.media.util.StringResources.grantRes)).performClick();

        assertFalse(dialog.isShowing());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The grant button closes the dialog and requests the camera alone, with request code
        // 7000.
        assertEquals(7000, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
        // Robolectric records the permission request as a started activity with the system's
        // request-permissions action.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void permanentDenialLeadsToTheAppSettings() {
        // With no rationale, the dialog takes the deny path and shows the builder's message.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        Dialog dialog = showCameraDialog(new boolean[1]);
        View root = dialog.getWindow().getDecorView();
        // the deny text (the builder's message) is shown
        assertTrue(findText(root, activity.getString(tool.video.screen.recorder.R.string.app_name)) != null);
        // The deny button opens this app's details settings for a result, with request code 7001
        // and a package: URI of the app.
        findText(root, activity.getString(app.media.util.StringResources.denyRes)).performClick();

        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.intent.getData().toString());
        assertEquals(7001, settings.requestCode);
    }

    @Test
    public void cancellingTheDialogReachesTheCallerAndRequestsNothing() {
        boolean[] cancelled = new boolean[1];
        Dialog dialog = showCameraDialog(cancelled);
        // Clicks the negative label, which calls the caller's negative listener.
        findText(dialog.getWindow().getDecorView(), activity.getString(app.media.util.StringResources.negativeRes)).performClick();

        assertTrue(cancelled[0]);
        // Cancelling neither requests a permission nor starts an activity.
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void overlayIsAskedThroughTheSystemScreen() {
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(OverlayPermission.canDrawOverlays(activity));
        // Drawing over other apps is requested through the system overlay screen, started for a
        // result for this package with request code 4001.
        OverlayPermission.requestOverlay(activity);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), request.intent.getData().toString());
        assertEquals(4001, request.requestCode);

        // canDrawOverlays reports the current setting on each call, so it turns true once the
        // setting changes.
        ShadowSettings.setCanDrawOverlays(true);
        assertTrue(OverlayPermission.canDrawOverlays(activity));
    }
}
