/*
 * Hosts a two-tab panel whose pages, a filter page and an adjust page, both act on the shared
 * FreeStyleView. The pager and the tab layout are linked, and a page-change listener tracks
 * currentPage while switching each page's inner controls on or off. Back handling is passed to
 * currentPage, show refreshes all pages, and hide returns the activity to its edit panel and
 * clears the view's current photo.
 */
package photoeditor.freestyle.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.photoselect.panel.SlidePanel;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

import photoeditor.adapter.TabPagerAdapter;

public class FreestyleTabPanel implements SlidePanel, View.OnClickListener {
    private FreestyleActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private MyViewPager pager;
    private List<BasePanel2> pages;
    private List<String> tabTitles;
    private FreeStyleView freeStyleView;
    private BasePanel2 currentPage;

    public FreestyleTabPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.layout_freestyle_tab, null);
        // Only one header button is used: close is hidden, and the confirm button gets the close
        // icon and hides the operation when tapped.
        this.rootView.findViewById(ResourceIds.btn_close).setVisibility(View.GONE);
        ImageView v = (ImageView) this.rootView.findViewById(ResourceIds.btn_confirm);
        v.setImageResource(DrawableIds.ic_close_panel);
        v.setOnClickListener(this);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ResourceIds.tab_layout);
        this.pager = (MyViewPager) this.rootView.findViewById(ResourceIds.view_pager);
        // Page order fixes the indexes the listener relies on, with 0 as the filter page and 1 as
        // the adjust page; the titles are added in the same order.
        BasePanel2 filterPanel = new FreestyleFilterPanel(this.activity, this.freeStyleView);
        BasePanel2 adjustPanel = new FilterPanel(this.activity, this.freeStyleView);
        this.pages = new ArrayList<>();
        this.pages.add(filterPanel);
        this.pages.add(adjustPanel);
        this.tabTitles = new ArrayList<>();
        this.tabTitles.add(this.activity.getString(ResourceIds2.tab_filter));
        this.tabTitles.add(this.activity.getString(ResourceIds2.tab_adjust));
        this.pager.setAdapter(new TabPagerAdapter(this.activity, this.pages, this.tabTitles));
        this.pager.setScroll(false);
        this.pager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.pager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        params.leftMargin = DimenUtils.dp2px(this.activity, 60.0f);
        params.rightMargin = DimenUtils.dp2px(this.activity, 60.0f);
        this.tabLayout.setLayoutParams(params);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Selecting the adjust page, index 1, closes the filter page's inner filter panel,
                // and the adjust controls stay visible only while index 1 is selected. Example:
                // moving from 1 to 0 hides the adjust controls and leaves the filter page as it
                // was.
                FreestyleTabPanel.this.currentPage = FreestyleTabPanel.this.pages.get(i);
                if (i == 1) {
                    ((FreestyleFilterPanel) FreestyleTabPanel.this.pages.get(0)).setFilterPanelVisible(false);
                }
                ((FilterPanel) FreestyleTabPanel.this.pages.get(1)).setControlsVisible(i == 1);
            }
        });
        // The listener only runs on later page changes, so currentPage starts on the filter page
        // here.
        this.currentPage = this.pages.get(0);
    }

    @Override
    public boolean isFullScreen() {
        // True when the current page consumed the back action, false otherwise.
        if (this.currentPage.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(this.activity, 148.0f);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    public void selectTab(int position) {
        this.pager.setCurrentItem(position);
    }

    @Override
    public void show() {
        // All pages are refreshed, not only the visible one, and the adjust controls are shown
        // again if that page was current.
        for (BasePanel2 panel : this.pages) {
            panel.refresh();
        }
        if (this.currentPage instanceof FilterPanel) {
            ((FilterPanel) this.currentPage).setControlsVisible(true);
        }
    }

    @Override
    public void hide() {
        // The edit panel is restored first. Then whatever the current page has open is closed, and
        // the photo selected in FreeStyleView is cleared.
        this.activity.showEditPanel();
        if (this.currentPage instanceof FreestyleFilterPanel) {
            this.currentPage.onBackPressed();
        } else if (this.currentPage instanceof FilterPanel) {
            ((FilterPanel) this.currentPage).setControlsVisible(false);
        }
        this.freeStyleView.setCurrentPhoto(null);
    }

    @Override
    public void onClick(View v) {
        this.activity.hideOperation();
    }
}
