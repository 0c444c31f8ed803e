/*
 * Drives FloatButtonMenu through a real popup under Robolectric and checks what its listener
 * hears. A listener records each callback as a string, one item is marked as already chosen, and
 * the menu is shown over the activity's content view. The test then taps the first slot and checks
 * the callbacks: a selection first and a dismissal second, both carrying the "slot_1" value given
 * to the constructor, with the menu closed afterwards.
 */
package com.android.recorder.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import tool.video.screen.recorder.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FloatButtonMenuTest {

    @Test
    public void pickingASlotReportsTheItemAndClosesTheMenu() {
        AppCompatActivity activity = Robolectric.setupActivity(AppCompatActivity.class);
        List<String> events = new ArrayList<>();
        FloatButtonMenu menu = new FloatButtonMenu(activity, "slot_1");
        // Each callback appends one string, so the list's order is the order in which the menu
        // fired them; indexes 0 and 1 are checked below.
        menu.setListener(new FloatButtonMenu.MenuListener() {
            @Override
            public void onItemSelected(String filePath, String selectedItem, String item) {
                events.add(filePath + ":" + selectedItem + "->" + item);
            }

            @Override
            public void onMenuDismissed(String filePath) {
                events.add("dismissed " + filePath);
            }
        });
        String checked = FloatMenuPopup.ALL_ITEMS.get(0);
        menu.setSelection("home", Collections.singletonList(checked));
        menu.show(activity.findViewById(android.R.id.content));
        assertTrue(menu.isShowing());

        // The shown menu is reached as the application shadow's most recent PopupWindow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View firstSlot = popup.getContentView().findViewById(R.id.recording_menu_layout_1);
        firstSlot.performClick();
        // Runs anything the click posted to the main looper, so callbacks delivered after the
        // click are in the list before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // The item already checked is not offered, so the first slot holds the next one.
        assertEquals("slot_1:home->" + FloatMenuPopup.ALL_ITEMS.get(1), events.get(0));
        assertEquals("dismissed slot_1", events.get(1));
        assertFalse(menu.isShowing());
    }
}
