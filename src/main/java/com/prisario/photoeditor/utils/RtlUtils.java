/*
 * Reports whether the current default locale lays text out right to left; the answer depends on
 * the locale alone, not on any view's own layout direction.
 */
package com.prisario.photoeditor.utils;

import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * Right-to-left check of the current locale.
 */
public final class RtlUtils {

    private RtlUtils() {
    }

    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }
}
