/*
 * Restricts how many characters an EditText accepts.
 */
package com.lb.library;

import android.text.InputFilter;
import android.widget.EditText;

public final class EditTextUtils {

    private EditTextUtils() {
    }

    /**
     * Caps the text at max characters. Replaces any filters set before.
     */
    public static void limitLength(EditText editText, int max) {
        // LengthFilter cuts each edit short so the text stays within max characters.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(max)});
    }
}
