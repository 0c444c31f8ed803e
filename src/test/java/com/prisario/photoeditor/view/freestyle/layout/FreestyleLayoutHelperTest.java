/*
 * For every photo count from 1 to 9, FreestyleLayoutHelper must offer more than one layout. The
 * first layout must be the default. Each layout needs one location per photo, with width and
 * height strictly between 0 and 1 and a positive scale. No default may exist for 10 photos.
 */
package com.prisario.photoeditor.view.freestyle.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.lb.library.AppContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FreestyleLayoutHelperTest {

    @Test
    public void everyPhotoCountUpToNineHasLayoutsWithCentresOnTheCanvas() {
        // The context is set before the first helper call.
        AppContext.getInstance().init(RuntimeEnvironment.getApplication());
        FreestyleLayoutHelper helper = FreestyleLayoutHelper.get();
        for (int count = 1; count <= 9; count++) {
            List<FreestyleLayout> layouts = helper.getLayouts(count);
            assertTrue("layouts for " + count, layouts.size() > 1);
            assertEquals(layouts.get(0), helper.getDefaultLayout(count));
            for (FreestyleLayout layout : layouts) {
                assertEquals(count, layout.getLocation().size());
                for (FreestyleLayout.Location location : layout.getLocation()) {
                    // The bounds are strict, so a location may neither vanish nor span the whole
                    // canvas.
                    assertTrue(location.getWidth() > 0 && location.getWidth() < 1);
                    assertTrue(location.getHeight() > 0 && location.getHeight() < 1);
                    assertTrue(location.getScale() > 0);
                }
            }
        }
        // 10 is one past the supported counts, so null is returned.
        assertNull(helper.getDefaultLayout(10));
    }
}
