/*
 * Receives the edit view's state whenever its picture or background changes.
 */
package com.prisario.photoeditor.view.cutout.edit;

/**
 * Told by a CutoutEditView when what it shows changes.
 */
public interface CutoutEditListener {
    void onStateChanged(CutoutState state);
}
