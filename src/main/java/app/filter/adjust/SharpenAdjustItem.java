/*
 * Holds one sharpen filter as part 0; apply passes the value straight to setSharpness.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

public class SharpenAdjustItem extends AdjustItem {

    public SharpenAdjustItem() {
        super(false, 0f, 2f, new GPUImageSharpenFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageSharpenFilter) getParts().get(0)).setSharpness(value);
    }
}
