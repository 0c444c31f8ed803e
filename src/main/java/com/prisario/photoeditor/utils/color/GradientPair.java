/*
 * Holds an immutable pair of colour ints compared by value, so two pairs built from the same two
 * colours in the same order count as equal and hash alike.
 */
package com.prisario.photoeditor.utils.color;

/**
 * Two colours of a left-to-right gradient; equal colours make a plain colour, and (0, 0) stands
 * for no colour at all.
 */
public class GradientPair {
    private final int firstColor;
    private final int secondColor;

    public GradientPair(int firstColor, int secondColor) {
        this.firstColor = firstColor;
        this.secondColor = secondColor;
    }

    public int getFirstColor() {
        return firstColor;
    }

    public int getSecondColor() {
        return secondColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof GradientPair)) return false;
        GradientPair other = (GradientPair) o;
        return firstColor == other.firstColor && secondColor == other.secondColor;
    }

    @Override
    public int hashCode() {
        // Mixes both colours so that swapped pairs usually differ: (1, 2) gives 33 while (2, 1)
        // gives 63; large colour ints simply wrap around in int arithmetic.
        return 31 * firstColor + secondColor;
    }
}
