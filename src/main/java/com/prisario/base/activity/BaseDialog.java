/*
 * Routes BaseDialogFragment's window hooks to createBackground and adjustWindowParams. The final
 * overrides forward the base class's calls there, and those hooks' defaults reach the base
 * behaviour through super, so subclasses override only the new names.
 */
package com.prisario.base.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

/**
 * The same dialog base as BaseDialogFragment, whose hooks are named createBackground and
 * adjustWindowParams.
 */
public abstract class BaseDialog<T extends Activity> extends BaseDialogFragment<T> {

    protected Drawable createBackground() {
        // Calls super and not the method itself: a plain getWindowBackground() call would come
        // back through the final override into this method forever.
        return super.getWindowBackground();
    }

    protected void adjustWindowParams(WindowManager.LayoutParams layoutParams) {
        super.setupWindowParams(layoutParams);
    }

    @Override
    protected final Drawable getWindowBackground() {
        return createBackground();
    }

    @Override
    protected final void setupWindowParams(WindowManager.LayoutParams layoutParams) {
        adjustWindowParams(layoutParams);
    }
}
