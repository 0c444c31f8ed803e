/*
 * Preset made with tone() using saturation 0.9, contrast 0.85 and lift 0.04, giving each channel
 * an offset of 0.115.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class SoftFilter extends PresetFilter {

    public SoftFilter(Context context, int iconRes) {
        super(context, R.string.filter_soft, iconRes, tone(0.9f, 0.85f, 0.04f));
    }
}
