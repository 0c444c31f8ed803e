/*
 * Holds one saturation filter; apply sets its saturation directly from the value given, using part
 * 0.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;

public class SaturationAdjustItem extends AdjustItem {

    public SaturationAdjustItem() {
        super(true, 0f, 2f, new GPUImageSaturationFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageSaturationFilter) getParts().get(0)).setSaturation(value);
    }
}
