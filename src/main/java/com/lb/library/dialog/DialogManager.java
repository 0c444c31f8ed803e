/*
 * Tracks the CommonDialogs that are showing, in a static list that CommonDialog fills and empties
 * from its lifecycle callbacks.
 */
package com.lb.library.dialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the CommonDialogs that are showing, so they can be closed together.
 */
public final class DialogManager {

    private static final List<CommonDialog> DIALOGS = new ArrayList<>();

    private DialogManager() {
    }

    static void add(CommonDialog dialog) {
        DIALOGS.add(dialog);
    }

    static void remove(CommonDialog dialog) {
        DIALOGS.remove(dialog);
    }

    /**
     * Dismisses every CommonDialog that is showing. Call on the main thread.
     */
    public static void dismissAll() {
        // A copy is iterated because each dismiss triggers onStop, which removes the dialog from
        // DIALOGS during the loop.
        for (CommonDialog dialog : new ArrayList<>(DIALOGS)) {
            dialog.dismiss();
        }
    }
}
