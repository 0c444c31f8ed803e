/*
 * Stands in for the selectable-item interface of the "Doodle" library by 1993hzw
 * (cn.hzw.doodle.core), which no registry here serves. Only the members the app uses.
 */
package cn.hzw.doodle.core;

/**
 * An item on a doodle surface that a tap can select and a drag can move.
 */
public interface IDoodleSelectableItem {
    boolean isSelected();

    void setSelected(boolean selected);

    /** Whether the point lies on the item's bounds. */
    boolean contains(float x, float y);

    void translate(float dx, float dy);
}
