/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.prisario.adv.listener.OnAdListener;

/** An empty container: no ad is requested or loaded, so the listener is never called. */
public class NativeAdsContainer extends FrameLayout {
    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnAdListener(OnAdListener listener) {
    }
}
