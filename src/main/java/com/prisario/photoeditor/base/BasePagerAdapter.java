/*
 * Adapts BasePanel2 instances to a ViewPager. The panel itself is the page key: attach puts its
 * content view into the pager and reloads its data, detach takes the view out, and
 * isViewFromObject matches a page view to its panel's content view.
 */
package com.prisario.photoeditor.base;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * Pager adapter whose pages are panels: a page is attached to the pager when it is created and
 * detached when it is destroyed.
 */
public abstract class BasePagerAdapter extends PagerAdapter {

    public abstract BasePanel2 getItem(int position);

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        BasePanel2 panel = getItem(position);
        // attach adds the view only when it has no parent, and it refreshes the panel's data each
        // time the pager recreates the page.
        panel.attach(container);
        return panel;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        ((BasePanel2) object).detach();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return ((BasePanel2) object).getContentView() == view;
    }
}
