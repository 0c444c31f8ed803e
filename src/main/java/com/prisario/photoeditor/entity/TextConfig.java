/*
 * A text style preset that a text sticker copies its look from. It has no setters, so every field
 * except the white default text colour comes from whatever fills it from the bundled list. Presets
 * compare and hash by name only.
 */
package com.prisario.photoeditor.entity;

import com.prisario.photoeditor.utils.color.GradientPair;

import java.util.Objects;

/**
 * A text style preset (from the bundled list, see TextConfigs): its preview picture and the text
 * colour, typeface style, stroke, shadow and colour layers a text sticker takes from it. Presets
 * are equal when their names are.
 */
public class TextConfig {
    private String name;
    private String previewIcon;
    /**
     * Opaque white unless the preset sets a colour, so a preset that omits it still draws readable
     * text.
     */
    private int textColor = 0xFFFFFFFF;
    private int typefaceStyle;
    private boolean strokeEnabled;
    private int strokeWidth;
    private boolean shadowEnabled;
    /**
     * The four colour layers have no default and are null when the preset leaves them out.
     */
    private GradientPair fillColor;
    private GradientPair borderColor;
    private GradientPair shadowColor;
    private GradientPair backgroundColor;

    public String getName() {
        return name;
    }

    public String getPreviewIcon() {
        return previewIcon;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
    }

    public boolean isStrokeEnabled() {
        return strokeEnabled;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public GradientPair getFillColor() {
        return fillColor;
    }

    public GradientPair getBorderColor() {
        return borderColor;
    }

    public GradientPair getShadowColor() {
        return shadowColor;
    }

    public GradientPair getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public boolean equals(Object o) {
        // Only the name is compared, so two presets with the same name but different styles count
        // as one.
        return this == o || (o instanceof TextConfig && Objects.equals(name, ((TextConfig) o).name));
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
