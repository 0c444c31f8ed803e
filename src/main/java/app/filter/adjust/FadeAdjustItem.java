/*
 * Lifts the blacks while keeping white fixed. With strength 0.3, black 0 becomes 0.3 and white
 * stays 0.3 + 1 × 0.7 = 1. apply forwards the value to the shader as strength.
 */
package app.filter.adjust;

import app.photo.editor.filter.adjust.group.AdjustItem;

/**
 * Fade lifts the blacks: each channel c becomes strength + c * (1 - strength).
 */
public class FadeAdjustItem extends AdjustItem {

    private static final String SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform lowp float strength;\n"
            + "void main() {\n"
            + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
            + "    gl_FragColor = vec4(vec3(strength) + color.rgb * (1.0 - strength), color.a);\n"
            + "}";

    public FadeAdjustItem() {
        super(false, 0f, 0.3f, new StrengthShaderFilter(SHADER));
    }

    @Override
    protected void apply(float value) {
        ((StrengthShaderFilter) getParts().get(0)).setStrength(value);
    }
}
