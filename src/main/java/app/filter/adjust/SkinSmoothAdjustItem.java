/*
 * Wraps one bilateral blur filter. apply reads it as part 0 and sets its distance normalization
 * factor to the value given.
 */
package app.filter.adjust;

import android.content.Context;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageBilateralBlurFilter;

public class SkinSmoothAdjustItem extends AdjustItem {

    public SkinSmoothAdjustItem(Context context) {
        super(false, 100f, 4f, new GPUImageBilateralBlurFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageBilateralBlurFilter) getParts().get(0)).setDistanceNormalizationFactor(value);
    }
}
