/*
 * Drops Glide's in-memory image cache through the shared application context. When no context has
 * been set, clear() does nothing. Glide expects this call on the main thread.
 */
package app.cache;

import com.bumptech.glide.Glide;
import com.lb.library.AppContext;

/**
 * The pictures a tool has loaded and no longer needs: clear() lets go of the images held in
 * memory (template previews and the like) when the tool closes.
 */
public class CacheManager {

    public static void clear() {
        if (AppContext.getInstance().getContext() != null) {
            Glide.get(AppContext.getInstance().getContext()).clearMemory();
        }
    }
}
