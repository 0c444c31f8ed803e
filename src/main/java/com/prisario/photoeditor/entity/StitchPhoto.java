package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.photo.editor.model.filter.base.Filter;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * A photo of the stitch view: the picked Photo, the file it is drawn from (realPath, replaced by a
 * crop), the decoded bitmap, its filter, adjust and glitch choices, and its rotation and flips.
 */
public class StitchPhoto {
    /** Longest side a photo is decoded to. */
    private static final int MAX_SIZE = 1280;

    private final Context context;
    private final Photo photo;
    private String realPath;
    private Bitmap source;
    private Bitmap bitmap;
    private Filter filter;
    private int filterSetPosition;
    private Filter adjustFilter;
    private Filter glitchFilter;
    private int rotateDegrees;
    private boolean hFlipped;
    private boolean vFlipped;

    public StitchPhoto(Context context, Photo photo) {
        this.context = context.getApplicationContext();
        this.photo = photo;
        this.realPath = photo.getRealPath();
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getData() {
        return photo.getData();
    }

    public String getRealPath() {
        return realPath;
    }

    /** A new file (e.g. a crop) is decoded anew on the next getBitmap. */
    public void setRealPath(String realPath) {
        this.realPath = realPath;
        source = null;
        bitmap = null;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    public void setFilter(Filter filter, int filterSetPosition) {
        this.filter = filter;
        this.filterSetPosition = filterSetPosition;
    }

    public Filter getAdjustFilter() {
        return adjustFilter;
    }

    public void setAdjustFilter(Filter adjustFilter) {
        this.adjustFilter = adjustFilter;
    }

    public Filter getGlitchFilter() {
        return glitchFilter;
    }

    public void setGlitchFilter(Filter glitchFilter) {
        this.glitchFilter = glitchFilter;
    }

    /** Turns the photo a quarter turn clockwise. */
    public void rotate(Context context) {
        rotateDegrees = (rotateDegrees + 90) % 360;
    }

    /** Mirrors the photo left to right as it is shown. */
    public void hFlip(Context context) {
        hFlipped = !hFlipped;
    }

    /** Mirrors the photo top to bottom as it is shown. */
    public void vFlip(Context context) {
        vFlipped = !vFlipped;
    }

    public int getRotateDegrees() {
        return rotateDegrees;
    }

    public boolean isHFlipped() {
        return hFlipped;
    }

    public boolean isVFlipped() {
        return vFlipped;
    }

    /** Width as shown, after the rotation; 0 when the file cannot be read. */
    public int getShownWidth() {
        Bitmap b = getBitmap();
        if (b == null) {
            return 0;
        }
        return rotateDegrees % 180 == 0 ? b.getWidth() : b.getHeight();
    }

    /** Height as shown, after the rotation; 0 when the file cannot be read. */
    public int getShownHeight() {
        Bitmap b = getBitmap();
        if (b == null) {
            return 0;
        }
        return rotateDegrees % 180 == 0 ? b.getHeight() : b.getWidth();
    }

    /** Whether a filter, adjust or glitch choice is set. */
    public boolean hasFilters() {
        return filter != null || adjustFilter != null || glitchFilter != null;
    }

    /** The bitmap to draw: the filtered one once rendered, otherwise the decoded file. */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        return getSource();
    }

    private Bitmap getSource() {
        if (source == null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(options);
            int sample = 1;
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SIZE) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            source = decode(options);
        }
        return source;
    }

    /** Null when the file cannot be read. */
    private Bitmap decode(BitmapFactory.Options options) {
        try (InputStream in = new FileInputStream(realPath)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Renders the filter, adjust and glitch choices over the decoded file with GPUImage; blocks
     * on the GL thread, so callers run it in the background. With no choice set, the decoded file
     * is drawn as it is.
     */
    public void renderFilters() {
        Bitmap src = getSource();
        List<GPUImageFilter> parts = new ArrayList<>();
        if (filter != null) {
            parts.add(filter);
        }
        if (adjustFilter != null) {
            parts.add(adjustFilter);
        }
        if (glitchFilter != null) {
            parts.add(glitchFilter);
        }
        if (src == null || parts.isEmpty()) {
            bitmap = null;
            return;
        }
        GPUImage gpuImage = new GPUImage(context);
        gpuImage.setFilter(new GPUImageFilterGroup(parts));
        bitmap = gpuImage.getBitmapWithFilterApplied(src);
    }
}
