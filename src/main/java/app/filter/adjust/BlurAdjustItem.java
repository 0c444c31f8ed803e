/*
 * Wraps one Gaussian blur filter. apply reads it back as part 0 and sets its blur size to the
 * given value.
 */
package app.filter.adjust;

import android.content.Context;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;

public class BlurAdjustItem extends AdjustItem {

    public BlurAdjustItem(Context context) {
        super(false, 0f, 2f, new GPUImageGaussianBlurFilter());
    }

    @Override
    protected void apply(float value) {
        ((GPUImageGaussianBlurFilter) getParts().get(0)).setBlurSize(value);
    }
}
