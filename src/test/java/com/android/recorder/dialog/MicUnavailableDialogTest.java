/*
 * Shows MicUnavailableDialog on a Robolectric activity, taps the confirm button in the most
 * recently shown dialog, and checks that the dialog has closed.
 */
package com.android.recorder.dialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MicUnavailableDialogTest {

    @Test
    public void confirmClosesTheNotice() {
        Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
        MicUnavailableDialog dialog = new MicUnavailableDialog(activity);
        dialog.show();
        assertTrue(dialog.isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        // Idling the main looper lets a dismissal posted by the click finish before isShowing is
        // read.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
    }
}
