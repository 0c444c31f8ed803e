/*
 * Darkens every pixel by a wave pattern scaled by a strength. It is a one-sided adjust item whose
 * slider maps 0..100 onto a strength of 0 to 0.25. AdjustItem calls apply with each new value, and
 * apply hands it to the item's only GPU filter, the StrengthShaderFilter built from the shader
 * below.
 */
package app.filter.adjust;

import android.content.Context;

import app.photo.editor.filter.adjust.group.AdjustItem;

/**
 * Texture darkens the image along a fine paper-like pattern of the given strength.
 */
public class TextureAdjustItem extends AdjustItem {

    /**
     * fibre is 0.5 plus two sine terms of up to ±0.25 each, so it lies between 0 and 1. The colour
     * is multiplied by 1 - strength*fibre and alpha is kept. At the top strength of 0.25 a pixel
     * loses at most a quarter of its brightness; at 0 it is untouched.
     */
    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    highp float fibre = 0.5 + 0.25 * sin(textureCoordinate.x * 900.0) + 0.25 * sin(textureCoordinate.y * 700.0 + textureCoordinate.x * 300.0);\n"
            + "    gl_FragColor = vec4(color.rgb * (1.0 - strength * fibre), color.a);\n"
            + "}";

    public TextureAdjustItem(Context context) {
        super(false, 0f, 0.25f, new StrengthShaderFilter(SHADER));
    }

    /**
     * Progress 40 gives 0 + 0.25*40/100 = 0.1. getParts().get(0) is the filter passed to super,
     * which is the only part.
     */
    @Override
    protected void apply(float value) {
        ((StrengthShaderFilter) getParts().get(0)).setStrength(value);
    }
}
