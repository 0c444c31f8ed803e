/*
 * Parcelable so it can travel inside BaseParams or ShareParams. Each implementation decides
 * whether and when to run the closing step it is given.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Takes the user back to the host app's home from an editor or the share screen. The runnable is
 * the screen's own closing step.
 */
public interface IGoHomeDelegate extends Parcelable {
    void goHome(Activity activity, Runnable runnable);
}
