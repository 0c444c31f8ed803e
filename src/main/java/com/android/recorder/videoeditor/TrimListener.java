/*
 * Reports trim progress and the saved output path; VideoCutActivity treats a null path as failure.
 */
package com.android.recorder.videoeditor;

public interface TrimListener {
    void onSaveFinished(String outputFile);
    void onProgress(float progress);
}
