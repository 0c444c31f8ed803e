package app.screenrecord.encoder.gles;

import android.opengl.Matrix;

/**
 * Shared GL drawing constants.
 */
public class GlDrawMode {
    /**
     * A 4x4 identity matrix, used as the model-view-projection matrix for a full-surface draw.
     */
    public static final float[] IDENTITY_MATRIX;

    static {
        IDENTITY_MATRIX = new float[16];
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlDrawMode() {
    }
}
