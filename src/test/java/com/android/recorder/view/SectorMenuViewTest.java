/*
 * Robolectric test that adds three 20 by 20 children to a SectorMenuView, measures and lays it
 * out, then checks where each child's centre lands relative to the menu's horizontal centre and
 * that every child is fully opaque.
 */
package com.android.recorder.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SectorMenuViewTest {

    @Test
    public void childrenAreSpreadOverTheUpperHalfCircleAndShown() {
        Application app = RuntimeEnvironment.getApplication();
        SectorMenuView menu = new SectorMenuView(app, null);
        View[] items = new View[3];
        for (int i = 0; i < items.length; i++) {
            items[i] = new View(app);
            menu.addView(items[i], 20, 20);
        }
        // A measure spec of 0 is UNSPECIFIED, so the menu chooses its own size.
        menu.measure(0, 0);
        menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());

        int centerX = menu.getMeasuredWidth() / 2;
        // Left of the centre, above it, right of it; each fully opaque.
        assertTrue(items[0].getLeft() + 10 < centerX);
        // The middle child's centre may differ from the centre by 1 px for rounding.
        assertEquals(centerX, items[1].getLeft() + 10, 1);
        // Its centre must be more than a quarter of the menu's width above the bottom edge.
        assertTrue(items[1].getTop() + 10 < menu.getMeasuredHeight() - centerX / 2);
        assertTrue(items[2].getLeft() + 10 > centerX);
        for (View item : items) {
            assertEquals(1f, item.getAlpha(), 0.001f);
        }
    }
}
