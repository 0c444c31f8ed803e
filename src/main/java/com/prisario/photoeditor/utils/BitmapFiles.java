/*
 * Collects static bitmap and file helpers used by the editors. decodeScaled and isPhotoAvailable
 * read only the image bounds first, which costs no pixel memory. save and load are a pair: save
 * writes PNG and load decodes it and copies the pixels into the caller's bitmap in place.
 * composeBorder builds a new bitmap from a photo, a pattern and a mask. No method throws on a file
 * error; each reports it through its return value.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmaps and files: decodeScaled reads a photo at a bounded size; save and load keep snapshots of
 * the editing views' layers for their undo histories (save writes PNG, keeping transparency; load
 * draws a saved file back into an existing bitmap of the same size, replacing its pixels).
 */
public final class BitmapFiles {

    private BitmapFiles() {
    }

    /**
     * Decodes the file at path, halving its size until the longest side is at most maxSize. Null
     * when the file cannot be read.
     */
    public static Bitmap decodeScaled(String path, int maxSize) {
        // The first pass with inJustDecodeBounds fills only outWidth and outHeight and returns no
        // bitmap.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        int sample = 1;
        // For example, 4000x3000 with maxSize 1080: 4000 and 2000 are too large, 1000 fits, so the
        // sample size is 4. An unreadable file leaves no positive size, the loop never runs, and
        // the second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / sample > maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return decode(path, options);
    }

    private static Bitmap decode(String path, BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(path)) {
            // decodeStream also returns null, without throwing, when the data is not an image.
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /** Whether the file at path is an image that can be decoded. */
    public static boolean isPhotoAvailable(Context context, String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        decode(path, options);
        // Both sides must be positive; a failed bounds decode leaves them at 0 or below.
        return options.outWidth > 0 && options.outHeight > 0;
    }

    /** Returns false when the file could not be written. */
    public static boolean save(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless and keeps alpha, so a layer snapshot restores exactly; quality 100
            // has no effect on PNG.
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Returns false, leaving target unchanged, when the file cannot be decoded. */
    public static boolean load(Bitmap target, String path) {
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(path)) {
            saved = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        if (saved == null) {
            return false;
        }
        Paint paint = new Paint();
        // SRC mode replaces the target's pixels, alpha included, instead of blending; otherwise
        // transparent areas of the snapshot would leave the newer strokes visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(target).drawBitmap(saved, 0, 0, paint);
        // The decoded copy is only needed for this draw, so its pixel memory is released right
        // away.
        saved.recycle();
        return true;
    }

    /**
     * The photo with a pattern border: the pattern shows over the photo where the border mask is
     * opaque, both stretched over the photo. A missing pattern or mask leaves the photo as it is.
     */
    public static Bitmap composeBorder(Bitmap src, Bitmap pattern, Bitmap border) {
        if (pattern == null || border == null) {
            // In this case the caller gets src itself, not a copy, so recycling the result also
            // recycles the input.
            return src;
        }
        Rect bounds = new Rect(0, 0, src.getWidth(), src.getHeight());
        Bitmap frame = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        // The mask is stretched to the photo's size first, and its alpha decides where the pattern
        // may appear.
        canvas.drawBitmap(border, null, bounds, paint);
        // SRC_IN keeps the pattern only where the mask is already opaque, scaled by the mask's
        // alpha, and clears everything else.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(pattern, null, bounds, paint);
        // The photo is copied into a mutable ARGB_8888 bitmap, so src stays unchanged and an
        // immutable source can still be drawn on.
        Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
        new Canvas(result).drawBitmap(frame, 0, 0, null);
        return result;
    }
}
