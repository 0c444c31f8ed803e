/* Stand-in for the maker's app wall (com.prisario.appwall, an outside cross-promotion service): it offers no gift and shows nothing. */
package com.prisario.appwall;

import android.content.Context;

public class AppWall {
    private static final AppWall INSTANCE = new AppWall();

    public static AppWall getInstance() {
        return INSTANCE;
    }

    public void init(Context context, AppWallConfig config) {
    }
}
