/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv;

import android.content.Context;

import com.prisario.adv.request.AdRequest;

public class AdHelper {
    private static final AdHelper INSTANCE = new AdHelper();

    public static AdHelper getInstance() {
        return INSTANCE;
    }

    public void prepare(Context context) {
    }

    public void init(Context context, AdConfig config) {
    }

    public void preload(String... keys) {
    }

    public void enableDebug() {
    }

    public void setShowEnabled(boolean enabled) {
    }

    /** Shows no ad: the request's finish callback runs at once. */
    public void show(String key, AdRequest request) {
        request.finish();
    }
}
