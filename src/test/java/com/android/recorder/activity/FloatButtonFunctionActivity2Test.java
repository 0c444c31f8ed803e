/*
 * Checks that the idle-state menu picker, opened from the floating ball settings screen, refuses
 * to save three ticked functions and saves four in the order the list shows them. The test starts
 * the picker with the intent the settings screen sends for a result. It toggles rows through their
 * select buttons, then compares the list stored in AppSettings and the live list held by
 * FloatWindowController. resetMenus runs both before and after, so every test begins from the same
 * defaults.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.android.recorder.dialog.FloatMenuPopup;
import com.android.recorder.settings.AppSettings;
import com.android.recorder.window.FloatWindowController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
public class FloatButtonFunctionActivity2Test {

    /**
     * AppSettings keeps the first test's preferences for the whole run, and FloatWindowController
     * its lists: both start and end at the defaults.
     */
    @Before
    @After
    public void resetMenus() {
        AppSettings.getInstance().setNonRecordingMenuSelect(null);
        AppSettings.getInstance().setNonRecordingMenuAll(null);
        FloatWindowController.getInstance().getPrimaryToolNames().clear();
        // Refills the list in place with the no-brush defaults instead of replacing it, because
        // the test later reads this same object through getPrimaryToolNames.
        FloatWindowController.getInstance().getPrimaryToolNames().addAll(FloatMenuPopup.NO_BRUSH_ITEMS);
    }

    @Test
    public void idleMenuSavesOnlyFourTickedFunctionsInListOrder() {
        CustomFloatBallActivity2 ballSettings = Robolectric.setupActivity(CustomFloatBallActivity2.class);
        ballSettings.findViewById(R.id.non_recording_title).performClick();
        // Reuses the exact intent the settings screen started for a result, so the picker gets the
        // same extras it would in the app.
        Intent start = shadowOf(ballSettings).getNextStartedActivityForResult().intent;
        FloatButtonFunctionActivity2 activity = Robolectric.buildActivity(FloatButtonFunctionActivity2.class, start).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView rows = activity.findViewById(R.id.recycler_view);
        List<String> shown = ((FloatButtonFunctionActivity2.ItemAdapter) rows.getAdapter()).getItems();
        // Copied because the controller's list is a mutable object that the reset and the save can
        // change, and a held reference would let the baseline move with it.
        List<String> before = new ArrayList<>(FloatWindowController.getInstance().getPrimaryToolNames());

        // Unticking one of the four leaves three: nothing is saved.
        int ticked = shown.indexOf(before.get(0));
        select(rows, ticked);
        activity.findViewById(R.id.save).performClick();
        assertEquals("You can only select 4 items", ShadowToast.getTextOfLatestToast());
        assertEquals(before, AppSettings.getInstance().getNonRecordingMenuSelect());

        // Ticking a function that was not chosen makes four again, saved in the order shown.
        int added = 0;
        // Walks to the first shown function outside the baseline. This relies on the picker
        // listing more than the four chosen functions; otherwise get runs past the end.
        while (before.contains(shown.get(added))) {
            added++;
        }
        select(rows, added);
        activity.findViewById(R.id.save).performClick();
        List<String> expected = new ArrayList<>();
        for (String function : shown) {
            // Keeps shown order. With shown [A, B, C, D, E, F] and baseline [B, D, E, F], B gets
            // unticked and A is the first unchosen row, so the expected list is [A, D, E, F].
            if (function.equals(shown.get(added)) || (before.contains(function) && !function.equals(before.get(0)))) {
                expected.add(function);
            }
        }
        assertEquals(expected, AppSettings.getInstance().getNonRecordingMenuSelect());
        assertEquals(expected, FloatWindowController.getInstance().getPrimaryToolNames());
    }

    private static void select(RecyclerView rows, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so both
        // positions must be on screen after setup.
        View row = rows.findViewHolderForAdapterPosition(position).itemView;
        row.findViewById(R.id.select).performClick();
    }
}
