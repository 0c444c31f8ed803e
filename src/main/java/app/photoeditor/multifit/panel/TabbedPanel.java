/*
 * Wraps a multi-fit filter page and a plain filter page in a tabbed bottom panel that the activity
 * drives through the SlidePanel methods. current tracks the page on screen; the page listener
 * updates it and switches which page's own panel is visible, and show, hide and isFullScreen all
 * act on it. show refreshes both pages before showing the filter page's panel again. hide tells
 * the activity first and then closes whatever the current page has open. The action button asks
 * the activity to close the bottom panel.
 */
package app.photoeditor.multifit.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.TabPagerAdapter;
import app.photoselect.panel.SlidePanel;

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

public class TabbedPanel implements SlidePanel, View.OnClickListener {

    private MultiFitListener host;
    private MultiFitActivity activity;
    private View view;
    private TabLayout tabLayout;
    private MyViewPager pager;
    private List<BasePanel2> pages;
    private List<String> titles;
    /**
     * Page on screen; starts as page 0 because the listener below only reports later page changes.
     */
    private BasePanel2 current;

    public TabbedPanel(MultiFitActivity activity, MultiFitListener host) {
        this.activity = activity;
        this.host = host;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.panel_filter_tabs, null);
        this.view.findViewById(ResourceIds.back_button).setVisibility(View.GONE);
        ImageView imageView = (ImageView) this.view.findViewById(ResourceIds.action_button);
        imageView.setImageResource(DrawableIds.ic_action);
        imageView.setOnClickListener(this);
        this.tabLayout = (TabLayout) this.view.findViewById(ResourceIds.tab_layout);
        this.pager = (MyViewPager) this.view.findViewById(ResourceIds.view_pager);
        MultiFitFilterPanel mainPanel = new MultiFitFilterPanel(activity, host);
        FilterPanel subPanel = new FilterPanel(activity, host);
        this.pages = new ArrayList<>();
        this.pages.add(mainPanel);
        this.pages.add(subPanel);
        this.titles = new ArrayList<>();
        this.titles.add(activity.getString(StringIds.tab_multifit_filter));
        this.titles.add(activity.getString(StringIds.tab_filter));
        this.pager.setAdapter(new TabPagerAdapter(activity, this.pages, this.titles));
        this.pager.setScroll(false);
        this.pager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.pager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DimenUtils.dp2px(activity, 60.0f), DimenUtils.dp2px(activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        // The cast requires the TabLayout's parent to be a LinearLayout; equal left and right
        // margins of 60 narrow the tab strip.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        params.leftMargin = DimenUtils.dp2px(activity, 60.0f);
        params.rightMargin = DimenUtils.dp2px(activity, 60.0f);
        this.tabLayout.setLayoutParams(params);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Entering page 1 hides page 0's panel and shows the filter panel; going back to
                // page 0 only hides the filter panel and leaves page 0's panel as it was.
                TabbedPanel.this.current = TabbedPanel.this.pages.get(i);
                if (i == 1) {
                    ((MultiFitFilterPanel) TabbedPanel.this.pages.get(0)).setPanelVisible(false);
                }
                boolean visible = false;
                FilterPanel filterPanel = (FilterPanel) TabbedPanel.this.pages.get(1);
                if (i == 1) {
                    visible = true;
                }

                filterPanel.setPanelVisible(visible);
            }
        });
        this.current = pages.get(0);
    }

    @Override
    public boolean isFullScreen() {
        // Reports the current page's onBackPressed result, so this query also runs that page's
        // back handling.
        if (current.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public View getView() {
        return view;
    }

    @Override
    public int getHeight() {
        // Fixed height of 148 passed through DimenUtils.dp2px, the same whatever the content.
        return DimenUtils.dp2px(activity, 148);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    public void selectPage(int i) {
        this.pager.setCurrentItem(i);
    }

    @Override
    public void hide() {
        this.activity.onBottomPanelHidden();
        BasePanel2 page = this.current;
        // The back-action result is ignored here; it is called only for its effect on the
        // multi-fit page.
        if (page instanceof MultiFitFilterPanel) {
            page.onBackPressed();
        } else if (page instanceof FilterPanel) {
            ((FilterPanel) page).setPanelVisible(false);
        }
    }

    @Override
    public void onClick(View view) {
        this.activity.closeBottomPanel();
    }

    @Override
    public void show() {
        // Every page is refreshed, not only the visible one.
        for (BasePanel2 page : this.pages) {
            page.refresh();
        }
        BasePanel2 currentPage = this.current;
        // Only the filter page needs its panel shown again; the multi-fit page is left as refresh
        // set it.
        if (currentPage instanceof FilterPanel) {
            ((FilterPanel) currentPage).setPanelVisible(true);
        }
    }
}
