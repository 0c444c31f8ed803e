/*
 * Lets DoodleView's owner hear of each stroke or dot it adds.
 */
package com.android.recorder.view.doodle;

public interface DoodleSaveCallback {
    /**
     * A new stroke has been added to the canvas.
     */
    void onItemAdded();
}
