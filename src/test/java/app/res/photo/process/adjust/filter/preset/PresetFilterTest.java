/*
 * Checks, on Robolectric, the preset effects that RatioUtils.createAdjustItems returns and how
 * AdjustFilter and FilterChain flatten their filters into the list of GPUImage passes. The first
 * test walks the presets in list order, then sets one preset's level and reads the resulting
 * values back out of the GPUImage filters with floatField. The second builds a chain, swaps one
 * entry and checks that the flattened pass list follows.
 */
package app.res.photo.process.adjust.filter.preset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.prisario.photoeditor.utils.RatioUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.editor.core.gpu.filter.base.FilterChain;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import tool.video.screen.recorder.R;

/**
 * The preset (glitch) effects of RatioUtils.createAdjustItems, and the chains the editors build
 * from filters, as GPUImage receives them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PresetFilterTest {

    /**
     * Reads a private float by reflection. getDeclaredField looks only at the exact class given,
     * so callers pass the class that declares the field, not the runtime class of owner.
     */
    private static float floatField(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.getFloat(owner);
    }

    @Test
    public void presetsBuildTheFiltersTheyName() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        List<Filter> presets = RatioUtils.createAdjustItems(app);
        // Thirteen entries: the original at position 0 and twelve effects after it.
        assertEquals(13, presets.size());
        // Position 0 is the original: one pass-through filter, no effect level.
        assertFalse(presets.get(0) instanceof AdjustableFilter);
        assertEquals(GPUImageFilter.class, presets.get(0).getMergedFilters().get(0).getClass());

        VintageFilter vintage = (VintageFilter) presets.get(1);
        assertEquals(app.getString(R.string.filter_vintage), vintage.getName());
        List<GPUImageFilter> parts = vintage.getMergedFilters();
        assertEquals(2, parts.size());
        assertTrue(parts.get(0) instanceof GPUImageColorMatrixFilter);
        assertTrue(parts.get(1) instanceof GPUImageVignetteFilter);
        assertEquals(100, vintage.getDefaultProgress());

        // The effect level is the share of the colour matrix and the reach of the vignette.
        vintage.setProgress(40);
        // Level 40 out of 100 gives the colour matrix a share of 40 / 100 = 0.4.
        assertEquals(0.4f, floatField(parts.get(0), GPUImageColorMatrixFilter.class, "intensity"), 0.0001f);
        assertEquals(0.7f, floatField(parts.get(1), GPUImageVignetteFilter.class, "vignetteStart"), 0.0001f);
        // subList(1, size) skips the original, which is not adjustable; every other preset must
        // draw its colour matrix first.
        for (Filter preset : presets.subList(1, presets.size())) {
            assertTrue(preset instanceof AdjustableFilter);
            assertTrue(preset.getMergedFilters().get(0) instanceof GPUImageColorMatrixFilter);
        }
    }

    @Test
    public void chainsDrawTheirFiltersInOrderAndSwapOne() {
        Application app = RuntimeEnvironment.getApplication();
        ArrayList<Filter> items = RatioUtils.createEffectItems(app);
        AdjustFilter adjust = new AdjustFilter(items);
        // assertSame shows that AdjustFilter keeps the very list it was given, not a copy.
        assertSame(items, adjust.getFilters());
        // 13 items, clarity drawing two passes; the blur and skin passes are two-pass groups.
        List<GPUImageFilter> merged = adjust.getMergedFilters();
        // Only the ends are pinned, because the two-pass items make the pass count larger than the
        // item count: the first pass is item 0's first pass and the last pass is item 12's.
        assertSame(items.get(0).getMergedFilters().get(0), merged.get(0));
        assertSame(items.get(12).getMergedFilters().get(0), merged.get(merged.size() - 1));

        List<Filter> chainFilters = new ArrayList<>();
        chainFilters.add(items.get(0));
        // A bare Filter holds index 1 so that replaceFilter has an entry to swap.
        chainFilters.add(new Filter());
        FilterChain chain = new FilterChain(chainFilters);
        Filter sepia = new SepiaFilter(app, 0);
        chain.replaceFilter(1, sepia);
        // Two passes after the swap: one from item 0 and one from the sepia filter, in chain
        // order.
        assertEquals(2, chain.getMergedFilters().size());
        assertSame(sepia.getMergedFilters().get(0), chain.getMergedFilters().get(1));
    }
}
