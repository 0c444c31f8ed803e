/*
 * Immutable value that carries one number, set once by the constructor and read straight from the
 * public final field.
 */
package com.prisario.photoeditor.view.cutout.edit;

/**
 * What a CutoutEditView reports: the background's opacity, 0 to 100.
 */
public class CutoutState {
    public final int opacity;

    public CutoutState(int opacity) {
        this.opacity = opacity;
    }
}
