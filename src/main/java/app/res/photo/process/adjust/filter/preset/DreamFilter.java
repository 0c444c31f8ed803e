/*
 * Preset that slightly raises red and blue over green and adds 0.05 to every channel, then applies
 * a Gaussian blur.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageGaussianBlurFilter;
import tool.video.screen.recorder.R;

public class DreamFilter extends PresetFilter {

    public DreamFilter(Context context, int iconRes) {
        super(context, R.string.filter_dream, iconRes, channels(1.05f, 0.97f, 1.1f, 0.05f), new GPUImageGaussianBlurFilter(0.5f));
    }

    @Override
    protected void onIntensityChanged(float fraction) {
        // The parent mixes the matrix first. Index 1 is the blur, so its size runs from 0 at zero
        // intensity to 0.5 at full.
        super.onIntensityChanged(fraction);
        ((GPUImageGaussianBlurFilter) getParts().get(1)).setBlurSize(fraction * 0.5f);
    }
}
