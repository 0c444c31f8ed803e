/* Stand-in for the maker's app wall (com.prisario.appwall, an outside cross-promotion service): it offers no gift and shows nothing. */
package com.prisario.appwall;

public class AppWallConfig {
    public AppWallConfig setDebug(boolean debug) {
        return this;
    }

    public AppWallConfig setEnabled(boolean enabled) {
        return this;
    }
}
