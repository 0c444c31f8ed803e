package app.dialog.download;

/**
 * Subclass and override onAction before passing an instance to NativeAdDialog.setCallback.
 */
public class ActionCallback {
    // Throws unless overridden.
    public void onAction() {
        throw null;
    }
}
