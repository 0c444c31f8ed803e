/*
 * Holds the permission dialog's string ids as constants for the dialog code to read.
 */
package app.media.util;

import tool.video.screen.recorder.R;

/**
 * String resource ids of the permission dialog (prisario.util.permission.PermissionRequest).
 */
public final class StringResources {
    public static final int titleRes = R.string.permission_dialog_title;
    public static final int negativeRes = R.string.permission_dialog_cancel;
    public static final int grantRes = R.string.permission_dialog_grant;
    /**
     * The deny action uses the settings string, not a separate deny text.
     */
    public static final int denyRes = R.string.permission_dialog_settings;

    private StringResources() {
    }
}
