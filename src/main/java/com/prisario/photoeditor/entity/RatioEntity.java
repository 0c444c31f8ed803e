/*
 * Describes one canvas ratio offered by the ratio tools. Instances are immutable and compare by id
 * alone. getRatioEntity looks up an id in the list RatioUtils.createRatios builds, so a stored id
 * can be turned back into its ratio.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;

import com.prisario.photoeditor.utils.RatioUtils;

/**
 * A canvas ratio offered by the ratio tools: its name and icon, and width:height (-1:-1 for
 * free, 0:0 for the photo's own). Ratios are equal when their ids are.
 */
public class RatioEntity {
    private final int id;
    private final String ratioName;
    private final int drawableId;
    private final int width;
    private final int height;

    public RatioEntity(int id, String ratioName, int drawableId, int width, int height) {
        this.id = id;
        this.ratioName = ratioName;
        this.drawableId = drawableId;
        this.width = width;
        this.height = height;
    }

    public int getId() {
        return id;
    }

    public String getRatioName() {
        return ratioName;
    }

    public int getDrawableId() {
        return drawableId;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean equals(Object o) {
        // Only the id is compared, so two entries with different names or sizes but the same id
        // count as one ratio.
        return this == o || (o instanceof RatioEntity && ((RatioEntity) o).id == id);
    }

    @Override
    public int hashCode() {
        // The id is its own hash, which keeps hashCode consistent with equals.
        return id;
    }

    /** The ratio of RatioUtils.createRatios with the given id, or null when there is none. */
    public static RatioEntity getRatioEntity(Context context, int id) {
        // Builds the whole list on every call and scans it in order, returning the first entry
        // whose id matches.
        for (RatioEntity entity : RatioUtils.createRatios(context)) {
            if (entity.id == id) {
                return entity;
            }
        }
        return null;
    }
}
