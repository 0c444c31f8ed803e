/*
 * Checks the adjust items that RatioUtils.createEffectItems builds, by setting slider values
 * through AdjustValues and reading the float each item handed to its GPUImage filters. A table
 * pins the parameter at chosen slider positions. Further checks cover the defaults of double- and
 * single-sided items, then the default flag and the shown text. The helper reads private fields by
 * reflection and walks up superclasses so that an inherited field is found too.
 */
package app.filter.adjust;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.photoeditor.utils.RatioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import app.filter.adjust.util.AdjustValues;
import app.photo.editor.model.filter.base.Filter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The adjust items of the adjust panels (RatioUtils.createEffectItems), read at GPUImage's
 * boundary: the parameter each GPU filter was handed for a slider value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdjustItemsTest {

    /**
     * Searches the class of the item's part-th GPU filter, then each superclass, for the named
     * field and reads it as a float. A name that no class declares ends in a NullPointerException
     * once getSuperclass returns null past Object.
     */
    static float handed(Filter item, int part, String field) throws Exception {
        GPUImageFilter gpu = item.getFilters().get(part);
        Class<?> type = gpu.getClass();
        while (true) {
            try {
                Field f = type.getDeclaredField(field);
                f.setAccessible(true);
                return f.getFloat(gpu);
            } catch (NoSuchFieldException e) {
                type = type.getSuperclass();
            }
        }
    }

    @Test
    public void eachItemMapsItsSliderValueToItsFilterParameter() throws Exception {
        // Each call builds fresh items, so values set here do not carry into the other methods.
        List<Filter> items = RatioUtils.createEffectItems(RuntimeEnvironment.getApplication());
        // index, GPU field, slider value, parameter handed to GPUImage
        Object[][] table = {
                {0, "exposure", 100, 1f}, {0, "exposure", 0, -1f},
                {1, "contrast", 75, 1.25f},
                {2, "hue", 0, -180f},
                {3, "saturation", 25, 0.5f},
                {4, "sharpness", 50, 1f},
                {5, "vignetteStart", 100, 0.3f},
                {6, "temperature", 100, 6000f},
                {7, "strength", 100, 0.3f},
                {8, "shadows", 40, 0.4f},
                {9, "strength", 50, 0.1f},
                {10, "sharpness", 100, 1f},
                {11, "blurSize", 50, 1f},
                {12, "distanceNormalizationFactor", 100, 4f},
        };
        // Rows run in order on shared items, so a later row for the same index overwrites the
        // earlier value. Exposure is checked at both ends (100 gives 1, 0 gives -1), and item 10
        // is left at 100 for the clarity check after the loop.
        for (Object[] row : table) {
            Filter item = items.get((Integer) row[0]);
            AdjustValues.setProgress(item, (Integer) row[2]);
            assertEquals(item.getClass().getSimpleName() + " at " + row[2], (Float) row[3],
                    handed(item, 0, (String) row[1]), 0.0001f);
        }
        // Clarity also raises the contrast, by a fifth of its value.
        assertEquals(1.2f, handed(items.get(10), 1, "contrast"), 0.0001f);
    }

    @Test
    public void doubleSidedItemsStartInTheMiddleAndLeaveTheImageAsItIs() throws Exception {
        List<Filter> items = RatioUtils.createEffectItems(RuntimeEnvironment.getApplication());
        Filter exposure = items.get(0);
        // A double-sided item starts at progress 50 and hands the neutral value there: exposure 0
        // and temperature 5000.
        assertTrue(AdjustValues.isDoubleOri(exposure));
        assertEquals(50, AdjustValues.getDefaultProgress(exposure));
        assertEquals(0f, handed(exposure, 0, "exposure"), 0f);
        assertEquals(5000f, handed(items.get(6), 0, "temperature"), 0f);

        // A one-sided item starts at 0, with its parameter at 0.
        Filter sharpen = items.get(4);
        assertFalse(AdjustValues.isDoubleOri(sharpen));
        assertEquals(0, AdjustValues.getDefaultProgress(sharpen));
        assertEquals(0f, handed(sharpen, 0, "sharpness"), 0f);
        // Highlight runs the other way: 1 (unchanged) at 0.
        assertEquals(1f, handed(new HighlightAdjustItem(), 0, "highlights"), 0f);
    }

    @Test
    public void defaultStateAndShownValueFollowTheSlider() {
        // Index 1 is the contrast item, as in the table above.
        Filter contrast = RatioUtils.createEffectItems(RuntimeEnvironment.getApplication()).get(1);
        assertTrue(AdjustValues.isDefault(contrast));
        // Any move off the default clears isDefault.
        AdjustValues.setProgress(contrast, 80);
        assertFalse(AdjustValues.isDefault(contrast));
        assertEquals(80, AdjustValues.getProgress(contrast));
        // Double-sided text is shown relative to the middle: 80 - 50 gives "30" and 0 gives "-50".
        // Single-sided text shows the raw progress.
        assertEquals("30", AdjustValues.formatProgress(80, true));
        assertEquals("-50", AdjustValues.formatProgress(0, true));
        assertEquals("80", AdjustValues.formatProgress(80, false));
    }
}
