/*
 * Splits the list from RatioUtils.createAdjustItems into its first entry, used as the default
 * filter, and the rest. It keeps two parallel lists: categories holds one ColorItem per category,
 * and filters holds that category's filters at the same index. Both lists are built once in the
 * constructor and handed out as they are, so every caller shares them.
 */
package photoeditor.model.adjust.manager;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.utils.RatioUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.group.ColorItem;
import tool.video.screen.recorder.R;

/**
 * The filter catalogue of the filter panels: the original (no filter) and the categories of
 * filters. Category 0 holds the original alone; the one further category is the built-in presets
 * (RatioUtils.createAdjustItems after its original entry).
 */
public class AdjustManager {

    private final Filter defaultFilter;
    private final List<ColorItem> categories = new ArrayList<>();
    private final List<List<Filter>> filters = new ArrayList<>();

    /**
     * Needs at least two presets: with fewer, presets.get(0) or category.get(0) throws. The preset
     * category takes its first filter's icon, and both categories share one colour.
     */
    public AdjustManager(Context context) {
        List<Filter> presets = RatioUtils.createAdjustItems(context);
        defaultFilter = presets.get(0);
        // Copied so that the category list is its own list and not a view of presets, which
        // subList alone would give.
        List<Filter> category = new ArrayList<>(presets.subList(1, presets.size()));
        int color = ContextCompat.getColor(context, R.color.filter_category_preset);
        categories.add(new ColorItem(R.string.filter_category_original, defaultFilter.getIconRes(), color));
        // A one-element list that refuses adds and removals.
        filters.add(Collections.singletonList(defaultFilter));
        categories.add(new ColorItem(R.string.filter_category_preset, category.get(0).getIconRes(), color));
        for (Filter filter : category) {
            // Sets the colour on the preset filter objects themselves; the default filter keeps
            // the colour it was created with.
            filter.setColor(color);
        }
        filters.add(category);
    }

    public Filter getDefaultFilter() {
        return defaultFilter;
    }

    public List<ColorItem> getCategories() {
        return categories;
    }

    /**
     * Index 0 is the original and 1 the presets; any other index throws.
     */
    public List<Filter> getFilters(int category) {
        return filters.get(category);
    }

    /**
     * The name of the filter with this icon; empty when none has it.
     */
    public String getFilterName(int iconRes) {
        // Searches in category order, so when two filters share an icon, the first one found wins.
        for (List<Filter> list : filters) {
            for (Filter filter : list) {
                if (filter.getIconRes() == iconRes) {
                    return filter.getName();
                }
            }
        }
        return "";
    }
}
