/*
 * Adds nothing to CutoutPen: an opaque white stroke in the default mode, used as a mask.
 */
package com.prisario.photoeditor.view.cutout.pen;

import android.content.Context;

/**
 * Erases the cut: its stroke is the mask through which CutoutView brings the original picture
 * back.
 */
public class ErasePen extends CutoutPen {

    public ErasePen(Context context) {
        super(context);
    }
}
