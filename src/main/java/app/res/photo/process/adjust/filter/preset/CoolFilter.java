/*
 * Preset that scales red by 0.9, keeps green, boosts blue by 1.12 and adds no lift.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class CoolFilter extends PresetFilter {

    public CoolFilter(Context context, int iconRes) {
        super(context, R.string.filter_cool, iconRes, channels(0.9f, 1.0f, 1.12f, 0f));
    }
}
