/*
 * Checks two FfmpegUtil helpers with worked numbers: fitting a width and height into a target box,
 * and sizing and recursively deleting a folder of clips.
 */
package com.prisario.ffmpegtrimlib.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;

public class FfmpegUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resetVideoXYFitsTheVideoByItsWiderSide() {
        // 607 is 1080 * 1080 / 1920 = 607.5 cut to an int; 540 is 1080 * 960 / 1920.
        assertArrayEquals(new int[]{1080, 607}, FfmpegUtil.resetVideoXY(new int[]{1080, 1920}, 1920, 1080));
        assertArrayEquals(new int[]{540, 960}, FfmpegUtil.resetVideoXY(new int[]{1080, 960}, 1080, 1920));
    }

    @Test
    public void tempFolderIsMeasuredAndDeletedWithItsContents() throws Exception {
        File dir = folder.newFolder("ffmpeg");
        new File(dir, "sub").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "sub/piece.mp4"))) {
            // 1536 bytes is 1.5 × 1024, hence "1.50KB"; the file sits in a subfolder, so the size
            // must be summed recursively.
            out.write(new byte[1536]);
        }
        assertEquals("1.50KB", Utils.getAutoFileOrFilesSize(dir.getPath()));

        FfmpegUtil.delete(dir.getPath() + "/");

        assertFalse(dir.exists());
    }
}
