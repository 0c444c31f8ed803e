/*
 * Sets the shadow drawable of a SlidingUpPanelLayout by writing its private mShadowDrawable field
 * through reflection.
 */
package com.android.recorder.settings;

import android.graphics.drawable.Drawable;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.reflect.Field;

public class SlidingPanelHelper {

    // 通过反射替换面板的阴影图
    public static void setShadowDrawable(SlidingUpPanelLayout sl, Drawable d){
        final Class<?> cls = sl.getClass();
        try {
            // Looks only in the exact runtime class; any lookup or access failure is ignored,
            // leaving the panel unchanged.
            Field field = cls.getDeclaredField("mShadowDrawable");
            field.setAccessible(true);
            field.set(sl, d);
        }catch (Exception ignore) {
        }
    }


}
