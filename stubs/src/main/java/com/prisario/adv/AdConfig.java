/* Stand-in for the maker's ad SDK wrapper (com.prisario.adv, an outside ad service): it shows no ad. */
package com.prisario.adv;

import com.prisario.adv.filter.ActivityFilter;
import com.prisario.appwall.filter.AppWallActivityFilter;

/** Settings the real SDK would read; the stand-in keeps none of them. */
public class AdConfig {
    public AdConfig setTypeEnabled(int type, boolean enabled) {
        return this;
    }

    public AdConfig setTypePreload(int type, boolean preload) {
        return this;
    }

    public AdConfig setAppWallFilter(AppWallActivityFilter filter) {
        return this;
    }

    public AdConfig setActivityFilter(ActivityFilter filter) {
        return this;
    }
}
