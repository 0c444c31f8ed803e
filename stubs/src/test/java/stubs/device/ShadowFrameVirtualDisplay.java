package stubs.device;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.os.Handler;
import android.os.Looper;
import android.view.Display;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.ref.WeakReference;

/**
 * Stand-in for a projection's VirtualDisplay: the frame source. While it has a surface and is not
 * released it sends a frame every FRAME_INTERVAL_MS on the main looper: into a SurfaceTexture's
 * surface as a frame-available event (what the display compositor does), into any other surface
 * (an ImageReader's) as one solid-coloured canvas frame.
 */
@Implements(VirtualDisplay.class)
public class ShadowFrameVirtualDisplay {
    public static final long FRAME_INTERVAL_MS = 33;
    public static final int FRAME_COLOR = Color.rgb(0x20, 0x80, 0xC0);

    private final Handler handler = new Handler(Looper.getMainLooper());
    private Surface surface;
    private boolean released;
    private int width;
    private int height;
    private int frameCount;

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (released || surface == null) {
                return;
            }
            sendFrame(surface);
            frameCount++;
            handler.postDelayed(this, FRAME_INTERVAL_MS);
        }
    };

    static ShadowFrameVirtualDisplay extract(VirtualDisplay display) {
        return Shadow.extract(display);
    }

    /**
     * The display manager, display and callback token are ignored; only the surface is kept, and
     * it starts the frame loop.
     */
    @Implementation
    protected void __constructor__(DisplayManagerGlobal global, Display display, IVirtualDisplayCallback token, Surface surface) {
        setSurface(surface);
    }

    /**
     * These are stored but never read in this stub.
     */
    void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected Surface getSurface() {
        return surface;
    }

    @Implementation
    protected void setSurface(Surface surface) {
        this.surface = surface;
        handler.removeCallbacks(frameTask);
        if (surface != null && !released) {
            handler.postDelayed(frameTask, FRAME_INTERVAL_MS);
        }
    }

    @Implementation
    protected void release() {
        // This only stops the frame loop; the surface stays attached.
        released = true;
        handler.removeCallbacks(frameTask);
    }

    public int getFrameCount() {
        return frameCount;
    }

    private void sendFrame(Surface target) {
        if (!target.isValid()) {
            return;
        }
        SurfaceTexture texture = ((ShadowSurface) Shadow.extract(target)).getSurfaceTexture();
        if (texture != null) {
            ReflectionHelpers.callStaticMethod(SurfaceTexture.class, "postEventFromNative",
                    ClassParameter.from(WeakReference.class, new WeakReference<>(texture)));
        } else {
            Canvas canvas = target.lockCanvas(null);
            // Every frame is this one colour, never the screen's content.
            canvas.drawColor(FRAME_COLOR);
            target.unlockCanvasAndPost(canvas);
        }
    }
}
