package stubs.device;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.IVirtualDisplayCallback;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.view.Display;
import android.view.Surface;

import java.lang.reflect.Proxy;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a granted MediaProjection (the device's screen capture): createVirtualDisplay gives
 * a stand-in VirtualDisplay that sends frames into the given surface; stop() ends the projection.
 */
@Implements(MediaProjection.class)
public class ShadowProjection {
    private boolean stopped;

    /**
     * Both constructors ignore their arguments.
     */
    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl) {
    }

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                  Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (stopped) {
            throw new IllegalStateException("projection stopped");
        }
        // The name, dpi, flags, callback and handler are ignored; the display gets only the
        // surface, and the callback is never invoked.
        VirtualDisplay display = ReflectionHelpers.callConstructor(VirtualDisplay.class,
                ClassParameter.from(DisplayManagerGlobal.class, null),
                ClassParameter.from(Display.class, null),
                ClassParameter.from(IVirtualDisplayCallback.class, null),
                ClassParameter.from(Surface.class, surface));
        ShadowFrameVirtualDisplay.extract(display).setSize(width, height);
        return display;
    }

    /** The system side of the grant: it allows capturing playback audio. */
    @Implementation
    protected IMediaProjection getProjection() {
        // Every boolean method answers true and every other one answers null.
        return (IMediaProjection) Proxy.newProxyInstance(IMediaProjection.class.getClassLoader(),
                new Class<?>[] {IMediaProjection.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? Boolean.TRUE : null);
    }

    @Implementation
    protected void stop() {
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }
}
