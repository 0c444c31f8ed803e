/*
 * A vertical, centered LinearLayout tab that inflates an icon and a title. It takes its icon,
 * title, normal color and selected color from XML attributes, each with a fallback, and tints both
 * the icon and the title with the same two-state color list. Any selected state set on the item is
 * copied to the icon and title views, so their color lists switch between the two colors.
 */
package com.prisario.photoeditor.view.navigation;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;

import com.lb.library.ColorUtil;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.res.values.StyleableIds;

/**
 * 导航的item
 *
 */
public class NavigationItem extends LinearLayout {

    private final ImageView iconView;
    private final TextView titleView;
    private final int iconResId;
    private final int titleResId;
    /**
     * Color when not selected; defaults to the navigationItemColor resource when the attribute is
     * absent.
     */
    private final int normalColor;
    /**
     * Color when selected; falls back to -1 when the attribute is absent.
     */
    private final int selectedColor;

    public NavigationItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.CENTER);
        setBackgroundResource(DrawableIds.navigationItemBackground);
        LayoutInflater.from(context).inflate(LayoutIds.navigationItemLayout, this);
        iconView = findViewById(ResourceIds.navigationIcon);
        titleView = findViewById(ResourceIds.navigationTitle);
        // Attributes are read after inflation and before updateContent, and the array is recycled
        // once the values are copied into the final fields.
        TypedArray array = context.obtainStyledAttributes(attrs, StyleableIds.NavigationItem);
        iconResId = array.getResourceId(StyleableIds.NavigationItem_icon, DrawableIds.navigationItemDefaultIcon);
        titleResId = array.getResourceId(StyleableIds.NavigationItem_title, StringIds.navigationItemDefaultTitle);
        normalColor = array.getColor(StyleableIds.NavigationItem_normalColor, ContextCompat.getColor(context, ColorIds.navigationItemColor));
        selectedColor = array.getColor(StyleableIds.NavigationItem_selectedColor, -1);
        array.recycle();
        updateContent();
    }

    /**
     * The child views get this item's selected state copied onto them because their color state
     * lists react to their own state, not to the parent's.
     */
    private void updateSelection() {
        boolean selected = isSelected();
        iconView.setSelected(selected);
        titleView.setSelected(selected);
    }

    private void updateContent() {
        iconView.setImageResource(iconResId);
        // The same normal and selected pair drives both the icon tint and the text color, so the
        // two always switch together.
        ImageViewCompat.setImageTintList(iconView, ColorUtil.createColorStateList(normalColor, selectedColor));//设置导航条图标的颜色
        titleView.setText(titleResId);
        titleView.setTextColor(ColorUtil.createColorStateList(normalColor, selectedColor));//设置导航条文字的颜色
        updateSelection();
    }

    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected() inside updateSelection sees the new value.
        super.setSelected(selected);
        updateSelection();
    }
}
