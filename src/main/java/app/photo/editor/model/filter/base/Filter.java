/*
 * Wraps GPU filters into a GPUImageFilterGroup, adding display data and an intensity. setIntensity
 * stores a value of 0..100 and hands subclasses a fraction through onIntensityChanged. render
 * draws a set of Filters over a bitmap as one combined group.
 */
package app.photo.editor.model.filter.base;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilterGroup;

/**
 * One filter of the editors: a GPUImage filter group (so that groups of filters flatten into one
 * chain) with the name, icon and colour the lists show, and an intensity of 0..100. A plain
 * Filter is the original image (one pass-through filter).
 */
public class Filter extends GPUImageFilterGroup {

    private int nameRes;
    private String name;
    private int iconRes;
    private int color;
    /**
     * Every filter starts at full intensity, which AdjustValues reports as the default for plain
     * filters.
     */
    private int intensity = 100;

    public Filter() {
        // A single base GPUImageFilter, which draws the image unchanged.
        this(new GPUImageFilter());
    }

    public Filter(GPUImageFilter... parts) {
        // The varargs are copied into a new mutable list, so later changes to the group do not
        // touch the caller's array.
        super(new ArrayList<>(Arrays.asList(parts)));
    }

    protected Filter(Context context, int nameRes, int iconRes, GPUImageFilter... parts) {
        this(parts);
        this.nameRes = nameRes;
        this.iconRes = iconRes;
        // Without a context or a name resource, the name stays null.
        if (context != null && nameRes != 0) {
            this.name = context.getString(nameRes);
        }
    }

    /**
     * Renders the given filters (null ones skipped) over src with GPUImage; blocks on the GL
     * thread, so callers run it in the background. Null when src is null or no filter is given.
     */
    public static Bitmap render(Context context, Bitmap src, Filter... filters) {
        List<GPUImageFilter> parts = new ArrayList<>();
        for (Filter filter : filters) {
            // Null entries are skipped, so render(context, src, a, null) draws only a.
            if (filter != null) {
                parts.add(filter);
            }
        }
        // Checked after the nulls are skipped, so a call with only nulls also returns null.
        if (src == null || parts.isEmpty()) {
            return null;
        }
        GPUImage gpuImage = new GPUImage(context);
        // A fresh group for each call, holding the given filters themselves.
        gpuImage.setFilter(new GPUImageFilterGroup(parts));
        // A blocking call that returns a new bitmap.
        return gpuImage.getBitmapWithFilterApplied(src);
    }

    public String getName() {
        return name;
    }

    public int getNameRes() {
        return nameRes;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getIntensity() {
        return intensity;
    }

    /**
     * Intensity 0..100; subclasses hand it on to their GPU filters in onIntensityChanged.
     */
    public void setIntensity(int intensity) {
        this.intensity = intensity;
        // Passed on as a fraction, so 75 becomes 0.75; no clamp is applied.
        onIntensityChanged(intensity / 100f);
    }

    /**
     * Does nothing here, so intensity only has an effect in subclasses that override this.
     */
    protected void onIntensityChanged(float fraction) {
    }

    /**
     * The GPU filters of this filter, in drawing order.
     */
    protected List<GPUImageFilter> getParts() {
        // Calls the group's own getFilters through super. It therefore returns the drawing list
        // even when a subclass such as AdjustFilter overrides getFilters to return something else.
        return super.getFilters();
    }
}
