package stubs.device;

import android.graphics.SurfaceTexture;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceTexture;

/**
 * Stand-in for the GPU side of a SurfaceTexture: each frame the stand-in display posts gets the
 * current time as its timestamp (the real one is the frame's capture time); the texture image
 * itself stays empty.
 */
@Implements(SurfaceTexture.class)
public class ShadowFrameSurfaceTexture extends ShadowSurfaceTexture {

    @Implementation
    protected long nativeGetTimestamp() {
        // The time of the call, unlike Android's latched-frame timestamp.
        return System.nanoTime();
    }
}
