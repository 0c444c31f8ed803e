/*
 * tone() with saturation 0 and contrast 1, so every output channel becomes the same sum 0.2125r +
 * 0.7154g + 0.0721b.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class GrayFilter extends PresetFilter {

    public GrayFilter(Context context, int iconRes) {
        super(context, R.string.filter_gray, iconRes, tone(0f, 1f, 0f));
    }
}
