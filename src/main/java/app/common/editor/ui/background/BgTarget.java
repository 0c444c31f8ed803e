/*
 * Lets code hand a Bitmap to a view as its background without knowing the view's type.
 */
package app.common.editor.ui.background;

import android.graphics.Bitmap;

/**
 * A view that can show a picked image as its background.
 */
public interface BgTarget {
    void setImageBg(Bitmap bitmap);
}
