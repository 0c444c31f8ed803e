/*
 * Preset made with tone() using saturation 0.8, contrast 0.8 and lift 0.06, giving each channel an
 * offset of 0.16.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class FadeFilter extends PresetFilter {

    public FadeFilter(Context context, int iconRes) {
        super(context, R.string.filter_fade, iconRes, tone(0.8f, 0.8f, 0.06f));
    }
}
