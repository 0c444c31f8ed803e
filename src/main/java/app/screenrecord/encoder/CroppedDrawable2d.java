/*
 * Replaces a Drawable2d's texture coordinates with ones moved inward by four fractions, each from
 * 0 to 1, measured from the left, top, right and bottom. The setters validate and mark the
 * coordinates dirty. getTexCoordArray rebuilds its own buffer only when dirty, and otherwise
 * returns the cached one.
 */
package app.screenrecord.encoder;

import app.screenrecord.encoder.gles.Drawable2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 添加裁剪坐标的Drawable对象
 */
public class CroppedDrawable2d extends Drawable2d {
    private float cropLeft = 0f;
    private float cropTop = 0f;
    private float cropRight = 0f;
    private float cropBottom = 0f;
    /**
     * Direct buffer in native order, sized like the parent's array, created once and then
     * rewritten in place.
     */
    private FloatBuffer texCoordBuffer;
    /**
     * Starts true so the first getTexCoordArray call builds the buffer.
     */
    private boolean coordsDirty = true;

    public CroppedDrawable2d(Drawable2dPrefab type) {
        super(type);
    }

    @Override
    public FloatBuffer getTexCoordArray() {
        // Values are treated as x,y pairs. x at indices 0 and 4 becomes cropLeft; x at 2 and 6
        // becomes 1 - cropRight. y at 1 and 3 becomes cropTop; y at 5 and 7 becomes 1 -
        // cropBottom. Any later values are copied unchanged. For example, cropLeft 0.1 and
        // cropRight 0.2 make x span 0.1 to 0.8.
        if (coordsDirty) {
            FloatBuffer buffer = super.getTexCoordArray();
            int length = buffer.capacity();
            if (texCoordBuffer == null) {
                // Four bytes per float, in native order, as GL expects for client-side arrays.
                final ByteBuffer byteBuffer = ByteBuffer.allocateDirect(length * 4);
                byteBuffer.order(ByteOrder.nativeOrder());
                texCoordBuffer = byteBuffer.asFloatBuffer();
            }
            final FloatBuffer texCoords = texCoordBuffer;
            for (int i = 0; i < length; i++) {
                float value = buffer.get(i);
                switch (i) {
                    case 0:
                    case 4:
                        value = cropLeft;
                        break;
                    case 2:
                    case 6:
                        value = 1.0f - cropRight;
                        break;
                    case 1:
                    case 3:
                        value = cropTop;
                        break;
                    case 5:
                    case 7:
                        value = 1.0f - cropBottom;
                        break;
                }
                // Absolute puts keep the buffer position at 0 for the draw call.
                texCoords.put(i, value);
            }
            coordsDirty = false;
        }
        return texCoordBuffer;
    }

    /**
     * A rejected value leaves the previous crop and the dirty flag unchanged.
     */
    public void setCropBottom(float cropBottom) {
        if (cropBottom < 0f || cropBottom > 1.0f) {
            throw new RuntimeException("invalid crop " + cropBottom);
        }
        this.cropBottom = cropBottom;
        coordsDirty = true;
    }

    public void setCropRight(float cropRight) {
        if (cropRight < 0f || cropRight > 1.0f) {
            throw new RuntimeException("invalid crop " + cropRight);
        }
        this.cropRight = cropRight;
        coordsDirty = true;
    }

    public void setCropTop(float cropTop) {
        if (cropTop < 0f || cropTop > 1.0f) {
            throw new RuntimeException("invalid crop " + cropTop);
        }
        this.cropTop = cropTop;
        coordsDirty = true;
    }

    public void setCropLeft(float cropLeft) {
        if (cropLeft < 0f || cropLeft > 1.0f) {
            throw new RuntimeException("invalid crop " + cropLeft);
        }
        this.cropLeft = cropLeft;
        coordsDirty = true;
    }
}
