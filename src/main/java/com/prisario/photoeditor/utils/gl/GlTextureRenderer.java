/*
 * Draws one texture to the window surface as a quad that keeps the image's aspect ratio inside the
 * view. init compiles a pass-through shader pair and caches its attribute and uniform handles, so
 * it must run on the GL thread after a context exists and before render. setImageSize and
 * setViewSize each store their half of the geometry and rebuild the clip-space quad; the quad only
 * exists once both sizes are positive. render binds the default framebuffer, clears it and draws
 * the quad as a four-vertex triangle strip sampling the given texture on unit 0.
 */
package com.prisario.photoeditor.utils.gl;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D texture into the current GL surface, fitted to the view with the image's aspect
 * ratio (letterboxed). init() runs on the GL thread once a context exists.
 */
public class GlTextureRenderer {

    private static final String VERTEX_SHADER = ""
            + "attribute vec4 a_position;\n"
            + "attribute vec2 a_texcoord;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_Position = a_position;\n"
            + "  v_texcoord = a_texcoord;\n"
            + "}\n";

    private static final String FRAGMENT_SHADER = ""
            + "precision mediump float;\n"
            + "uniform sampler2D tex_sampler;\n"
            + "varying vec2 v_texcoord;\n"
            + "void main() {\n"
            + "  gl_FragColor = texture2D(tex_sampler, v_texcoord);\n"
            + "}\n";

    /**
     * Pairs with the quad corners in posVertices (bottom-left, bottom-right, top-left, top-right);
     * t = 0 falls on the top edge, so the texture's first row is drawn at the top of the quad.
     */
    private static final float[] TEXTURE_VERTICES = {0.0f, 1.0f, 1.0f, 1.0f, 0.0f, 0.0f, 1.0f, 0.0f};

    private int program;
    private int texSamplerHandle;
    private int texCoordHandle;
    private int positionHandle;
    private final FloatBuffer texVertices = floatBuffer(TEXTURE_VERTICES);
    private FloatBuffer posVertices;
    private int viewWidth;
    private int viewHeight;
    private int imageWidth;
    private int imageHeight;

    private static FloatBuffer floatBuffer(float[] values) {
        // Direct buffer in native byte order, 4 bytes per float, because glVertexAttribPointer
        // reads the memory itself; position(0) rewinds after put so GL reads from the first value.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public void init() {
        program = GlUtils.createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
        texSamplerHandle = GLES20.glGetUniformLocation(program, "tex_sampler");
        texCoordHandle = GLES20.glGetAttribLocation(program, "a_texcoord");
        positionHandle = GLES20.glGetAttribLocation(program, "a_position");
    }

    public void setImageSize(int width, int height) {
        imageWidth = width;
        imageHeight = height;
        computeOutputVertices();
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        computeOutputVertices();
    }

    public void render(int texture) {
        // Framebuffer 0 is the window surface, so drawing lands on screen even if an earlier pass
        // left an offscreen framebuffer bound.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(program);
        GLES20.glViewport(0, 0, viewWidth, viewHeight);
        // With blending off, the texture's pixels replace the cleared colour rather than mixing
        // with it.
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Until both sizes are known there is no quad, so the frame is only cleared.
        if (posVertices == null) {
            return;
        }
        GLES20.glVertexAttribPointer(texCoordHandle, 2, GLES20.GL_FLOAT, false, 0, texVertices);
        GLES20.glEnableVertexAttribArray(texCoordHandle);
        GLES20.glVertexAttribPointer(positionHandle, 2, GLES20.GL_FLOAT, false, 0, posVertices);
        GLES20.glEnableVertexAttribArray(positionHandle);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLES20.glUniform1i(texSamplerHandle, 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
    }

    private void computeOutputVertices() {
        // A zero or negative size leaves the previous quad, or none, in place.
        if (viewWidth <= 0 || viewHeight <= 0 || imageWidth <= 0 || imageHeight <= 0) {
            return;
        }
        float imageAspect = imageWidth / (float) imageHeight;
        float viewAspect = viewWidth / (float) viewHeight;
        // Example: a 2000x1000 image (aspect 2) in a 1000x1000 view (aspect 1) gives 0.5, so the
        // else branch keeps the full width and spans y from -0.5 to 0.5, leaving bars above and
        // below; a ratio above 1 narrows x instead.
        float relativeAspect = viewAspect / imageAspect;
        float x0, y0, x1, y1;
        if (relativeAspect > 1.0f) {
            x0 = -1.0f / relativeAspect;
            y0 = -1.0f;
            x1 = 1.0f / relativeAspect;
            y1 = 1.0f;
        } else {
            x0 = -1.0f;
            y0 = -relativeAspect;
            x1 = 1.0f;
            y1 = relativeAspect;
        }
        // Corner order matches TEXTURE_VERTICES so the triangle strip covers the rectangle with
        // each corner sampling its own texture corner.
        posVertices = floatBuffer(new float[]{x0, y0, x1, y0, x0, y1, x1, y1});
    }
}
