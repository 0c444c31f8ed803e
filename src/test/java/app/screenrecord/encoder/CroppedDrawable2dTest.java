/*
 * Checks that CroppedDrawable2d pulls each texture edge inward by its crop amount, and that a crop
 * outside 0..1 throws and leaves the coordinates as they were.
 */
package app.screenrecord.encoder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

import java.nio.FloatBuffer;

import app.screenrecord.encoder.gles.Drawable2d;

public class CroppedDrawable2dTest {

    /**
     * Copies with absolute get(i), so the buffer's position is left where it was.
     */
    private static float[] coords(CroppedDrawable2d drawable) {
        FloatBuffer buffer = drawable.getTexCoordArray();
        float[] values = new float[buffer.capacity()];
        for (int i = 0; i < values.length; i++) {
            values[i] = buffer.get(i);
        }
        return values;
    }

    @Test
    public void cropMovesEachEdgeInwardAndRejectsValuesOutsideZeroToOne() {
        CroppedDrawable2d drawable = new CroppedDrawable2d(Drawable2d.Drawable2dPrefab.FULL_RECTANGLE);
        drawable.setCropLeft(0.1f);
        drawable.setCropRight(0.2f);
        drawable.setCropTop(0.3f);
        drawable.setCropBottom(0.4f);
        // Left 0.1 and right 1 - 0.2 = 0.8 give the x values; top 0.3 and bottom 1 - 0.4 = 0.6
        // give the y values. They appear as x,y pairs for the four corners.
        float[] expected = {0.1f, 0.3f, 0.8f, 0.3f, 0.1f, 0.6f, 0.8f, 0.6f};
        assertArrayEquals(expected, coords(drawable), 1e-6f);

        assertThrows(RuntimeException.class, () -> drawable.setCropLeft(1.5f));
        assertThrows(RuntimeException.class, () -> drawable.setCropBottom(-0.1f));
        assertArrayEquals(expected, coords(drawable), 1e-6f);
    }
}
