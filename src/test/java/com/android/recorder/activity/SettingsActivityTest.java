/*
 * Opens the settings screen and follows two of its rows into the screens they launch. clickRow
 * lays the whole list out at a very tall size so every row is a child, then clicks the first one
 * that contains a TextView with the wanted title. The show-touch test continues into the tip
 * screen, its brand steps list and the examples screen. openSettings keeps the controller so
 * tearDown can run the screen through its destroy callbacks.
 */
package com.android.recorder.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.privacy.PrivacyPolicyActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    private ActivityController<SettingsActivity> controller;

    /**
     * Its RecordFragment listens on the event bus until the screen is destroyed.
     */
    @After
    public void tearDown() {
        // Each test must call openSettings; otherwise controller is null here.
        controller.pause().stop().destroy();
    }

    private SettingsActivity openSettings() {
        controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        return controller.get();
    }

    @Test
    public void privacyRowOpensThePrivacyPage() {
        SettingsActivity settings = openSettings();
        clickRow(settings, settings.getString(R.string.privacy_policy_title));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
        // Setting up the privacy page shows that the intent the row started is enough to open it.
        Robolectric.buildActivity(PrivacyPolicyActivity.class, next).setup();
    }

    @Test
    public void showTouchRowOpensTheTipScreenWithBrandStepsAndExamples() {
        SettingsActivity settings = openSettings();
        clickRow(settings, settings.getString(R.string.show_touch_tip_title));
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ShowTouchTipActivity2.class.getName(), next.getComponent().getClassName());
        ShowTouchTipActivity2 tip = Robolectric.buildActivity(ShowTouchTipActivity2.class, next).setup().get();
        assertEquals("\"Settings\">\"About phone\">\"Build number\"",
                ((TextView) tip.findViewById(R.id.turn_on_developer_option_text)).getText().toString());

        // The brand list stays empty until help is tapped.
        RecyclerView brands = tip.findViewById(R.id.turn_on_developer_option_recycler);
        assertEquals(0, brands.getAdapter().getItemCount());
        tip.findViewById(R.id.turn_on_developer_option_help).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping help fills the list with 8 brand entries; the first is checked for its title and
        // path of menu steps.
        assertEquals(8, brands.getAdapter().getItemCount());
        View samsung = brands.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Samsung:", ((TextView) samsung.findViewById(R.id.title)).getText().toString());
        assertEquals("\"Settings\">\"About phone\">\"Software information\">\"Build number\"",
                ((TextView) samsung.findViewById(R.id.describe)).getText().toString());

        tip.findViewById(R.id.turn_on_developer_option_examples).performClick();
        Intent examples = shadowOf(tip).getNextStartedActivity();
        // The examples screen receives the intent the tip screen started and shows the same 8
        // entries.
        DeveloperExamplesActivity list = Robolectric.buildActivity(DeveloperExamplesActivity.class, examples).setup().get();
        assertEquals(8, ((RecyclerView) list.findViewById(R.id.turn_on_developer_option_recycler)).getAdapter().getItemCount());
    }

    /**
     * Lays every row of the settings list out at once and clicks the one showing the title.
     */
    private static void clickRow(SettingsActivity settings, String title) {
        RecyclerView list = settings.findViewById(R.id.recycler_view);
        // A height of 100000 is far beyond the settings rows, so the RecyclerView creates a child
        // for every one instead of only those that would fit a screen.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 100000);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (hasText(list.getChildAt(i), title)) {
                // The row itself is clicked, not the TextView that matched, which is why hasText
                // does not require a click listener.
                list.getChildAt(i).performClick();
                return;
            }
        }
        fail("no row " + title);
    }

    /**
     * Depth-first search for any TextView whose text equals the given string; a view that is
     * neither a TextView nor a ViewGroup yields false.
     */
    private static boolean hasText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
