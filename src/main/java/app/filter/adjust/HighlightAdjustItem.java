/*
 * Holds one highlight/shadow filter; apply sets only its highlights, reaching the filter as part
 * 0.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHighlightShadowFilter;

public class HighlightAdjustItem extends AdjustItem {

    public HighlightAdjustItem() {
        super(false, 1f, 0f, new GPUImageHighlightShadowFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageHighlightShadowFilter) getParts().get(0)).setHighlights(value);
    }
}
