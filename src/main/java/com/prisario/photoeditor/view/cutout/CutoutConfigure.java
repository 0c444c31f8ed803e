/*
 * Holds zoom limits and turns 0..100 progress values into a pen size and a hardness by
 * straight-line interpolation between their bounds. It only stores numbers and draws nothing. By
 * default the scale runs from 1 to 4, and every pen and hardness value is 0 until set.
 */
package com.prisario.photoeditor.view.cutout;

/**
 * Settings of a CutoutView: its zoom range, and the pen size and edge softness (hardness), each
 * chosen by a 0..100 progress between a minimum and a maximum in pixels. Setters return the
 * configure, so calls chain.
 */
public class CutoutConfigure {
    private float maxScale = 4f;
    private float minScale = 1f;
    private float minPenSize;
    private float maxPenSize;
    private int penSizeProgress;
    private float minHardness;
    private float maxHardness;
    private int hardnessProgress;

    public CutoutConfigure setMaxScale(float maxScale) {
        this.maxScale = maxScale;
        return this;
    }

    public CutoutConfigure setMinScale(float minScale) {
        this.minScale = minScale;
        return this;
    }

    public CutoutConfigure setMinPenSize(float minPenSize) {
        this.minPenSize = minPenSize;
        return this;
    }

    public CutoutConfigure setMaxPenSize(float maxPenSize) {
        this.maxPenSize = maxPenSize;
        return this;
    }

    public CutoutConfigure setPenSizeProgress(int penSizeProgress) {
        this.penSizeProgress = penSizeProgress;
        return this;
    }

    public CutoutConfigure setMinHardness(float minHardness) {
        this.minHardness = minHardness;
        return this;
    }

    public CutoutConfigure setMaxHardness(float maxHardness) {
        this.maxHardness = maxHardness;
        return this;
    }

    public CutoutConfigure setHardnessProgress(int hardnessProgress) {
        this.hardnessProgress = hardnessProgress;
        return this;
    }

    public float getMaxScale() {
        return maxScale;
    }

    public float getMinScale() {
        return minScale;
    }

    public float getPenSize() {
        // Example: min 10, max 50 and progress 25 give 10 + 40 * 25 / 100 = 20. Progress is not
        // clamped, so a value outside 0..100 goes past the bounds.
        return minPenSize + (maxPenSize - minPenSize) * penSizeProgress / 100f;
    }

    public float getHardness() {
        // Same formula as the pen size: progress 0 gives the minimum and 100 the maximum.
        return minHardness + (maxHardness - minHardness) * hardnessProgress / 100f;
    }
}
