/*
 * Immutable pair of a share target's title and its icon, given as an int, for the list on the
 * export result screen.
 */
package com.prisario.ffmpegtrimlib.view;

/**
 * One share target of the export result screen: its title and icon.
 */
public class EditItem {

    private final String title;
    private final int drawable;

    public EditItem(String title, int drawable) {
        this.title = title;
        this.drawable = drawable;
    }

    public String getTitle() {
        return title;
    }

    public int getDrawable() {
        return drawable;
    }
}
