/*
 * Adds noise to each channel and clamps the result to 0..1.
 */
package app.filter.adjust;

import android.content.Context;

import app.photo.editor.filter.adjust.group.AdjustItem;

/**
 * Grain adds a pseudo-random noise of the given strength to each pixel.
 */
public class GrainAdjustItem extends AdjustItem {

    /**
     * fract(sin(...)) gives a value in 0..1 that depends only on the texture coordinate, so
     * subtracting 0.5 centres it on zero. The same pixel therefore always gets the same noise, and
     * strength 0.2 shifts channels by at most ±0.1.
     */
    public static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float noise = fract(sin(dot(textureCoordinate, vec2(12.9898, 78.233))) * 43758.5453) - 0.5;\n"
            + "    gl_FragColor = vec4(clamp(color.rgb + noise * strength, 0.0, 1.0), color.a);\n"
            + "}";

    public GrainAdjustItem(Context context) {
        super(false, 0f, 0.2f, new StrengthShaderFilter(SHADER));
    }

    @Override
    protected void apply(float value) {
        ((StrengthShaderFilter) getParts().get(0)).setStrength(value);
    }
}
