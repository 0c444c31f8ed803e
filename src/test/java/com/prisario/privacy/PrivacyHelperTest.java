/*
 * Checks the privacy consent dialog shown at start. Accepting is answered through the listener and
 * kept, so a later show answers at once without a dialog. Refusing is answered and not kept, so
 * the dialog appears again. Each test runs on a fresh Robolectric application and starts with
 * nothing accepted.
 */
package com.prisario.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyHelperTest {

    /**
     * Answers the listener receives, in order; one show can add at most one answer.
     */
    private final List<Integer> answers = new ArrayList<>();

    private PrivacyConfig startConfig() {
        // A fresh config for each show, set to show on start and to record every answer.
        return new PrivacyConfig().setShowOnStart(true).setListener(answers::add);
    }

    /**
     * Clicks the dialog button, then runs the main looper's pending work so the dismissal and the
     * listener call are done before the assertions.
     */
    private static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void acceptIsAnsweredAndRememberedForTheNextStart() {
        Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
        // The first show returns the dialog it opened.
        AlertDialog dialog = (AlertDialog) PrivacyHelper.show(activity, startConfig());
        assertTrue(dialog.isShowing());

        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(dialog.isShowing());
        assertEquals(List.of(PrivacyListener.ACCEPTED), answers);
        // Already accepted: the start-up consent is not shown again and answers at once.
        assertNull(PrivacyHelper.show(activity, startConfig()));
        assertEquals(List.of(PrivacyListener.ACCEPTED, PrivacyListener.ACCEPTED), answers);
    }

    @Test
    public void declineIsAnsweredAndAsksAgainNextTime() {
        Activity activity = Robolectric.setupActivity(AppCompatActivity.class);
        AlertDialog dialog = (AlertDialog) PrivacyHelper.show(activity, startConfig());

        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
        assertEquals(List.of(PrivacyListener.REFUSED), answers);
        // A refusal leaves the consent not accepted, so the next show opens the dialog again.
        assertFalse(PrivacyHelper.isAccepted(activity));
        AlertDialog again = (AlertDialog) PrivacyHelper.show(activity, startConfig());
        assertTrue(again.isShowing());
    }
}
