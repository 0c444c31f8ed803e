/*
 * Runs any fragment shader that declares a float uniform named strength. onInit looks up that
 * uniform, and onInitialized resends the stored strength, so a value set before the GL program
 * existed still reaches the right uniform.
 */
package app.filter.adjust;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * A one-pass GPU filter whose fragment shader reads one float uniform, "strength" (the fade,
 * grain and texture items).
 */
public class StrengthShaderFilter extends GPUImageFilter {

    private float strength;
    private int strengthLocation;

    public StrengthShaderFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        strengthLocation = GLES20.glGetUniformLocation(getProgram(), "strength");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setStrength(strength);
    }

    public float getStrength() {
        return strength;
    }

    public void setStrength(float strength) {
        // Stores the value as well, so onInitialized can resend it when the program is created or
        // recreated.
        this.strength = strength;
        setFloat(strengthLocation, strength);
    }
}
