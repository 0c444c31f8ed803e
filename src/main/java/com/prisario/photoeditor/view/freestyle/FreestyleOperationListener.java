package com.prisario.photoeditor.view.freestyle;

import android.view.MotionEvent;

import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;

/**
 * What FreeStyleView tells its host about the photos on it.
 */
public interface FreestyleOperationListener {
    /** A photo was added to the view, touched, or brought forward. */
    void onPhotoChanged(FreestylePhoto current);

    /** A photo was tapped; scroll is true when the tap selected a different photo. */
    void onPhotoSelected(FreestylePhoto current, boolean scroll);

    /** A photo was tapped twice in quick succession. */
    default void onPhotoDoubleClicked(FreestylePhoto current) {
    }

    /** A photo is being taken off the view. */
    void onPhotoReleased(FreestylePhoto current);

    /** A photo was moved, scaled, rotated or flipped. */
    void onPhotoTransformed(FreestylePhoto current);

    /** A press landed on no photo. */
    void onCanvasTouched(MotionEvent event);
}
