/*
 * Re-exports the NavigationItem styleable array and its attribute indexes. Each int field is a
 * position in that array, used when reading attributes obtained with it.
 */
package app.res.values;

import tool.video.screen.recorder.R;

/**
 * Styleable attribute ids by the names the code reads.
 */
public final class StyleableIds {
    public static final int[] NavigationItem = R.styleable.NavigationItem;
    public static final int NavigationItem_icon = R.styleable.NavigationItem_icon;
    public static final int NavigationItem_title = R.styleable.NavigationItem_title;
    public static final int NavigationItem_normalColor = R.styleable.NavigationItem_normalColor;
    public static final int NavigationItem_selectedColor = R.styleable.NavigationItem_selectedColor;
}
