/* Stand-in for the maker's app wall (com.prisario.appwall, an outside cross-promotion service): it offers no gift and shows nothing. */
package com.prisario.appwall.filter;

import android.app.Activity;

public interface AppWallActivityFilter {
    boolean accept(Activity activity);
}
