/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.request;

import android.app.Activity;

public class MainAdRequest extends AdRequest {
    public MainAdRequest(Activity activity) {
        super(activity);
    }

    public MainAdRequest setShowLoading(boolean showLoading) {
        return this;
    }

    public MainAdRequest setOnFinished(Runnable onFinished) {
        setFinished(onFinished);
        return this;
    }
}
