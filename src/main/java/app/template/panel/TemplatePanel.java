/*
 * Hosts a tabbed slide panel with two filter pages, a TemplateFilterPanel at index 0 and a
 * FilterPanel at index 1, in a view pager. A page-change listener keeps currentPage in step and
 * switches each page's visibility. Back handling goes through isFullScreen to the current page.
 * show and hide turn collage swapping off and on, tell the pages they are shown, and tidy up the
 * current page when the panel closes.
 */
package app.template.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.TabPagerAdapter;
import app.photoselect.panel.SlidePanel;

import java.util.ArrayList;
import java.util.List;

public class TemplatePanel implements SlidePanel, View.OnClickListener {
    private TemplateActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Page order matters: the listener and hide cast index 0 to TemplateFilterPanel and index 1 to
     * FilterPanel.
     */
    private List<BasePanel2> pages;
    /**
     * Titles pair with pages by index.
     */
    private List<String> pageTitles;
    /**
     * Tracks the selected page; it starts at index 0 and the page listener updates it.
     */
    private BasePanel2 currentPage;
    private CollageView templateView;

    public TemplatePanel(TemplateActivity activity, CollageView templateView) {
        this.activity = activity;
        this.templateView = templateView;
        this.rootView = this.activity.getLayoutInflater().inflate(LayoutIds.tab_panel, null);
        // Only the confirm button is shown.
        rootView.findViewById(ResourceIds.iv_close).setVisibility(View.GONE);
        ImageView closeBtn = (ImageView) this.rootView.findViewById(ResourceIds.iv_done);
        closeBtn.setImageResource(DrawableIds.ic_done);
        // The done button is the only click source, so every click closes the panel.
        closeBtn.setOnClickListener(this);
        this.tabLayout = (TabLayout) this.rootView.findViewById(ResourceIds.tab_layout);
        this.viewPager = (MyViewPager) this.rootView.findViewById(ResourceIds.view_pager);
        BasePanel2 templateFilterPanel = new TemplateFilterPanel(this.activity, templateView);
        BasePanel2 filterPanel = new FilterPanel(this.activity, templateView);
        this.pages = new ArrayList<>();
        this.pages.add(templateFilterPanel);
        this.pages.add(filterPanel);
        this.pageTitles = new ArrayList<>();
        this.pageTitles.add(this.activity.getString(StringIds.tab_multifit_filter));
        this.pageTitles.add(this.activity.getString(StringIds.tab_filter));
        this.viewPager.setAdapter(new TabPagerAdapter(this.activity, this.pages, this.pageTitles));
        this.viewPager.setScroll(false);
        this.viewPager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.viewPager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.tabLayout.getLayoutParams();
        // Indents the tabs 60 dp on each side; the cast requires the tab layout's parent to be a
        // LinearLayout.
        layoutParams.leftMargin = DimenUtils.dp2px(this.activity, 60.0f);
        layoutParams.rightMargin = DimenUtils.dp2px(this.activity, 60.0f);
        this.tabLayout.setLayoutParams(layoutParams);
        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                TemplatePanel.this.currentPage = TemplatePanel.this.pages.get(position);
                // Moving to the filter page hides the template page's controls. The FilterPanel is
                // visible only while its own page, position 1, is selected.
                if (position == 1) {
                    ((TemplateFilterPanel) TemplatePanel.this.pages.get(0)).setControlsVisible(false);
                }
                ((FilterPanel) TemplatePanel.this.pages.get(1)).setPanelVisible(position == 1);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Matches the pager's initial item, index 0, before any page change fires.
        this.currentPage = this.pages.get(0);
    }

    @Override
    public boolean isFullScreen() {
        // The answer is whatever the current page's onBackPressed returns, so that page handles
        // back first.
        return this.currentPage.onBackPressed();
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(this.activity, 148.0f);
    }

    @Override
    public View getView() {
        return this.rootView;
    }

    @Override
    public void show() {
        // Collage swapping stays off while this panel is open; hide turns it back on.
        this.templateView.setSwapEnabled(false);
        // Every page is told it is shown, not just the visible one.
        for (BasePanel2 panel : this.pages) {
            panel.onShow();
        }
        // If the panel reopens on the filter page, its panel is shown again to match the
        // listener's state.
        if (this.currentPage instanceof FilterPanel) {
            ((FilterPanel) this.currentPage).setPanelVisible(true);
        }
    }

    @Override
    public void hide() {
        this.templateView.setSwapEnabled(true);
        this.activity.onSlidePanelHidden();
        // On hide, the template page handles a back press and the filter page hides its panel; the
        // collage is refreshed after either case.
        if (this.currentPage instanceof TemplateFilterPanel) {
            this.currentPage.onBackPressed();
        } else if (this.currentPage instanceof FilterPanel) {
            ((FilterPanel) this.currentPage).setPanelVisible(false);
        }
        this.templateView.refresh();
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    /**
     * The index follows the pages list: 0 for the template filter, 1 for the filter.
     */
    public void selectPage(int page) {
        this.viewPager.setCurrentItem(page);
    }

    @Override
    public void onClick(View v) {
        this.activity.closePanel();
    }
}
