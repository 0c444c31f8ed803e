/*
 * Two-method callback for start and stop notifications.
 */
package com.android.recorder.model.listener;

public interface LifecycleCallback {
    void onStart();

    void onStop();
}
