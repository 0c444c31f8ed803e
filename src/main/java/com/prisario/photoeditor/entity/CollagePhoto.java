/*
 * Holds one collage cell's photo and decodes and filters it on demand. The file at realPath is
 * decoded once, capped at MAX_SIZE, and cached as source. renderFilters draws the chosen filters
 * over source into bitmap, and getBitmap prefers that result. Setting a new path drops both caches
 * but keeps the filter choices, so renderFilters must run again before they show on the new file.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;

import app.photo.editor.model.filter.base.Filter;

import com.prisario.photoeditor.utils.BitmapFiles;

/**
 * A photo in a collage cell: the picked Photo, the file it is drawn from (realPath, replaced by a
 * crop), the decoded bitmap, and its filter, adjust and glitch choices.
 */
public class CollagePhoto {
    /** Longest side a cell photo is decoded to. */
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

    public CollagePhoto(Context context, Photo photo) {
        // Keeping the application context rather than the caller's means a cached photo never
        // holds an Activity alive.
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
        // Both caches go: source so the new file is read, and bitmap so a rendering of the old
        // file is not shown over it.
        source = null;
        bitmap = null;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterSetPosition() {
        return filterSetPosition;
    }

    /**
     * The position is stored with the filter so a filter list can reselect the same entry when the
     * cell is edited again.
     */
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

    /** The bitmap to draw: the filtered one once rendered, otherwise the decoded file. */
    public Bitmap getBitmap() {
        if (bitmap != null) {
            return bitmap;
        }
        return getSource();
    }

    private Bitmap getSource() {
        if (source == null) {
            // Decoded once and reused until setRealPath clears it; renderFilters always starts
            // from this unfiltered copy, so filters never stack on each other.
            source = BitmapFiles.decodeScaled(realPath, MAX_SIZE);
        }
        return source;
    }

    /**
     * Renders the filter, adjust and glitch choices over the decoded file with GPUImage; blocks
     * on the GL thread, so callers run it in the background. With no choice set, the decoded file
     * is drawn as it is.
     */
    public void renderFilters() {
        // Replaces any earlier rendering; source stays untouched, so changing a choice and calling
        // this again gives a fresh result.
        bitmap = Filter.render(context, getSource(), filter, adjustFilter, glitchFilter);
    }
}
