/*
 * Builds the main screen's bottom tabs and keeps them in sync with a ViewPager. The constructor
 * fixes two parallel lists, titles and tabIds, where index i of one belongs to index i of the
 * other: video 3000, photo 3001, tools 3004, settings 3002. setupWithPager finds the TabLayout,
 * creates one custom tab per entry and links tabs and pager both ways. disableTabLongClick,
 * setTabsHidden and selectTab use the views found there, so they must come after it.
 */
package com.android.recorder.settings;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.TooltipCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.recorder.activity.MainActivity;
import com.google.android.material.tabs.TabLayout;
import com.lb.library.CollectionUtils;

import java.util.ArrayList;

import tool.video.screen.recorder.R;

public class MainTabController {
    private final MainActivity mainActivity;
    /**
     * A position in this array is the tab's position, so indexOfTabId(3004) gives 2.
     */
    private final int[] tabIds;
    private final ArrayList<String> titles;

    /**
     * Kept so detachFromPager can remove exactly the listeners setupWithPager added.
     */
    private TabLayout.TabLayoutOnPageChangeListener pageChangeListener;
    private TabLayout.ViewPagerOnTabSelectedListener tabSelectedListener;
    private TabLayout tabLayout;
    private View tabLayoutParent;

    public MainTabController(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        this.titles = new ArrayList<>();
        titles.add(mainActivity.getResources().getString(R.string.video));
        titles.add(mainActivity.getResources().getString(R.string.photo));
        titles.add(mainActivity.getResources().getString(R.string.tools));
        titles.add(mainActivity.getResources().getString(R.string.setting));
        // Tab types in display order: video, photo, tools, settings
        this.tabIds = new int[]{
                3000,
                3001,
                3004,
                3002};
    }

    @SuppressLint("InflateParams")
    private View createTabView(int type) {
        View root = LayoutInflater.from(mainActivity).inflate(R.layout.item_menu_main_layout, null);
        AppCompatImageView icon = root.findViewById(com.prisario.ffmpegtrimlib.R.id.icon);
        TextView title = root.findViewById(R.id.title);

        // An id outside the four known ones leaves the icon and title as the layout defines them.
        switch (type) {
            case 3002:
                icon.setImageResource(R.drawable.recorder_setting_selector);
                title.setText(R.string.setting);
                break;
            case 3000:
                icon.setImageResource(R.drawable.recorder_video_selector);
                title.setText(R.string.video);
                break;
            case 3001:
                icon.setImageResource(R.drawable.recorder_photo_selector);
                title.setText(R.string.photo);
                break;
            case 3004:
                icon.setImageResource(R.drawable.ic_main_edit_selector);
                title.setText(R.string.tools);
                break;
            default:
                break;
        }
        return root;
    }

    private void setTabTitleVisibility(int tabIndex, int visibility) {
        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
        // Tabs without a custom view are skipped; custom views come from createTabView, whose
        // layout holds the R.id.title view.
        if (tab != null && tab.getCustomView() != null) {
            View titleView = tab.getCustomView().findViewById(R.id.title);
            titleView.setVisibility(visibility);
        }
    }

    public boolean containsTabId(int menuId) {
        for (int tabId : tabIds) {
            if (tabId == menuId) {
                return true;
            }
        }
        return false;
    }

    /**
     * An unknown id falls back to index 0, the video tab, so the result cannot tell it from 3000;
     * containsTabId makes that distinction.
     */
    public int indexOfTabId(int menuId) {
        for (int i = 0; i < tabIds.length; i++) {
            if (tabIds[i] == menuId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Returns the internal array itself, so changes to it alter the mapping used here.
     */
    public int[] getTabIds() {
        return tabIds;
    }

    public ArrayList<String> getTitles() {
        return titles;
    }

    public void setupWithPager(ViewPager viewPager) {
        tabLayoutParent = mainActivity.findViewById(R.id.tab_layout_parent);
        tabLayout = mainActivity.findViewById(R.id.tab_layout);
        // Clears any existing tabs before the four are added.
        tabLayout.removeAllTabs();

        // Loops over titles and indexes tabIds with the same i, so both lists must keep the same
        // length.
        for (int i = 0; i < CollectionUtils.size(titles); i++) {
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setText(titles.get(i));
            tab.setCustomView(createTabView(tabIds[i]));
            tabLayout.addTab(tab);
        }

        // Pager swipes move the tab indicator, and tab taps switch pager pages.
        pageChangeListener = new TabLayout.TabLayoutOnPageChangeListener(tabLayout);
        viewPager.addOnPageChangeListener(pageChangeListener);

        tabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager);
        tabLayout.addOnTabSelectedListener(tabSelectedListener);

        SystemUtils.setThemeTabColors(tabLayout);
    }

    public void detachFromPager(ViewPager viewPager) {
        // Before setupWithPager both listeners are null and nothing happens; afterwards the
        // listeners are removed but the fields still hold them.
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        if (tabSelectedListener != null) {
            tabLayout.removeOnTabSelectedListener(tabSelectedListener);
        }
    }

    public void disableTabLongClick() {
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                tab.view.setLongClickable(false);
                // On Android 7.0 and later (above M) each tab's tooltip text is also replaced with
                // an empty string.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    TooltipCompat.setTooltipText(tab.view, "");
                }
            }
        }
    }

    public void setTabsHidden(boolean hide) {
        tabLayoutParent.setVisibility(hide ? View.GONE : View.VISIBLE);
    }

    public void selectTab(int menuId) {
        // Every title is hidden first; for an unknown id the method returns with all titles still
        // hidden.
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            setTabTitleVisibility(i, View.INVISIBLE);
        }
        int tabIndex;
        switch (menuId) {
            case 3002:
                // Indices follow tabIds: settings is last at 3, tools third at 2.
                tabIndex = 3;
                break;
            case 3001:
                tabIndex = 1;
                break;
            case 3004:
                tabIndex = 2;
                break;
            case 3000:
                tabIndex = 0;
                break;
            default:
                return;
        }
        setTabTitleVisibility(tabIndex, View.VISIBLE);
    }



}
