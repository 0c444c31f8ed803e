/*
 * A one-sided adjust item that maps progress 0..100 onto the vignette start of a black, centred
 * GPUImageVignetteFilter whose end is fixed at 1. The start runs from 0.75 down to 0.3, so
 * progress 100 gives 0.3 and raising the slider moves the start of the darkening inward.
 */
package app.filter.adjust;

import android.graphics.PointF;

import app.photo.editor.filter.adjust.group.AdjustItem;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;

public class VignetteAdjustItem extends AdjustItem {

    public VignetteAdjustItem() {
        super(false, 0.75f, 0.3f, new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.75f, 1f));
    }

    @Override
    protected void apply(float value) {
        ((GPUImageVignetteFilter) getParts().get(0)).setVignetteStart(value);
    }
}
