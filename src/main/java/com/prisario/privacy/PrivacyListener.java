package com.prisario.privacy;

/**
 * Told the user's answer to the privacy dialog.
 */
public interface PrivacyListener {

    int ACCEPTED = 0;
    int REFUSED = 1;

    /**
     * @param which {@link #ACCEPTED} (0) or {@link #REFUSED} (1)
     */
    void onResult(int which);
}
