/*
 * Immutable pair of a text label and a drawable, set once in the constructor and read through
 * getters.
 */
package com.android.recorder.model.entity;

import android.graphics.drawable.Drawable;

public class LabeledIcon {
    private final String label;
    private final Drawable icon;
    public LabeledIcon(String label, Drawable icon) {
        this.label = label;
        this.icon = icon;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getLabel() {
        return label;
    }
}
