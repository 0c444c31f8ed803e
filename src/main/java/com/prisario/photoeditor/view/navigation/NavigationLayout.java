/*
 * A horizontal tab bar whose NavigationItem children form an indexed list; any other child views
 * are ignored. After inflation it selects the first item and registers itself as the click
 * listener of every item. A click is reported to the OnNavigationClickListener as that item's
 * index, but the selection changes only through setSelectedIndex.
 */
package com.prisario.photoeditor.view.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航栏
 *
 */
public class NavigationLayout extends LinearLayout implements View.OnClickListener {
    /**
     * An index among NavigationItem children only, not among all children.
     */
    private int selectedIndex;
    private OnNavigationClickListener onNavigationClickListener;

    public NavigationLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NavigationLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * The index counts only NavigationItem children: with children [item, divider, item], index 1
     * selects the second item. An index past the end is ignored, and a negative index makes
     * items.get throw.
     */
    public void setSelectedIndex(int index) {
        int childCount = getChildCount();
        List<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                items.add((NavigationItem) child);
            }
        }

        if (index >= items.size()) {
            return;
        }

        // Clearing every item first leaves exactly one item selected.
        for (NavigationItem tab : items) {
            tab.setSelected(false);
        }
        items.get(index).setSelected(true);
        selectedIndex = index;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void onClick(View v) {
        if (onNavigationClickListener == null) {
            return;
        }

        int childCount = getChildCount();
        List<NavigationItem> items = new ArrayList<>();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                items.add((NavigationItem) child);
            }
        }

        // indexOf gives the clicked view's position among the NavigationItems, or -1 for any other
        // view, and no callback fires in that case.
        int index = items.indexOf(v);
        if (index >= 0) {
            onNavigationClickListener.onNavigationItemSelected(index);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once the children from XML exist and does not notify the listener; with no
        // NavigationItem children it does nothing, because 0 is out of range.
        setSelectedIndex(0);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof NavigationItem) {
                child.setOnClickListener(this);
            }
        }
    }

    public void setOnNavigationClickListener(
            OnNavigationClickListener onNavigationClickListener) {
        this.onNavigationClickListener = onNavigationClickListener;
    }
}
