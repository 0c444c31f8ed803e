/*
 * Draws a texture onto a full rectangle whose texture coordinates are pulled in by four crop
 * fractions, using an EglCore2 to create textures and draw. The crop setters forward to the
 * CroppedDrawable2d, which rebuilds its coordinates lazily when draw next asks for them.
 */
package app.screenrecord.encoder;

import app.screenrecord.encoder.gles.Drawable2d;
import app.screenrecord.encoder.gles.EglCore2;
import app.screenrecord.encoder.gles.GlDrawMode;

public class CropRenderer {
    private final CroppedDrawable2d cropDrawable;
    private EglCore2 eglCore;

    public CropRenderer(EglCore2 eglCore) {
        cropDrawable = new CroppedDrawable2d(Drawable2d.Drawable2dPrefab.FULL_RECTANGLE);
        this.eglCore = eglCore;
    }

    /**
     * Each call goes to eglCore.createTextureObject; nothing is cached here, so the caller must
     * keep the id.
     */
    public int getTextureId() {
        return eglCore.createTextureObject();
    }

    /**
     * Passes the cropped texture coordinates from cropDrawable, so only the region inside the crop
     * fractions is sampled.
     */
    public void draw(int textureId, float[] texMatrix) {
        eglCore.draw(GlDrawMode.IDENTITY_MATRIX, cropDrawable.getVertexArray(), 0, cropDrawable.getVertexCount(), cropDrawable.getCoordsPerVertex(), cropDrawable.getVertexStride(), texMatrix, cropDrawable.getTexCoordArray(), textureId, cropDrawable.getTexCoordStride());
    }

    /**
     * Drops the EglCore2 reference and releases it only when doEglCleanup is true; otherwise
     * whoever owns it remains responsible for releasing it.
     */
    public void release(boolean doEglCleanup) {
        if (eglCore != null) {
            if (doEglCleanup) {
                eglCore.release();
            }
            eglCore = null;
        }
    }

    /**
     * Throws a RuntimeException for values outside 0 to 1, like the other three setters.
     */
    public void setCropTop(float cropTop) {
        cropDrawable.setCropTop(cropTop);
    }

    public void setCropRight(float cropRight) {
        cropDrawable.setCropRight(cropRight);
    }

    public void setCropBottom(float cropBottom) {
        cropDrawable.setCropBottom(cropBottom);
    }

    public void setCropLeft(float cropLeft) {
        cropDrawable.setCropLeft(cropLeft);
    }
}
