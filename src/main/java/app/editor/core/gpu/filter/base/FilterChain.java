/*
 * Treats a list of Filter objects as one Filter. replaceFilter swaps the part at an index and
 * rebuilds the merged filters so the new part is drawn; the index must be inside the list.
 */
package app.editor.core.gpu.filter.base;

import java.util.List;

import app.photo.editor.model.filter.base.Filter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;

/**
 * Filters drawn one after another; one of them can be swapped for another.
 */
public class FilterChain extends Filter {

    public FilterChain(List<Filter> filters) {
        super(filters.toArray(new GPUImageFilter[0]));
    }

    public void replaceFilter(int index, Filter filter) {
        getParts().set(index, filter);
        updateMergedFilters();
    }
}
