/*
 * Tests VideoTrimView on its own, laid out 400 px wide over a 0 to 3000 ms timeline and driven
 * with TrimActivityTest's drag and xOf helpers.
 */
package com.prisario.ffmpegtrimlib.view;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoTrimViewTest {

    @Test
    public void handlesCannotCrossAndSeekingStaysBetweenThem() {
        VideoTrimView view = new VideoTrimView(RuntimeEnvironment.getApplication());
        // No parent measures the view, so layout() fixes its width at 400 px, which xOf reads.
        view.layout(0, 0, 400, 60);
        view.setTime(0, 3000);

        TrimActivityTest.drag(view, view.getWidth() - 1, TrimActivityTest.xOf(view, 2000, 3000));
        // the left handle dragged past the right one stops on it
        TrimActivityTest.drag(view, 0, view.getWidth() - 1);
        assertEquals(2000, view.getMinRange());
        assertEquals(2000, view.getMaxRange());

        // a seek outside the kept range lands on its edge
        view.setTime(0, 3000);
        TrimActivityTest.drag(view, view.getWidth() - 1, TrimActivityTest.xOf(view, 1500, 3000));
        // Pressing at the 1.0 s spot starts a seek; dragging to width - 20 goes past the 1.5 s the
        // right handle was just moved to.
        TrimActivityTest.drag(view, TrimActivityTest.xOf(view, 1000, 3000), view.getWidth() - 20);
        assertEquals(1500, view.getCurProgress());
    }
}
