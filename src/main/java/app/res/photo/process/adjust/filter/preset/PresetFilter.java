/*
 * Base for preset effects. Subclasses pass a 4x4 colour matrix plus optional GPU filters, and
 * parts() puts the matrix first. Intensity changes set the matrix filter's mix; subclasses with
 * extra filters call super, then scale index 1.
 */
package app.res.photo.process.adjust.filter.preset;

import android.content.Context;

import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageColorMatrixFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A preset effect made of a colour matrix (rows: output red, green, blue, alpha; the fourth column
 * adds a constant) and, in some presets, more GPU filters after it. The progress (0..100, 100 at
 * first) is the share of the effect mixed over the original.
 */
abstract class PresetFilter extends AdjustableFilter {

    /**
     * Starts the parent at 100. An empty more gives a matrix-only filter.
     */
    PresetFilter(Context context, int nameRes, int iconRes, float[] colorMatrix, GPUImageFilter... more) {
        super(context, nameRes, iconRes, 100, parts(colorMatrix, more));
    }

    private static GPUImageFilter[] parts(float[] colorMatrix, GPUImageFilter[] more) {
        GPUImageFilter[] parts = new GPUImageFilter[more.length + 1];
        // Index 0 is always the matrix, as onIntensityChanged assumes, and it starts at intensity
        // 1.
        parts[0] = new GPUImageColorMatrixFilter(1f, colorMatrix);
        System.arraycopy(more, 0, parts, 1, more.length);
        return parts;
    }

    @Override
    protected void onIntensityChanged(float fraction) {
        ((GPUImageColorMatrixFilter) getParts().get(0)).setIntensity(fraction);
    }

    /**
     * Scales saturation by s and contrast by c around middle grey, then adds lift.
     */
    static float[] tone(float s, float c, float lift) {
        float lr = 0.2125f * (1 - s), lg = 0.7154f * (1 - s), lb = 0.0721f * (1 - s);
        // Centres the contrast. For example, c = 1.2 with no lift gives an offset of -0.1, so mid
        // grey 0.5 maps to 1.2 * 0.5 - 0.1 = 0.5.
        float offset = (1 - c) * 0.5f + lift;
        return new float[]{
                c * (lr + s), c * lg, c * lb, offset,
                c * lr, c * (lg + s), c * lb, offset,
                c * lr, c * lg, c * (lb + s), offset,
                0f, 0f, 0f, 1f};
    }

    /**
     * Scales each channel.
     */
    static float[] channels(float r, float g, float b, float lift) {
        return new float[]{
                r, 0f, 0f, lift,
                0f, g, 0f, lift,
                0f, 0f, b, lift,
                0f, 0f, 0f, 1f};
    }
}
