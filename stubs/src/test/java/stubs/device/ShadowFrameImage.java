package stubs.device;

import android.graphics.Color;
import android.media.Image;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowImageReader;

import java.nio.ByteBuffer;

/**
 * Stand-in for the pixels of an image that an ImageReader acquires from the stand-in frame source
 * (ShadowFrameVirtualDisplay): one RGBA_8888 plane of the image's size in the frame colour.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage")
public class ShadowFrameImage extends ShadowImageReader.ShadowSurfaceImage {

    @Implementation
    protected Image.Plane[] getPlanes() {
        final int width = getWidth();
        final ByteBuffer pixels = ByteBuffer.allocateDirect(width * getHeight() * 4);
        // Every call builds a new buffer in FRAME_COLOR, whatever was drawn, unlike Android, whose
        // planes hold the frame's own pixels.
        int color = ShadowFrameVirtualDisplay.FRAME_COLOR;
        while (pixels.hasRemaining()) {
            pixels.put((byte) Color.red(color)).put((byte) Color.green(color)).put((byte) Color.blue(color)).put((byte) 0xff);
        }
        pixels.rewind();
        return new Image.Plane[] {new Image.Plane() {
            @Override
            public int getRowStride() {
                return width * 4;
            }

            @Override
            public int getPixelStride() {
                return 4;
            }

            @Override
            public ByteBuffer getBuffer() {
                return pixels;
            }
        }};
    }
}
