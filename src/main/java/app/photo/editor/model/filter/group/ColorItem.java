/*
 * Holds the display data of one filter category: a name resource id, an icon resource and a label
 * colour, all fixed at construction.
 */
package app.photo.editor.model.filter.group;

/**
 * One category (set) of filters as the filter panels list it: its name (a string resource), icon
 * and label colour.
 */
public class ColorItem {

    /**
     * A string resource id, not text.
     */
    private final int name;
    private final int iconRes;
    private final int color;

    public ColorItem(int name, int iconRes, int color) {
        this.name = name;
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }
}
