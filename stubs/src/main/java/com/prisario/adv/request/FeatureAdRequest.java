/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.request;

import android.app.Activity;

public class FeatureAdRequest extends AdRequest {
    public FeatureAdRequest(Activity activity, String tag) {
        super(activity);
    }

    public FeatureAdRequest setInterval(int interval) {
        return this;
    }

    public FeatureAdRequest setOnFinished(Runnable onFinished) {
        setFinished(onFinished);
        return this;
    }
}
