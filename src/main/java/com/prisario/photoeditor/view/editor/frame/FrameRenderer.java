/*
 * Static helpers that resolve a FrameBean.Frame to an image file, relative to its unzip folder
 * when it has one, and then either decode the file into a drawable or read only its pixel size.
 * Both methods fall back quietly when the file is missing or cannot be decoded, so callers always
 * get something drawable and a size that is safe to divide by.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.FrameBean;

import java.io.File;

/**
 * The picture of a frame overlay: the frame's image file in its unzipped folder (or the frame
 * path itself when the frame has no folder). A frame whose file is not there draws nothing and
 * counts as 1x1.
 */
public final class FrameRenderer {

    /**
     * Only static methods, so no instances.
     */
    private FrameRenderer() {
    }

    private static File getFrameFile(FrameBean.Frame frame) {
        // A null frame, or a frame without an image name, has no file, and both public methods
        // then take their fallback.
        if (frame == null || frame.getFrame() == null) {
            return null;
        }
        return frame.getUnzipPath() != null ? new File(frame.getUnzipPath(), frame.getFrame()) : new File(frame.getFrame());
    }

    /** The frame image stretched over its bounds; a transparent drawable when there is no file. */
    public static Drawable createDrawable(Context context, FrameBean.Frame frame) {
        File file = getFrameFile(frame);
        // isFile rejects missing paths and directories. A file that BitmapFactory cannot decode
        // gives null and the same transparent fallback.
        Bitmap bitmap = file != null && file.isFile() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
        if (bitmap == null) {
            return new ColorDrawable(Color.TRANSPARENT);
        }
        // The full image is decoded on every call; nothing is cached here.
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    /** Width and height of the frame image in pixels; {1, 1} when there is no file. */
    public static int[] getFrameSize(Context context, FrameBean.Frame frame) {
        File file = getFrameFile(frame);
        if (file != null && file.isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is read, so the size is found without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            // A failed bounds decode leaves outWidth and outHeight non-positive, which leads to
            // the {1, 1} fallback.
            if (options.outWidth > 0 && options.outHeight > 0) {
                return new int[]{options.outWidth, options.outHeight};
            }
        }
        return new int[]{1, 1};
    }
}
