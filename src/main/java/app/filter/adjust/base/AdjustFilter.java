/*
 * Draws a list of filters as one GPUImageFilterGroup in list order. getFilters gives that same
 * list back, so callers see their own typed items rather than the group's list.
 */
package app.filter.adjust.base;

import java.util.List;

import app.photo.editor.model.filter.base.Filter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * The adjust items of one photo (or of the whole picture) drawn as one filter, in list order.
 */
public class AdjustFilter extends Filter {

    private final List<Filter> items;

    public AdjustFilter(List<Filter> items) {
        // Filter(GPUImageFilter...) copies the array into a new ArrayList. The group's drawing
        // list and items are therefore separate lists holding the same objects, and adding to or
        // removing from items afterwards does not change what is drawn.
        super(items.toArray(new GPUImageFilter[0]));
        this.items = items;
    }

    /**
     * The adjust items (typed as the editors hold them; the GPU filters of the group are the same
     * objects).
     */
    @Override
    @SuppressWarnings({"rawtypes", "unchecked"})
    public List getFilters() {
        // The list passed to the constructor itself, not a copy.
        return items;
    }
}
