/*
 * Wraps subclass GLSL lines in a fragment shader that blends the adjusted colour into the original
 * through a round mask. onInit looks up the four uniform locations, and onInitialized and
 * onOutputSizeChanged push the stored value and region to them. translate and scale change the
 * region and push it again. progress is only stored here, while the shader reads value, which is
 * set through setValue.
 */
package app.editor.photo.filter.adjust;

import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * An adjustment drawn inside a round region of the photo: full strength within the region, fading
 * out over its outer fifth. The region (centre and radius as fractions of the image) is moved by
 * translate and resized by scale; progress is the 0..100 slider position, value what the shader
 * gets.
 */
public abstract class EditorFilter extends GPUImageFilter {
    /**
     * The limits scale() clamps the radius to, as a fraction of the image height once the aspect
     * correction is applied.
     */
    private static final float MIN_RADIUS = 0.05f;
    private static final float MAX_RADIUS = 1f;

    private int progress = 50;
    private float value;
    private float regionX = 0.5f;
    private float regionY = 0.5f;
    /**
     * The region starts centred with radius 0.3.
     */
    private float regionRadius = 0.3f;

    /**
     * Uniform locations, valid only after onInit has run on the GL program.
     */
    private int valueLocation;
    private int centerLocation;
    private int radiusLocation;
    private int aspectLocation;

    /**
     * @param adjust GLSL lines that turn "color" (lowp vec4) into "adjusted" (lowp vec4) using the
     *               float uniform "value"
     */
    protected EditorFilter(String adjust, float value) {
        // The x offset is multiplied by width / height, so distances are measured in image-height
        // units and the mask stays round. smoothstep gives full strength up to 0.8 × radius,
        // fading to none at radius. With radius 0.3, pixels nearer than 0.24 are fully adjusted
        // and those beyond 0.3 are untouched.
        super(NO_FILTER_VERTEX_SHADER, ""
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform highp float value;\n"
                + "uniform highp vec2 center;\n"
                + "uniform highp float radius;\n"
                + "uniform highp float aspect;\n"
                + "void main() {\n"
                + "    lowp vec4 color = texture2D(inputImageTexture, textureCoordinate);\n"
                + adjust
                + "    highp vec2 d = textureCoordinate - center;\n"
                + "    d.x = d.x * aspect;\n"
                + "    highp float amount = 1.0 - smoothstep(radius * 0.8, radius, length(d));\n"
                + "    gl_FragColor = mix(color, adjusted, amount);\n"
                + "}");
        // Kept here and sent to the GPU in onInitialized, once the program and its uniform
        // locations exist.
        this.value = value;
    }

    @Override
    public void onInit() {
        super.onInit();
        valueLocation = GLES20.glGetUniformLocation(getProgram(), "value");
        centerLocation = GLES20.glGetUniformLocation(getProgram(), "center");
        radiusLocation = GLES20.glGetUniformLocation(getProgram(), "radius");
        aspectLocation = GLES20.glGetUniformLocation(getProgram(), "aspect");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        // Resends value and region now that the locations are known, since earlier setFloat calls
        // had no real location.
        setValue(value);
        updateRegion();
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        // The aspect uniform depends on the output size, so the region is pushed again whenever
        // the size changes.
        updateRegion();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
        setFloat(valueLocation, value);
    }

    public float getRegionX() {
        return regionX;
    }

    public float getRegionY() {
        return regionY;
    }

    public float getRegionRadius() {
        return regionRadius;
    }

    /**
     * Moves the region by a scroll distance in output pixels (the finger's last point minus its new
     * one, as GestureDetector reports it); the centre stays on the image.
     */
    public void translate(float distanceX, float distanceY) {
        // Before an output size is known, a drag cannot be turned into a fraction and is ignored.
        if (getOutputWidth() <= 0 || getOutputHeight() <= 0) {
            return;
        }
        // Example: with a 1000 px output, a scroll distance of 100 moves the centre from 0.5 to
        // 0.4. The centre is clamped to 0..1, so it never leaves the image.
        regionX = clamp(regionX - distanceX / getOutputWidth(), 0f, 1f);
        regionY = clamp(regionY - distanceY / getOutputHeight(), 0f, 1f);
        updateRegion();
    }

    /**
     * Grows (delta &gt; 0) or shrinks the radius by the relative change delta.
     */
    public void scale(float delta) {
        // Example: delta 0.1 takes a radius of 0.3 to 0.33. Repeated pinches stop at 0.05 and 1.
        regionRadius = clamp(regionRadius * (1f + delta), MIN_RADIUS, MAX_RADIUS);
        updateRegion();
    }

    private void updateRegion() {
        setFloatVec2(centerLocation, new float[]{regionX, regionY});
        setFloat(radiusLocation, regionRadius);
        // Falls back to 1 while the height is unknown, avoiding a division by zero.
        float aspect = getOutputHeight() > 0 ? getOutputWidth() / (float) getOutputHeight() : 1f;
        setFloat(aspectLocation, aspect);
    }

    private static float clamp(float v, float min, float max) {
        return Math.max(min, Math.min(max, v));
    }
}
