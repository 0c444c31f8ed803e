/*
 * Maps a slider progress linearly onto a parameter between min and max. Every change is pushed to
 * the item's GPU filters through apply.
 */
package app.photo.editor.filter.adjust.group;

import app.photo.editor.model.filter.base.Filter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * One adjust item (brightness, contrast, ...): a slider progress of 0..100 mapped linearly onto
 * the parameter of its GPU filter, from min at 0 to max at 100. A double-sided item starts at 50,
 * the middle of its range, which leaves the image as it is; a one-sided item starts at 0.
 */
public abstract class AdjustItem extends Filter {

    private final boolean doubleSided;
    private final float min;
    private final float max;
    /**
     * Not clamped: a progress outside 0..100 gives a value beyond min..max.
     */
    private int progress;

    protected AdjustItem(boolean doubleSided, float min, float max, GPUImageFilter... parts) {
        super(parts);
        this.doubleSided = doubleSided;
        this.min = min;
        this.max = max;
        // apply runs here, inside the super constructor call of each subclass and before the
        // subclass's own fields are set. An apply that touches anything other than getParts()
        // would see default field values.
        setProgress(getDefaultProgress());
    }

    public boolean isDoubleSided() {
        return doubleSided;
    }

    public int getDefaultProgress() {
        return doubleSided ? 50 : 0;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
        apply(getValue());
    }

    /**
     * The parameter the current progress gives the GPU filter.
     */
    public float getValue() {
        // Texture's range of 0..0.25 at progress 40 gives 0.1; Vignette's 0.75..0.3 at progress 50
        // gives 0.75 - 0.45*0.5 = 0.525.
        return min + (max - min) * progress / 100f;
    }

    public boolean isDefault() {
        // Compares the progress, not the value.
        return progress == getDefaultProgress();
    }

    /**
     * Hands the parameter to the GPU filter(s) of this item (getParts()).
     */
    protected abstract void apply(float value);
}
