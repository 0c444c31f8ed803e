package com.prisario.photoeditor.manager.album;

/**
 * Told when the device's photos change (added, deleted, moved between albums).
 */
public interface AlbumChangeListener {
    void onAlbumsChanged();
}
