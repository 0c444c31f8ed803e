/*
 * Preset made with tone() using saturation 0.6, contrast 0.85 and lift 0.12, giving each channel
 * an offset of 0.195.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class PastelFilter extends PresetFilter {

    public PastelFilter(Context context, int iconRes) {
        super(context, R.string.filter_pastel, iconRes, tone(0.6f, 0.85f, 0.12f));
    }
}
