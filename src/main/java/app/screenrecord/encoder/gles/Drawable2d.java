package app.screenrecord.encoder.gles;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A 2D shape drawn as a triangle strip: vertex positions and texture coordinates.
 */
public class Drawable2d {
    private static final int SIZEOF_FLOAT = 4;

    /**
     * A rectangle covering the whole viewport, with texture coordinates covering the whole
     * texture. Order: bottom-left, bottom-right, top-left, top-right.
     */
    private static final float[] FULL_RECTANGLE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };
    private static final float[] FULL_RECTANGLE_TEX_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
    };

    public enum Drawable2dPrefab {
        FULL_RECTANGLE
    }

    private final FloatBuffer vertexArray;
    private final FloatBuffer texCoordArray;
    private final int vertexCount;
    private final int coordsPerVertex;
    private final int vertexStride;
    private final int texCoordStride;

    public Drawable2d(Drawable2dPrefab shape) {
        switch (shape) {
            case FULL_RECTANGLE:
                vertexArray = createFloatBuffer(FULL_RECTANGLE_COORDS);
                texCoordArray = createFloatBuffer(FULL_RECTANGLE_TEX_COORDS);
                coordsPerVertex = 2;
                vertexCount = FULL_RECTANGLE_COORDS.length / coordsPerVertex;
                break;
            default:
                throw new RuntimeException("Unknown shape " + shape);
        }
        vertexStride = coordsPerVertex * SIZEOF_FLOAT;
        texCoordStride = 2 * SIZEOF_FLOAT;
    }

    private static FloatBuffer createFloatBuffer(float[] coords) {
        ByteBuffer bb = ByteBuffer.allocateDirect(coords.length * SIZEOF_FLOAT);
        bb.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bb.asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    public FloatBuffer getVertexArray() {
        return vertexArray;
    }

    public FloatBuffer getTexCoordArray() {
        return texCoordArray;
    }

    public int getVertexCount() {
        return vertexCount;
    }

    public int getCoordsPerVertex() {
        return coordsPerVertex;
    }

    public int getVertexStride() {
        return vertexStride;
    }

    public int getTexCoordStride() {
        return texCoordStride;
    }
}
