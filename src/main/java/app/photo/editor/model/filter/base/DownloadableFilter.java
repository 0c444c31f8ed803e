/*
 * A colour lookup filter whose LUT image is fetched by DownloadManager. Once the key reports
 * downloaded, load decodes the file and hands the bitmap to the single GPUImageLookupFilter part.
 * onInit tries this before the group's own setup. An intensity of 0..100 becomes the lookup
 * filter's intensity fraction.
 */
package app.photo.editor.model.filter.base;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageLookupFilter;

/**
 * A colour filter whose lookup table (a LUT image) comes from the resource server. The key is the
 * image's path relative to the server; DownloadManager fetches it into DownloadPaths.localDir. Until
 * then the filter refuses to load and the panels start the download instead of applying it.
 */
public class DownloadableFilter extends Filter {

    private final String downloadKey;
    /**
     * Set once the bitmap is handed over and never cleared, so later loads return at once.
     */
    private boolean loaded;

    public DownloadableFilter(Context context, int nameRes, int iconRes, String downloadKey) {
        super(context, nameRes, iconRes, new GPUImageLookupFilter());
        this.downloadKey = downloadKey;
    }

    public String getDownloadKey() {
        return downloadKey;
    }

    public boolean isDownloaded() {
        // True only when DownloadManager reports state 3 for this key.
        return DownloadManager.getState(downloadKey) == 3;
    }

    /**
     * Hands the downloaded lookup image to the GPU filter. False while it is not downloaded (or
     * cannot be read).
     */
    public boolean load() {
        if (loaded) {
            return true;
        }
        if (!isDownloaded()) {
            return false;
        }
        // The file lives under localDir, at the name DownloadManager gives the key.
        Bitmap lookup = BitmapFactory.decodeFile(DownloadPaths.localDir + DownloadManager.getFileName(downloadKey));
        // decodeFile gives null for a missing or unreadable file; the filter then stays unloaded,
        // and a later call tries again.
        if (lookup == null) {
            return false;
        }
        ((GPUImageLookupFilter) getParts().get(0)).setBitmap(lookup);
        loaded = true;
        return true;
    }

    @Override
    public void onInit() {
        // Runs before the group's own init, so the lookup image is already handed over when the
        // group initialises. Its false result is ignored and the filter initialises anyway.
        load();
        super.onInit();
    }

    /**
     * An intensity of 60 arrives here as 0.6.
     */
    @Override
    protected void onIntensityChanged(float fraction) {
        ((GPUImageLookupFilter) getParts().get(0)).setIntensity(fraction);
    }
}
