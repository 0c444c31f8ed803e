/*
 * Hosts the filter tool for the stitch screen as a slide-up panel with two tabbed pages, FilterTab
 * and FilterPanel, sharing one stitch view. A page listener keeps currentPage up to date, hides
 * FilterTab's intensity bar when page 1 is chosen and shows FilterPanel's toolbar only while page
 * 1 is selected. show refreshes every page, hide restores the activity's top bar and closes the
 * current page's overlay or toolbar, and the apply button closes the tool.
 */
package editor.stitch.panel;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.stitch.StitchView;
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

public class StitchPanel implements SlidePanel, View.OnClickListener {
    private StitchActivity activity;
    private View rootView;
    private StitchView stitchView;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Index 0 must hold FilterTab and index 1 FilterPanel: the page listener casts by those
     * positions, and titles is kept in the same order.
     */
    private List<BasePanel2> pages;
    private List<String> titles;
    private BasePanel2 currentPage;

    public StitchPanel(StitchActivity activity, StitchView editView) {
        this.activity = activity;
        this.stitchView = editView;

        rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_tab_pager, null);
        // The extra slot of the shared tab-pager layout is not used here.
        rootView.findViewById(ResourceIds.panel_extra).setVisibility(View.GONE);
        ImageView applyBtn = (ImageView) rootView.findViewById(ResourceIds.panel_apply);
        applyBtn.setImageResource(DrawableIds.ic_panel_apply);
        applyBtn.setOnClickListener(this);
        tabLayout = (TabLayout) rootView.findViewById(ResourceIds.tab_layout);
        viewPager = (MyViewPager) rootView.findViewById(ResourceIds.view_pager);
        FilterTab filterTabPage = new FilterTab(this.activity, editView);
        FilterPanel filterPanelPage = new FilterPanel(this.activity, editView);
        pages = new ArrayList<>();
        pages.add(filterTabPage);
        pages.add(filterPanelPage);

        titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.filter_tab_title));
        titles.add(this.activity.getString(StringIds.filter_panel_title));

        TabPagerAdapter adapter = new TabPagerAdapter(this.activity, pages, titles);
        viewPager.setAdapter(adapter);
        // Swiping between pages is turned off, so pages change only through the tabs or
        // selectPage.
        viewPager.setScroll(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(
                new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f),
                        DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(tabLayout);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // 60 dp margins on both sides, matching the 60 dp indicator width given just above.
        params.leftMargin = DimenUtils.dp2px(this.activity, 60.0f);
        params.rightMargin = DimenUtils.dp2px(this.activity, 60.0f);
        tabLayout.setLayoutParams(params);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = StitchPanel.this.pages.get(position);
                if (position == 1) {
                    ((FilterTab) (StitchPanel.this.pages.get(0))).setPanelVisible(false);
                }
                ((FilterPanel) StitchPanel.this.pages.get(1)).setToolbarVisible(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The listener fires only on changes, so the initial page is set here by hand.
        currentPage = pages.get(0);
    }

    /**
     * Delegates to the current page's hideOverlay, so asking this also closes an open FilterTab
     * filter list and returns true when it did.
     */
    @Override
    public boolean isFullScreen() {
        return currentPage.hideOverlay();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        // Fixed height of 148 dp, whatever page is shown.
        return DimenUtils.dp2px(activity, 148.0f);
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
     * When the index differs from the current page, this goes through onPageSelected and updates
     * currentPage and toolbars.
     */
    public void selectPage(int pageIndex){
        this.viewPager.setCurrentItem(pageIndex);
    }

    /**
     * Every page is refreshed, not just the visible one, so both reflect the current photo when
     * the panel opens.
     */
    @Override
    public void show() {
        for (BasePanel2 page : pages) {
            page.refresh();
        }
        if (currentPage instanceof FilterPanel) {
            ((FilterPanel) currentPage).setToolbarVisible(true);
        }
    }

    /**
     * FilterTab only closes its filter list here; its intensity bar is not hidden by this call.
     */
    @Override
    public void hide() {
        this.activity.showTopBar();
        if (currentPage instanceof FilterTab) {
            currentPage.hideOverlay();
        } else if (currentPage instanceof FilterPanel) {
            ((FilterPanel) currentPage).setToolbarVisible(false);
        }
    }

    /**
     * The apply button ends the tool; filters were already applied to the stitch view as they were
     * picked.
     */
    @Override
    public void onClick(View v) {
        activity.closeCurrentTool();
    }
}
