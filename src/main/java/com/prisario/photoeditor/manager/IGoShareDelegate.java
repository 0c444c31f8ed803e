/*
 * Parcelable so it can travel inside BaseParams. An implementation may run the share action at
 * once, as GoShareDelegate does, or later, or not at all.
 */
package com.prisario.photoeditor.manager;

import android.app.Activity;
import android.os.Parcelable;

/**
 * Decides when an editor's "open the share screen" step runs after a save. The runnable opens the
 * share screen.
 */
public interface IGoShareDelegate extends Parcelable {
    void goShare(Activity activity, Runnable goShareAction);
}
