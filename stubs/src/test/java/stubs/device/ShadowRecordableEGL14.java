package stubs.device;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEGL14;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's EGL/GLES renderer, on top of Robolectric's EGL14 (which has no GPU:
 * nothing is drawn). It remembers which Surface each window surface was made on, so that a
 * swapBuffers hands one frame to that surface's consumer, the encoder's input surface
 * (ShadowInputSurfaceCodec).
 */
@Implements(EGL14.class)
public class ShadowRecordableEGL14 extends ShadowEGL14 {
    private static final Map<EGLSurface, Surface> WINDOW_SURFACES = new ConcurrentHashMap<>();

    @Implementation
    protected static EGLSurface eglCreateWindowSurface(EGLDisplay dpy, EGLConfig config, Object win, int[] attribList, int offset) {
        EGLSurface eglSurface = ShadowEGL14.eglCreateWindowSurface(dpy, config, win, attribList, offset);
        if (win instanceof Surface) {
            WINDOW_SURFACES.put(eglSurface, (Surface) win);
        }
        return eglSurface;
    }

    @Implementation
    protected static boolean eglSwapBuffers(EGLDisplay dpy, EGLSurface surface) {
        ShadowInputSurfaceCodec.onFrameSwapped(WINDOW_SURFACES.get(surface));
        return ShadowEGL14.eglSwapBuffers(dpy, surface);
    }

    @Implementation
    protected static boolean eglDestroySurface(EGLDisplay dpy, EGLSurface surface) {
        // This only forgets the mapping and returns true even for a surface that was never created
        // here.
        WINDOW_SURFACES.remove(surface);
        return true;
    }
}
