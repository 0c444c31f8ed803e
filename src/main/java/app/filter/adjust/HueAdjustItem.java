/*
 * Holds one hue filter as part 0; apply passes the value straight to setHue.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHueFilter;

public class HueAdjustItem extends AdjustItem {

    public HueAdjustItem() {
        super(true, -180f, 180f, new GPUImageHueFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageHueFilter) getParts().get(0)).setHue(value);
    }
}
