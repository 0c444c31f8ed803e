/*
 * An effect whose seek-bar progress is its intensity: getProgress and setProgress go through
 * getIntensity and setIntensity. The constructor sets the intensity to the default, so a new
 * effect starts there.
 */
package app.photo.editor.model.filter.effect.glitch;

import android.content.Context;

import app.photo.editor.model.filter.base.Filter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * An effect whose strength the panels set with a seek bar (0..100): the preset and glitch
 * effects. The progress is the filter's intensity.
 */
public class AdjustableFilter extends Filter {

    private final int defaultProgress;

    public AdjustableFilter(Context context, int nameRes, int iconRes, int defaultProgress, GPUImageFilter... parts) {
        super(context, nameRes, iconRes, parts);
        this.defaultProgress = defaultProgress;
        // Any override of onIntensityChanged is called here with defaultProgress/100, during
        // construction.
        setIntensity(defaultProgress);
    }

    public int getProgress() {
        return getIntensity();
    }

    public void setProgress(int progress) {
        setIntensity(progress);
    }

    public int getDefaultProgress() {
        return defaultProgress;
    }
}
