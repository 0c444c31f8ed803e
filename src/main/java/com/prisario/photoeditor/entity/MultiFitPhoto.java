/*
 * Holds one multi-fit photo and produces three bitmaps from it on demand: the decoded file, capped
 * at MAX_SIZE; a reduced copy for the blurred background; and a filtered rendering. getSource
 * decodes once and feeds the other two. getBlurBitmap caches one level at a time, and
 * renderFilters overwrites bitmap, which getBitmap then returns instead of the plain decode.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import app.photo.editor.model.filter.base.Filter;

import com.prisario.photoeditor.utils.BitmapFiles;

/**
 * A photo of the multi-fit screen: the picked Photo, its decoded bitmap, its blur and the bitmap
 * with the screen's filters rendered over it.
 */
public class MultiFitPhoto {
    /** Longest side a photo is decoded to. */
    private static final int MAX_SIZE = 1280;

    private final Context context;
    private final Photo photo;
    private Bitmap source;
    private Bitmap bitmap;
    private Bitmap blurBitmap;
    /**
     * -1 marks that no blur has been made yet; the cache check also tests blurBitmap for null.
     */
    private int blurLevel = -1;

    public MultiFitPhoto(Context context, Photo photo) {
        this.context = context.getApplicationContext();
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return photo.getRealPath();
    }

    /** The bitmap to draw: the filtered one once rendered, otherwise the decoded file. */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        return getSource();
    }

    public Bitmap getSource() {
        if (source == null) {
            source = BitmapFiles.decodeScaled(getRealPath(), MAX_SIZE);
        }
        return source;
    }

    /**
     * The decoded photo blurred for the background: shrunk by a factor growing with the level
     * (0..100) and drawn back enlarged. Kept until another level is asked for.
     */
    public Bitmap getBlurBitmap(int level) {
        Bitmap src = getSource();
        if (src == null) {
            return null;
        }
        // Rebuilt only when the level changes, so repeated draws at one level reuse the same
        // bitmap.
        if (blurBitmap == null || blurLevel != level) {
            // Integer division makes the factor step every four levels; for example, level 40
            // gives 1 + 10 = 11, and a 1280x960 source shrinks to 116x87. Level 0 gives a factor
            // of 1 and the full size.
            int factor = 1 + level / 4;
            // Math.max(1, ...) keeps each side at least one pixel when a large factor meets a
            // small source.
            blurBitmap = Bitmap.createScaledBitmap(src, Math.max(1, src.getWidth() / factor),
                    Math.max(1, src.getHeight() / factor), true);
            blurLevel = level;
        }
        return blurBitmap;
    }

    /**
     * Renders the filter and the adjust filter over the decoded file with GPUImage; blocks on the
     * GL thread, so callers run it in the background. With neither set, the decoded file is drawn
     * as it is.
     */
    public void renderFilters(Filter filter, Filter adjustFilter) {
        // Always renders from the unfiltered source, so calling this again with new filters
        // replaces the old result rather than stacking on it.
        bitmap = Filter.render(context, getSource(), filter, adjustFilter);
    }
}
