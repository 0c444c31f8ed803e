/*
 * Holds one brightness filter; apply reaches it as part 0 and passes the value to setBrightness
 * unchanged.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;

public class BrightnessAdjustItem extends AdjustItem {

    public BrightnessAdjustItem() {
        super(true, -0.25f, 0.25f, new GPUImageBrightnessFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageBrightnessFilter) getParts().get(0)).setBrightness(value);
    }
}
