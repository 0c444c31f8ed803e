/*
 * Mutable view model for one menu row: an id and type fixed at construction, plus padding,
 * colours, icon, text, hint, size and line limits, a view-type string and a selection index, all
 * read through getters. The defaults describe a plain text row with white text, a black border, no
 * icon and nothing selected. Equality depends only on id, type and icon resource, so items that
 * differ only in text or padding compare equal.
 */
package com.android.recorder.model.entity;

import android.graphics.Color;

public class MenuItem2 {

    private final int itemId;
    private final int itemType;
    private int paddingLeft = 0;
    private int paddingTop = 0;
    private int paddingRight = 0;
    private int paddingBottom = 0;
    /**
     * This holds a colour resource id, not a packed colour value, whereas borderColor below holds
     * the packed Color.BLACK.
     */
    private int textColor = android.R.color.white;
    private int iconRes = 0;
    private int borderColor = Color.BLACK;
    private String hint = "";
    private int maxLines = 0;
    private CharSequence title = "";
    private int textSize = 0;
    private CharSequence summary = "";
    private int gravity = 0;
    private boolean enabled = false;

    /**
     * Defaults to "text", and setViewType replaces it with any string.
     */
    private String viewType = "text";
    /**
     * -1 means no entry is selected.
     */
    private int selectedIndex = -1;
    private Object tag;

    public MenuItem2(int itemId, int itemType) {
        this.itemId = itemId;
        this.itemType = itemType;
    }


    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    public int getTextColor() {
        return textColor;
    }

    //边框颜色
    public int getBorderColor() {
        return borderColor;
    }

    public int getIconRes() {
        return iconRes;
    }


    public int getItemType() {
        return itemType;
    }

    public int getPaddingBottom() {
        return paddingBottom;
    }

    public int getPaddingLeft() {
        return paddingLeft;
    }

    public int getPaddingRight() {
        return paddingRight;
    }

    public int getPaddingTop() {
        return paddingTop;
    }

    public CharSequence getTitle() {
        return title;
    }

    public CharSequence getSummary() {
        return summary;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getGravity() {
        return gravity;
    }

    public String getHint() {
        return hint;
    }

    public int getMaxLines() {
        return maxLines;
    }

    public int getItemId() {
        return itemId;
    }

    public Object getTag() {
        return tag;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }


    public String getViewType() {
        return viewType;
    }

    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public boolean equals(Object obj) {

        // Example: items with id 1 and type 2 are unequal when one has iconRes 0 and the other
        // iconRes 7. Title, tag, padding and colours are ignored.
        if (obj instanceof  MenuItem2){
            MenuItem2 other = (MenuItem2)obj;
            return other.getItemId() == this.itemId &&  other.getItemType() == this.itemType && other.getIconRes() == this.iconRes;
        }

        return false;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    /**
     * Background resource behind the left icon, 0 for none.
     */
    private int iconBackground = 0;
    /**
     * Padding of the left icon inside its background: left, top, right, bottom.
     */
    private final int[] iconPadding = new int[4];

    public int getIconBackground() {
        return iconBackground;
    }

    public void setIconBackground(int iconBackground) {
        this.iconBackground = iconBackground;
    }

    /**
     * Returns the internal array itself, so writes by the caller change this item's icon padding.
     */
    public int[] getIconPadding() {
        return iconPadding;
    }

    /**
     * Overwrites all four slots of the same array in place, so any earlier reference obtained from
     * getIconPadding sees the new values.
     */
    public void setIconPadding(int left, int top, int right, int bottom) {
        iconPadding[0] = left;
        iconPadding[1] = top;
        iconPadding[2] = right;
        iconPadding[3] = bottom;
    }

    /**
     * Sets the row's outer padding, which is kept apart from the icon padding above.
     */
    public void setPadding(int left, int top, int right, int bottom){
        this.paddingLeft = left;
        this.paddingTop = top;
        this.paddingRight = right;
        this.paddingBottom = bottom;
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public void setSummary(CharSequence summary) {
        this.summary = summary;
    }

}
