/*
 * Hosts three background pages (background, option and group) in a MyViewPager tied to a
 * TabLayout, opening on the option page. Pages are kept in a list and reached by fixed index with
 * casts, so the add order in the constructor must match every method: 0 is BgPanel, 1 OptionPanel,
 * 2 ResourceGroupPanel. The public reset and apply methods let other panels, such as the
 * background and shader panels, bring all three pages' selection state in line after a change. A
 * page listener hides page 0's seek bar whenever another page is shown.
 */
package app.photoeditor.multifit.panel;

import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.TabPagerAdapter;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class MultiFitTabs {

    private MultiFitActivity activity;
    private PanelContainer listener;
    private MultiFitListener host;
    private View view;
    private TabLayout tabLayout;
    private MyViewPager pager;
    /**
     * Position 0 to 2 per page; titles holds the matching tab labels in the same order.
     */
    private List<BasePanel2> pages;
    private List<String> titles;

    public MultiFitTabs(MultiFitActivity activity, MultiFitListener host, PanelContainer listener) {
        this.activity = activity;
        this.host = host;
        this.listener = listener;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.panel_bg_tabs, null);
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views below.
                return true;
            }
        });
        // The layout's top bar is hidden, so this view shows only the tabs and the pages.
        this.view.findViewById(ResourceIds.top_bar).setVisibility(View.GONE);
        this.tabLayout = (TabLayout) this.view.findViewById(ResourceIds.tab_layout);
        this.pager = (MyViewPager) this.view.findViewById(ResourceIds.view_pager);
        BgPanel bgPanel = new BgPanel(activity, host, this);
        OptionPanel optionPanel = new OptionPanel(activity, host, this, listener);
        ResourceGroupPanel groupPanel = new ResourceGroupPanel(activity, host, this, listener);
        this.pages = new ArrayList<>();
        this.pages.add(bgPanel);
        this.pages.add(optionPanel);
        this.pages.add(groupPanel);
        this.titles = new ArrayList<>();
        this.titles.add(activity.getString(StringIds.tab_background));
        this.titles.add(activity.getString(StringIds.tab_option));
        this.titles.add(activity.getString(StringIds.tab_group));
        this.pager.setAdapter(new TabPagerAdapter(activity, this.pages, this.titles));
        this.pager.setScroll(false);
        this.pager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.pager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DimenUtils.dp2px(activity, 60.0f), DimenUtils.dp2px(activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        // Switching to page 1 or 2 hides page 0's seek bar through resetFirstPage.
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                if (i != 0) {
                    MultiFitTabs.this.resetFirstPage();
                }
            }
        });
        // Called after the listener is added, so this move from page 0 to page 1 fires
        // onPageSelected(1), which calls resetFirstPage.
        pager.setCurrentItem(1);
    }

    public void addTo(FrameLayout parent) {
        parent.addView(this.view);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(this.view);
    }

    public void resetFirstPage() {
        ((BgPanel) this.pages.get(0)).setSeekBarVisible(false);
    }

    /**
     * Hands the path to page 0, then clears the option frame highlight and the group index so that
     * no other page still looks selected.
     */
    public void applyBackgroundImage(String path) {
        ((BgPanel) this.pages.get(0)).setImageBgFromPath(path);
        clearSelection();
    }

    /**
     * Switches to the group page first, then updates its selection for group.
     */
    public void showGroup(String group) {
        this.pager.setCurrentItem(2);
        ((ResourceGroupPanel) this.pages.get(2)).updateGroupSelection(group);
    }

    public void refreshGroups() {
        ((ResourceGroupPanel) this.pages.get(2)).refresh();
    }

    /**
     * The methods from here down share one pattern: refresh page 0, set one highlight on page 1,
     * and set the group index on page 2, with -1 meaning none.
     */
    public void resetAllPages() {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).selectBlackBg();
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }

    /**
     * Unlike the methods around it, this one leaves page 0 without a refresh.
     */
    public void clearSelection() {
        ((OptionPanel) this.pages.get(1)).highlightFrame(null);
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }

    public void refreshPages() {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).highlightColorFrame();
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }

    public void resetSecondPage() {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).highlightImageFrame();
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }

    /**
     * The only method here that gives the group page a real index; BackgroundPanel calls it on
     * confirm with its own position.
     */
    public void applyPageThree(int index) {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).highlightFrame(null);
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(index);
    }

    public void resetPageThree() {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).highlightShapeFrame();
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }

    public void resetBlurPage() {
        ((BgPanel) this.pages.get(0)).refresh();
        ((OptionPanel) this.pages.get(1)).selectWhiteBg();
        ((ResourceGroupPanel) this.pages.get(2)).setCurrentIndex(-1);
    }
}
