/*
 * Preset that raises red by 1.1, keeps green, cuts blue to 0.85 and adds no lift.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class WarmFilter extends PresetFilter {

    public WarmFilter(Context context, int iconRes) {
        super(context, R.string.filter_warm, iconRes, channels(1.1f, 1.0f, 0.85f, 0f));
    }
}
