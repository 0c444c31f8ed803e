/*
 * Fixed matrix with no offset. The green row weights 0.299, 0.587 and 0.114, and the red and blue
 * rows are 1.2 and 0.8 times that row.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import tool.video.screen.recorder.R;

public class SepiaFilter extends PresetFilter {

    public SepiaFilter(Context context, int iconRes) {
        super(context, R.string.filter_sepia, iconRes, new float[]{0.3588f, 0.7044f, 0.1368f, 0f, 0.2990f, 0.5870f, 0.1140f, 0f, 0.2392f, 0.4696f, 0.0912f, 0f, 0f, 0f, 0f, 1f});
    }
}
