/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv.filter;

import android.app.Activity;

public interface ActivityFilter {
    boolean accept(Activity activity);
}
