/*
 * Preset with a fixed matrix that mixes channels and lifts red by 0.05 and green by 0.03, followed
 * by a black vignette centred at (0.5, 0.5) that starts at 0.4 and ends at 0.9.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;
import android.graphics.PointF;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import tool.video.screen.recorder.R;

public class VintageFilter extends PresetFilter {

    public VintageFilter(Context context, int iconRes) {
        super(context, R.string.filter_vintage, iconRes, new float[]{0.5f, 0.45f, 0.1f, 0.05f, 0.3f, 0.55f, 0.1f, 0.03f, 0.2f, 0.3f, 0.35f, 0f, 0f, 0f, 0f, 1f}, new GPUImageVignetteFilter(new PointF(0.5f, 0.5f), new float[]{0f, 0f, 0f}, 0.4f, 0.9f));
    }

    @Override
    protected void onIntensityChanged(float fraction) {
        // The vignette start moves from 0.9 at fraction 0 down to 0.4 at 1, for example 0.65 at
        // 0.5, while the end stays at 0.9.
        super.onIntensityChanged(fraction);
        ((GPUImageVignetteFilter) getParts().get(1)).setVignetteStart(0.9f - 0.5f * fraction);
    }
}
