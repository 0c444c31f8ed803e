/*
 * Preset made with tone() using saturation 0.85 and contrast 1.2, giving an offset of (1 - 1.2) *
 * 0.5 = -0.1.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class FilmFilter extends PresetFilter {

    public FilmFilter(Context context, int iconRes) {
        super(context, R.string.filter_film, iconRes, tone(0.85f, 1.2f, 0f));
    }
}
