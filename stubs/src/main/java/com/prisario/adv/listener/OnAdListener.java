/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.listener;

public interface OnAdListener {
    void onAdRequested();

    void onAdLoaded(boolean isLoadSuccess);

    void onAdClosed();

    void onAdOpened();
}
