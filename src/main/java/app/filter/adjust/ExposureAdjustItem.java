/*
 * Holds one exposure filter as part 0; apply passes the value straight to setExposure.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageExposureFilter;

public class ExposureAdjustItem extends AdjustItem {

    public ExposureAdjustItem() {
        super(true, -1f, 1f, new GPUImageExposureFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageExposureFilter) getParts().get(0)).setExposure(value);
    }
}
