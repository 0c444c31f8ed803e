/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.request;

import android.app.Activity;

/** Common part of the show requests: the activity and the callback run when the (absent) ad is done. */
public abstract class AdRequest {
    private final Activity activity;
    private Runnable onFinished;

    protected AdRequest(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    void setFinished(Runnable onFinished) {
        this.onFinished = onFinished;
    }

    /** No ad is shown, so the flow continues at once. */
    public void finish() {
        if (onFinished != null) {
            onFinished.run();
        }
    }
}
