/* Stand-in for the maker's app wall (com.prisario.appwall, an outside cross-promotion service): it offers no gift and shows nothing. */
package com.prisario.appwall;

import android.content.Context;

import com.prisario.appwall.data.GiftData;

/** No gift data ever arrives: the count stays 0, listeners are never called and the wall never opens. */
public class AppWallManager {
    private static final AppWallManager INSTANCE = new AppWallManager();

    public static AppWallManager getInstance() {
        return INSTANCE;
    }

    public int getGiftCount() {
        return 0;
    }

    public void showAppWall(Context context) {
    }

    public void addDataChangedListener(GiftData.OnDataChangedListener listener) {
    }

    public void removeDataChangedListener(GiftData.OnDataChangedListener listener) {
    }
}
