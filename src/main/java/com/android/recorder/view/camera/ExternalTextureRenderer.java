/*
 * Links a shader program that samples an external OES texture and draws it over the whole viewport
 * as a quad made of two triangles. The constructor fills direct, native-order buffers for
 * positions, two sets of texture coordinates and indices. It then links the program and looks up
 * attribute locations, so it makes GL calls and needs a current GL context. draw binds the texture
 * on unit 0 and points the attributes at the normal or the mirrored coordinates. It then draws and
 * disables the attributes again.
 */
package com.android.recorder.view.camera;

import static android.opengl.GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
import static android.opengl.GLES20.GL_CULL_FACE;
import static android.opengl.GLES20.GL_FLOAT;
import static android.opengl.GLES20.GL_TEXTURE0;
import static android.opengl.GLES20.GL_TRIANGLE_FAN;
import static android.opengl.GLES20.GL_UNSIGNED_BYTE;
import static android.opengl.GLES20.glActiveTexture;
import static android.opengl.GLES20.glBindTexture;
import static android.opengl.GLES20.glDisableVertexAttribArray;
import static android.opengl.GLES20.glDrawElements;
import static android.opengl.GLES20.glEnable;
import static android.opengl.GLES20.glEnableVertexAttribArray;
import static android.opengl.GLES20.glGetAttribLocation;
import static android.opengl.GLES20.glUseProgram;
import static android.opengl.GLES20.glVertexAttribPointer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws an external OES texture onto a full-screen quad.
 */
public class ExternalTextureRenderer {
    //1.vertex coords and texture coords
    private static final float[] vertexCoords = {-1, 1,
            -1, -1,
            1, -1,
            1, 1};

    /**
     * Pairs with the vertices top-left, bottom-left, bottom-right, top-right, so s runs down the
     * quad and t runs right to left, giving a quarter turn relative to the screen.
     */
    private static final float[] textureCoords = {0, 1,
            1, 1,
            1, 0,
            0, 0};

    /**
     * Each s is 1 minus the s in textureCoords while t is unchanged, so the image is mirrored
     * along the s axis.
     */
    private static final float[] flippedTextureCoords = {1, 1,
            0, 1,
            0, 0,
            1, 0};

    /**
     * As a fan these give triangles (0,1,2) and (0,2,3), and both wind counter-clockwise.
     */
    private static final byte[] indices = {0, 1, 2, 3};

    //2.buffers
    private final FloatBuffer vertexBuffer;
    private final FloatBuffer textureBuffer;
    private final FloatBuffer flippedTextureBuffer;
    private final ByteBuffer indexBuffer;

    private final int program;
    private final int positionHandle;
    private final int textureCoordHandle;

    public ExternalTextureRenderer() {
        //vertex buffer
        vertexBuffer = ByteBuffer
                .allocateDirect(vertexCoords.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // Rewinding to 0 after put makes GL read from the first float rather than past the data.
        vertexBuffer
                .put(vertexCoords)
                .position(0);


        //texture buffer
        textureBuffer = ByteBuffer
                .allocateDirect(textureCoords.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        textureBuffer
                .put(textureCoords)
                .position(0);


        //flipped texture buffer
        flippedTextureBuffer = ByteBuffer
                .allocateDirect(flippedTextureCoords.length * Float.BYTES)
                .order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        flippedTextureBuffer
                .put(flippedTextureCoords)
                .position(0);

        //index buffer
        indexBuffer = ByteBuffer
                .allocateDirect(indices.length)
                .order(ByteOrder.nativeOrder());

        // One byte per index, which matches the GL_UNSIGNED_BYTE type used in draw.
        indexBuffer
                .put(indices)
                .position(0);

        //program
        final String vertShaderStr = "attribute vec4 vPosition;"
                + "attribute vec2 inputTextureCoordinate;"
                + "varying vec2 textureCoordinate;"
                + "void main() {"
                + "    gl_Position = vPosition;"
                + "    textureCoordinate = inputTextureCoordinate;"
                + "}";

        final String fragShaderStr = "#extension GL_OES_EGL_image_external : require\n"
                + "precision mediump float;"
                + "varying vec2 textureCoordinate;\n"
                + "uniform samplerExternalOES s_texture;\n"
                + "void main() {"
                + "    gl_FragColor = texture2D(s_texture, textureCoordinate);\n"
                + "}";
        program = ShaderUtil.createProgram(vertShaderStr, fragShaderStr);
        positionHandle = glGetAttribLocation(program, "vPosition");
        // glGetAttribLocation returns -1 if the linked program has no active attribute by that
        // name.
        textureCoordHandle = glGetAttribLocation(program, "inputTextureCoordinate");
    }

    public void draw(int textureId, boolean flipTexture) {
        glUseProgram(program);
        // Culling stays enabled after draw; the counter-clockwise quad is front-facing under the
        // default winding, so it is not culled.
        glEnable(GL_CULL_FACE);
        // Set the active texture and bind the texture
        glActiveTexture(GL_TEXTURE0);
        // The s_texture sampler is never set, so it keeps its default of 0, which matches texture
        // unit 0.
        glBindTexture(GL_TEXTURE_EXTERNAL_OES, textureId);

        // Specify the index of the vertex attribute to be modified
        glEnableVertexAttribArray(positionHandle);
        // the two x-y components point coordinates
        glVertexAttribPointer(positionHandle, 2, GL_FLOAT, false, 2 * Float.BYTES, vertexBuffer);

        // the index of the vertex attribute to be modified
        glEnableVertexAttribArray(textureCoordHandle);
        if (flipTexture) {
            // A stride of 8 bytes means tightly packed (s, t) pairs.
            glVertexAttribPointer(textureCoordHandle, 2, GL_FLOAT, false, 2 * Float.BYTES, flippedTextureBuffer);
        } else {
            glVertexAttribPointer(textureCoordHandle, 2, GL_FLOAT, false, 2 * Float.BYTES, textureBuffer);
        }

        //we use glDrawElements to directly draw two triangles composed from
        //the four vertices(point-coords + texture-coords).
        glDrawElements(GL_TRIANGLE_FAN, indices.length, GL_UNSIGNED_BYTE, indexBuffer);
        // Disabling the arrays afterwards keeps later draws with other programs from reading these
        // client-side buffers.
        glDisableVertexAttribArray(positionHandle);
        glDisableVertexAttribArray(textureCoordHandle);
    }
}
