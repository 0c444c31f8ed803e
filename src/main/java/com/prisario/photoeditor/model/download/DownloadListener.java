/*
 * Receives a download's start, progress and final result; all three methods are empty defaults, so
 * an implementer overrides only the events it needs.
 */
package com.prisario.photoeditor.model.download;

/**
 * Callbacks of a download, on the main thread. The key is the URL of a file, or the name of a
 * group. States given to onDownloadStateChanged: 0 done, 1 failed, 2 network error.
 */
public interface DownloadListener {

    default void onDownloadStart(String key) {
    }

    default void onDownloadProgress(String key, long loaded, long total) {
    }

    default void onDownloadStateChanged(String key, int state) {
    }
}
