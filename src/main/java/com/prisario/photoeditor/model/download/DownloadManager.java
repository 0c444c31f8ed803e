package com.prisario.photoeditor.model.download;

import android.content.Context;

import com.lb.library.MainHandler;
import com.lb.library.ToastUtils;
import com.lb.library.thread.BackgroundExecutor;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.config.event.ResourceLoadedEvent;
import app.lib.editor.R;

/**
 * Downloads resource files and groups of them from the resource server, one task per key (the
 * URL of a file, the name of a group) on the background executor; listeners hear of it on the
 * main thread.
 * <p>
 * getState of a file: 0 not there, 1 waiting, 2 downloading, 3 downloaded.
 * getGroupState: 0 nothing there, 1 downloading, 2 partly there, 3 all there.
 * Listener states: 0 done, 1 failed, 2 network error.
 */
public class DownloadManager {

    /**
     * Folder of the downloaded resources, without the ending "/".
     */
    public static final String rootPath = DownloadPaths.localDir.substring(0, DownloadPaths.localDir.length() - 1);

    private static final Map<String, Integer> running = new HashMap<>();
    private static final Map<String, Set<DownloadListener>> listeners = new HashMap<>();

    public static String getFileName(String url) {
        int query = url.indexOf('?');
        String path = query >= 0 ? url.substring(0, query) : url;
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static synchronized void addListener(String key, DownloadListener listener) {
        if (listener == null) {
            return;
        }
        Set<DownloadListener> set = listeners.get(key);
        if (set == null) {
            set = new LinkedHashSet<>();
            listeners.put(key, set);
        }
        set.add(listener);
    }

    public static synchronized void removeListener(String key, DownloadListener listener) {
        Set<DownloadListener> set = listeners.get(key);
        if (set != null) {
            set.remove(listener);
        }
    }

    public static synchronized int getState(String url, String savePath) {
        Integer state = running.get(url);
        if (state != null) {
            return state;
        }
        return new File(savePath).exists() ? 3 : 0;
    }

    /**
     * State of a file known only by its key: a URL, or a path relative to the base URL.
     */
    public static int getState(String key) {
        return getState(toUrl(key), toSavePath(key));
    }

    public static synchronized int getGroupState(String name, String dir, List<String> urls) {
        if (running.containsKey(name)) {
            return 1;
        }
        int present = 0;
        for (String url : urls) {
            if (new File(dir, getFileName(url)).exists()) {
                present++;
            }
        }
        return present == 0 ? 0 : present == urls.size() ? 3 : 2;
    }

    /**
     * Downloads one file to savePath. A file already downloading is not started again; the
     * listener is added to it. The flag is what the callers pass along with the zip files.
     */
    public static void startDownload(String url, String savePath, boolean zip, DownloadListener listener) {
        synchronized (DownloadManager.class) {
            addListener(url, listener);
            if (running.containsKey(url)) {
                return;
            }
            running.put(url, 1);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setRunning(url);
                postStart(url);
                int result;
                try {
                    fetch(url, new File(savePath), url, 0, 1);
                    result = 0;
                } catch (IOException e) {
                    result = isNetworkFailure(e) ? 2 : 1;
                }
                finish(url, result);
            }
        });
    }

    /**
     * Downloads a file known only by its key (see getState(String)).
     */
    public static void startDownload(String key, DownloadListener listener) {
        startDownload(toUrl(key), toSavePath(key), false, listener);
    }

    /**
     * Downloads the files of a group that are not in dir yet. Progress counts the files. A group
     * already downloading is not started again; the listener is added to it.
     */
    public static void downloadGroup(String name, List<String> urls, String dir, DownloadListener listener) {
        final List<String> items = new ArrayList<>(urls);
        synchronized (DownloadManager.class) {
            addListener(name, listener);
            if (running.containsKey(name)) {
                return;
            }
            running.put(name, 1);
        }
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                setRunning(name);
                postStart(name);
                int result = 0;
                try {
                    for (int i = 0; i < items.size(); i++) {
                        File file = new File(dir, getFileName(items.get(i)));
                        if (!file.exists()) {
                            fetch(items.get(i), file, name, i, items.size());
                        }
                        postProgress(name, i + 1, items.size());
                    }
                } catch (IOException e) {
                    result = isNetworkFailure(e) ? 2 : 1;
                }
                finish(name, result);
            }
        });
    }

    public static void notifyGroupDownloaded(Context context) {
        EventBus.getDefault().post(new ResourceLoadedEvent());
    }

    public static void showDownloadError(Context context) {
        ToastUtils.show(context, R.string.download_failed, 500);
    }

    public static void showNetworkError(Context context) {
        ToastUtils.show(context, R.string.network_error, 500);
    }

    /**
     * Forgets every listener; running downloads go on and finish silently.
     */
    public static synchronized void release() {
        listeners.clear();
    }

    private static String toUrl(String key) {
        return key.startsWith("http://") || key.startsWith("https://") ? key : DownloadPaths.baseUrl + key;
    }

    private static String toSavePath(String key) {
        return DownloadPaths.localDir + getFileName(key);
    }

    /**
     * Writes the URL's body to a temporary file beside the target and renames it when complete,
     * so a file that exists is always whole. Within a group, progress is reported as files of
     * the group; for a single file (count 1), as bytes.
     */
    private static void fetch(String url, File target, String key, int index, int count) throws IOException {
        File parent = target.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        File temp = new File(target.getPath() + ".tmp");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(15000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            long total = connection.getContentLengthLong();
            long loaded = 0;
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                    loaded += read;
                    if (count == 1 && total > 0) {
                        postProgress(key, loaded, total);
                    }
                }
            }
            if (!temp.renameTo(target)) {
                throw new IOException("cannot write " + target);
            }
        } finally {
            temp.delete();
            connection.disconnect();
        }
    }

    private static boolean isNetworkFailure(IOException e) {
        return e instanceof ConnectException || e instanceof UnknownHostException
                || e instanceof NoRouteToHostException || e instanceof SocketTimeoutException;
    }

    private static synchronized void setRunning(String key) {
        running.put(key, 2);
    }

    private static synchronized List<DownloadListener> listenersOf(String key, boolean remove) {
        Set<DownloadListener> set = remove ? listeners.remove(key) : listeners.get(key);
        return set == null ? new ArrayList<DownloadListener>() : new ArrayList<>(set);
    }

    private static void postStart(String key) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listenersOf(key, false)) {
                    l.onDownloadStart(key);
                }
            }
        });
    }

    private static void postProgress(String key, long loaded, long total) {
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listenersOf(key, false)) {
                    l.onDownloadProgress(key, loaded, total);
                }
            }
        });
    }

    /**
     * The task ends for getState at once; its listeners hear the result on the main thread and
     * are then forgotten.
     */
    private static void finish(String key, int result) {
        synchronized (DownloadManager.class) {
            running.remove(key);
        }
        MainHandler.getInstance().post(new Runnable() {
            @Override
            public void run() {
                for (DownloadListener l : listenersOf(key, true)) {
                    l.onDownloadStateChanged(key, result);
                }
            }
        });
    }
}
