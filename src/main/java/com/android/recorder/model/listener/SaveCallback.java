/*
 * Callback for a save: success with the saved path, plus finish and release.
 */
package com.android.recorder.model.listener;

public interface SaveCallback {
    void finish();

    void release();

    void onSuccess(String path);
}
