package stubs.device;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaCodec;

import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for an encoder's input surface (MediaCodec.createInputSurface), on top of Robolectric's
 * buffer-mode codec: each frame swapped onto the surface (see ShadowRecordableEGL14) is queued as
 * one small input buffer stamped with the current time, and signalEndOfInputStream queues the
 * end-of-stream buffer. The codec itself is the one registered with ShadowMediaCodec.addEncoder
 * (see DeviceStandIns).
 */
@Implements(MediaCodec.class)
public class ShadowInputSurfaceCodec extends ShadowMediaCodec {
    static final int FRAME_BYTES = 64;
    private static final Map<Surface, MediaCodec> INPUT_SURFACES = new ConcurrentHashMap<>();

    @RealObject
    private MediaCodec realCodec;

    @Implementation
    protected Surface createInputSurface() {
        Surface surface = new Surface(new SurfaceTexture(0));
        INPUT_SURFACES.put(surface, realCodec);
        return surface;
    }

    @Implementation
    protected void signalEndOfInputStream() {
        queue(realCodec, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
    }

    /**
     * One frame drawn onto surface; ignored when surface is no codec's input surface.
     */
    static void onFrameSwapped(Surface surface) {
        MediaCodec codec = surface == null ? null : INPUT_SURFACES.get(surface);
        if (codec != null) {
            // Each swap becomes 64 filler bytes, not the drawn picture, stamped with the time of
            // the swap.
            queue(codec, FRAME_BYTES, 0);
        }
    }

    private static void queue(MediaCodec codec, int size, int flags) {
        synchronized (codec) {
            int index = codec.dequeueInputBuffer(10000L);
            // A frame that gets no free input buffer within 10 ms is dropped silently.
            if (index < 0) {
                return;
            }
            ByteBuffer buffer = codec.getInputBuffer(index);
            for (int i = 0; i < size; i++) {
                buffer.put((byte) i);
            }
            codec.queueInputBuffer(index, 0, size, System.nanoTime() / 1000L, flags);
        }
    }
}
