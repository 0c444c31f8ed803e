/*
 * Callbacks from CollageView after layout passes, selection changes and photo list edits, sent
 * only once a listener is set.
 */
package com.prisario.photoeditor.view.collage;

/**
 * Told by the collage view when its cells, selection or photos change.
 */
public interface CollageOperateListener {
    void onLayoutUpdated();

    void onSelectionCleared();

    void onPhotoAdded();

    /** A cell was tapped; a negative index means the background between the cells. */
    void onLayoutSelected(CollageLayout layout);

    void onPhotoRemoved();
}
