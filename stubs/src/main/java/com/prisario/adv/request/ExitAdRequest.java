/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.request;

import android.app.Activity;

public class ExitAdRequest extends AdRequest {
    public ExitAdRequest(Activity activity) {
        super(activity);
    }

    public ExitAdRequest setShowLoading(boolean showLoading) {
        return this;
    }

    public ExitAdRequest setShowDialog(boolean showDialog) {
        return this;
    }

    public ExitAdRequest setOnFinished(Runnable onFinished) {
        setFinished(onFinished);
        return this;
    }
}
