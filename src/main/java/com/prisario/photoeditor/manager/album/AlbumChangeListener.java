/*
 * Callbacks for screens registered with AlbumManager, whose onAlbumsChanged calls are posted to
 * the main thread. The photo callbacks form a default chain, onPhotoSelected to onPhotoReplaced to
 * nothing, so a screen overrides only the one it needs.
 */
package com.prisario.photoeditor.manager.album;

import com.prisario.photoeditor.entity.Photo;

/**
 * Told when the device's photos change (added, deleted, moved between albums), and handed a photo
 * the album gives back to the screen.
 */
public interface AlbumChangeListener {
    void onAlbumsChanged();

    /** A photo the album gives back to this screen; a screen that only replaces takes it in onPhotoReplaced. */
    default void onPhotoSelected(Photo photo) {
        onPhotoReplaced(photo);
    }

    /** onPhotoSelected under the name of a screen whose picked photo replaces its selected one. */
    default void onPhotoReplaced(Photo photo) {
    }
}
