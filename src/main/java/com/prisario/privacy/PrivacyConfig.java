package com.prisario.privacy;

/**
 * Options of the privacy dialog shown by {@link PrivacyHelper}.
 */
public class PrivacyConfig {

    private boolean showOnStart;
    private PrivacyListener listener;

    /**
     * True: the dialog is the start-up consent, shown only until the user has accepted once.
     * False: it is shown every time.
     */
    public PrivacyConfig setShowOnStart(boolean showOnStart) {
        this.showOnStart = showOnStart;
        return this;
    }

    public boolean isShowOnStart() {
        return showOnStart;
    }

    public PrivacyConfig setListener(PrivacyListener listener) {
        this.listener = listener;
        return this;
    }

    public PrivacyListener getListener() {
        return listener;
    }
}
