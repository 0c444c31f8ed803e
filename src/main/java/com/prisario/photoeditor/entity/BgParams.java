/*
 * Holds one background choice that a background panel hands to the canvas. Every field is final
 * and set once in the constructor, so a changed choice needs a new instance.
 */
package com.prisario.photoeditor.entity;

/**
 * A canvas background as a background panel sets it: the colour or drawable, whether the colour
 * came from the picker, the gradient or shader drawable chosen, and the image path.
 */
public class BgParams {
    /**
     * Typed as Object, so a reader must check what it holds before casting it to a colour or a
     * drawable.
     */
    private final Object bgObject;
    private final boolean pickerColor;
    private final int gradientDrawableId;
    private final int shaderDrawableId;
    private final String imagePath;

    public BgParams(Object bgObject, boolean pickerColor, int gradientDrawableId, int shaderDrawableId, String imagePath) {
        this.bgObject = bgObject;
        this.pickerColor = pickerColor;
        this.gradientDrawableId = gradientDrawableId;
        this.shaderDrawableId = shaderDrawableId;
        this.imagePath = imagePath;
    }

    public Object getBgObject() {
        return bgObject;
    }

    public boolean isPickerColor() {
        return pickerColor;
    }

    public int getGradientDrawableId() {
        return gradientDrawableId;
    }

    public int getShaderDrawableId() {
        return shaderDrawableId;
    }

    public String getImagePath() {
        return imagePath;
    }
}
