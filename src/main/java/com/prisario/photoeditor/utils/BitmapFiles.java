package com.prisario.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Snapshots of the editing views' layers on disk, used by their undo histories: save writes a
 * bitmap as PNG (keeping transparency), load draws a saved file back into an existing bitmap of
 * the same size, replacing its pixels.
 */
public final class BitmapFiles {

    private BitmapFiles() {
    }

    /** Returns false when the file could not be written. */
    public static boolean save(Bitmap bitmap, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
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
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        new Canvas(target).drawBitmap(saved, 0, 0, paint);
        saved.recycle();
        return true;
    }
}
