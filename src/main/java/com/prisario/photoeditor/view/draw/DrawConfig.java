/*
 * Plain mutable settings holder shared by reference with the doodle views. A view reads the widths
 * at each stroke start, so later setter calls affect the next stroke. The width bounds default to
 * 0, so both widths are 0 until min and max are set.
 */
package com.prisario.photoeditor.view.draw;

/**
 * Settings of a doodle view: zoom range, colour, opacity (0..100), and one size progress (0..100)
 * that picks both the pen width and the brush width between their minimum and maximum in pixels.
 * Setters return the config, so calls chain.
 */
public class DrawConfig {
    /**
     * Zoom bounds are only stored here. The default range is 1x to 4x.
     */
    private float maxScale = 4f;
    private float minScale = 1f;
    private int color = 0xFFFFFFFF;
    /**
     * Percent from 0 to 100; the view turns it into alpha 0..255.
     */
    private int penOpacity = 100;
    private float minPenWidth;
    private float maxPenWidth;
    private float minBrushWidth;
    private float maxBrushWidth;
    /**
     * A progress value from 0 to 100 that drives both widths below. It is not clamped.
     */
    private int penSize;

    public DrawConfig setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public DrawConfig setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public DrawConfig setColor(int color) {
        this.color = color;
        return this;
    }

    public DrawConfig setPenOpacity(int penOpacity) {
        this.penOpacity = penOpacity;
        return this;
    }

    public DrawConfig setMinPenWidth(float minPenWidth) {
        this.minPenWidth = minPenWidth;
        return this;
    }

    public DrawConfig setMaxPenWidth(float maxPenWidth) {
        this.maxPenWidth = maxPenWidth;
        return this;
    }

    public DrawConfig setMinBrushWidth(float minBrushWidth) {
        this.minBrushWidth = minBrushWidth;
        return this;
    }

    public DrawConfig setMaxBrushWidth(float maxBrushWidth) {
        this.maxBrushWidth = maxBrushWidth;
        return this;
    }

    public DrawConfig setPenSize(int penSize) {
        this.penSize = penSize;
        return this;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public int getColor() {
        return color;
    }

    public int getPenOpacity() {
        return penOpacity;
    }

    public int getPenSize() {
        return penSize;
    }

    public float getPenWidth() {
        // Linear interpolation. With min 4, max 24 and penSize 50, the width is 4 + 20 * 50 / 100
        // = 14. A penSize above 100 goes past max.
        return minPenWidth + (maxPenWidth - minPenWidth) * penSize / 100f;
    }

    public float getBrushWidth() {
        // The same interpolation over the brush bounds, so one size slider moves both widths
        // together.
        return minBrushWidth + (maxBrushWidth - minBrushWidth) * penSize / 100f;
    }
}
