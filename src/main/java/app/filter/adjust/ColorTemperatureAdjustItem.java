/*
 * Holds one white-balance filter, and apply sets its temperature straight from the value given.
 * That filter is part 0.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

public class ColorTemperatureAdjustItem extends AdjustItem {

    public ColorTemperatureAdjustItem() {
        super(true, 4000f, 6000f, new GPUImageWhiteBalanceFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageWhiteBalanceFilter) getParts().get(0)).setTemperature(value);
    }
}
