/*
 * A single callback that receives whether the save worked and the file's path, which is null
 * whenever success is false.
 */
package com.prisario.photoeditor.manager.save;

/**
 * Told how a save ended: whether it worked and, if so, the saved file's path.
 */
public interface SaveCallback {
    void onSaved(boolean success, String path);
}
