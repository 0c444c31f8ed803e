/*
 * Chains a sharpen filter and a contrast filter. apply relies on that constructor order for parts
 * 0 and 1; for example, value 0.5 gives sharpness 0.5 and contrast 1.1.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;

/**
 * Clarity: sharpness of value and a contrast of 1 + value / 5, value 0..1.
 */
public class ClarityAdjustItem extends AdjustItem {

    public ClarityAdjustItem() {
        super(false, 0f, 1f, new GPUImageSharpenFilter(), new GPUImageContrastFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageSharpenFilter) getParts().get(0)).setSharpness(value);
        ((GPUImageContrastFilter) getParts().get(1)).setContrast(1f + value / 5f);
    }
}
