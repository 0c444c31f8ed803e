/*
 * Holds the album listeners, each added at most once. On each notifyAlbumsChanged it posts a
 * single task that calls every listener registered at that moment.
 */
package com.prisario.photoeditor.manager.album;

import com.lb.library.MainHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the screens that show albums and tells them, on the main thread, when MediaManager's
 * observer sees the device's photos change.
 */
public class AlbumManager {
    private static final AlbumManager INSTANCE = new AlbumManager();
    private final List<AlbumChangeListener> listeners = new ArrayList<>();

    public static AlbumManager getInstance() {
        return INSTANCE;
    }

    public synchronized void addListener(AlbumChangeListener listener) {
        // The contains check keeps a listener from being added twice, so it is told once per
        // change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(AlbumChangeListener listener) {
        listeners.remove(listener);
    }

    public void notifyAlbumsChanged() {
        final List<AlbumChangeListener> copy;
        // The list is copied under the lock and the copy is walked later on the main thread, so
        // listeners may add or remove themselves during the callback. A listener removed after the
        // copy is still called that once.
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (AlbumChangeListener listener : copy) {
                    listener.onAlbumsChanged();
                }
            }
        });
    }
}
