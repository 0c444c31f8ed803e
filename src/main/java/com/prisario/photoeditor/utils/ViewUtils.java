package com.prisario.photoeditor.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.view.BottomMenu;

import app.res.ColorIds;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;

/**
 * View set-up the editor screens share.
 */
public final class ViewUtils {

    private ViewUtils() {
    }

    /** Pushes the bar below the status bar when the screen draws under it. */
    public static void applyStatusBarMargin(Activity activity, View bar) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bar.getLayoutParams();
        params.topMargin = height;
        bar.setLayoutParams(params);
    }

    /** Tab titles: dimmed white, full white when selected. */
    public static void applyTabStyle(TabLayout tabLayout) {
        tabLayout.setTabTextColors(0x99FFFFFF, Color.WHITE);
        tabLayout.setTabRippleColor(ColorStateList.valueOf(Color.TRANSPARENT));
    }

    /**
     * A tool item is a group holding an icon and a label: sets both and the click listener of the
     * item.
     */
    public static void setupToolItem(View item, int iconRes, int labelRes, View.OnClickListener listener) {
        ImageView icon = findChild(item, ImageView.class);
        if (icon != null) {
            icon.setImageResource(iconRes);
        }
        TextView label = findChild(item, TextView.class);
        if (label != null) {
            label.setText(labelRes);
        }
        item.setOnClickListener(listener);
    }

    private static <T extends View> T findChild(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findChild(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** VISIBLE or GONE. */
    public static void setVisible(View view, boolean visible) {
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** Marks a tool item (setupToolItem) selected: its icon and label in the highlight colour, else dimmed white. */
    public static void setSelected(Context context, View item, boolean selected) {
        item.setSelected(selected);
        int color = selected ? ContextCompat.getColor(context, ColorIds.highlight) : 0x99FFFFFF;
        ImageView icon = findChild(item, ImageView.class);
        if (icon != null) {
            icon.setColorFilter(color);
        }
        TextView label = findChild(item, TextView.class);
        if (label != null) {
            label.setTextColor(color);
        }
    }

    /** Marks a mode-bar entry selected (highlight colour) or not (dimmed white). */
    public static void setMenuSelected(Context context, BottomMenu menu, boolean selected) {
        menu.setSelected(selected);
        menu.setTextColor(selected ? ContextCompat.getColor(context, ColorIds.highlight) : 0x99FFFFFF);
    }
}
