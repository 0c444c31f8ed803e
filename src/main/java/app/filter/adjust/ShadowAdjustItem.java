/*
 * Holds one highlight/shadow filter; apply sets only its shadows, reaching the filter as part 0.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

public class ShadowAdjustItem extends AdjustItem {

    public ShadowAdjustItem() {
        super(false, 0f, 1f, new GPUImageHighlightShadowFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageHighlightShadowFilter) getParts().get(0)).setShadows(value);
    }
}
