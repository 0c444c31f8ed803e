/*
 * Shows and hides the soft keyboard for a view through the context's InputMethodManager.
 */
package com.lb.library;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Focuses view and asks for the soft keyboard.
     */
    public static void showKeyboard(View view, Context context) {
        // The view is focused first so the input method has it as its target when asked to show.
        view.requestFocus();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideKeyboard(View view, Context context) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hiding goes by the view's window token, so the view must be attached to that window;
        // flag 0 adds no conditions.
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
