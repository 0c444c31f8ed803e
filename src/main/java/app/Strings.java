/*
 * Exposes one string resource id as a static constant; the private constructor keeps the class
 * from being instantiated.
 */
package app;

import tool.video.screen.recorder.R;

/**
 * String resource ids shown by app.storage.
 */
public final class Strings {
    public static final int sdCardPermissionLost = R.string.sd_card_permission_lost;

    private Strings() {
    }
}
