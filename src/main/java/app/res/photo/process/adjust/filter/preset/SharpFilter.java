/*
 * Preset that leaves colours unchanged through an identity matrix and then sharpens with
 * GPUImageSharpenFilter.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSharpenFilter;
import tool.video.screen.recorder.R;

public class SharpFilter extends PresetFilter {

    public SharpFilter(Context context, int iconRes) {
        super(context, R.string.filter_sharp, iconRes, channels(1f, 1f, 1f, 0f), new GPUImageSharpenFilter(2f));
    }

    @Override
    protected void onIntensityChanged(float fraction) {
        // After the matrix mix, sharpness scales linearly up to 2 at full intensity, so fraction
        // 0.25 gives 0.5.
        super.onIntensityChanged(fraction);
        ((GPUImageSharpenFilter) getParts().get(1)).setSharpness(2f * fraction);
    }
}
