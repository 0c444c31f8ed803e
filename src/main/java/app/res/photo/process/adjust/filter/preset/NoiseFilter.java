/*
 * Preset with an identity colour matrix followed by the GrainAdjustItem grain shader, so only the
 * grain changes the picture.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;
import app.filter.adjust.GrainAdjustItem;
import app.filter.adjust.StrengthShaderFilter;
import tool.video.screen.recorder.R;

public class NoiseFilter extends PresetFilter {

    public NoiseFilter(Context context, int iconRes) {
        super(context, R.string.filter_noise, iconRes, channels(1f, 1f, 1f, 0f), new StrengthShaderFilter(GrainAdjustItem.SHADER));
    }

    @Override
    protected void onIntensityChanged(float fraction) {
        // The matrix mix runs first. The grain at index 1 scales up to strength 0.25 at full
        // intensity, for example 0.125 at fraction 0.5.
        super.onIntensityChanged(fraction);
        ((StrengthShaderFilter) getParts().get(1)).setStrength(0.25f * fraction);
    }
}
