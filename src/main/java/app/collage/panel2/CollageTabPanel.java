/*
 * Hosts two panels in a tab strip backed by a view pager: CollageFilterPanel2 under the filter
 * title at index 0 and CollageFilterPanel under the color title at index 1. Page changes update
 * currentPanel and switch each panel's visibility. show and hide turn cell swapping on the collage
 * view off and on, refresh the panels and close whichever one is current. The done button only
 * asks the activity to clear the editor.
 */
package app.collage.panel2;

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
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.collage.CollageView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.prisario.photoeditor.utils.ViewUtils;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageTabPanel implements SlidePanel, View.OnClickListener {

    private CollageActivity activity;
    private View rootView;
    private List<BasePanel2> panels;
    private List<String> titles;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    private CollageView collageView;
    private BasePanel2 currentPanel;

    public CollageTabPanel(CollageActivity activity, CollageView collageView) {
        this.activity = activity;
        this.collageView = collageView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.tab_panel, null);

        // The close button is hidden, leaving done as the only way out.
        rootView.findViewById(ResourceIds.iv_close).setVisibility(View.GONE);
        ImageView doneImage = (ImageView) rootView.findViewById(ResourceIds.iv_done);
        doneImage.setImageResource(DrawableIds.ic_done);
        doneImage.setOnClickListener(this);

        tabLayout = (TabLayout) rootView.findViewById(ResourceIds.tab_layout);
        viewPager = (MyViewPager) rootView.findViewById(ResourceIds.view_pager);

        // Order matters, because onPageSelected casts index 0 to CollageFilterPanel2 and index 1
        // to CollageFilterPanel. The titles list runs parallel to panels.
        CollageFilterPanel2 filterPanel2 = new CollageFilterPanel2(this.activity, this.collageView);
        CollageFilterPanel filterPanel = new CollageFilterPanel(this.activity, collageView);
        panels = new ArrayList<>();
        panels.add(filterPanel2);
        panels.add(filterPanel);
        titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.filter));
        titles.add(this.activity.getString(StringIds.color));

        viewPager.setAdapter(new TabPagerAdapter(this.activity, panels, titles));
        viewPager.setScroll(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        // Tab indicator is 60 dp wide and 2 dp tall.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60), DimenUtils.dp2px(this.activity, 2)));
        ViewUtils.applyTabStyle(tabLayout);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        // Insets the tab strip by 60 dp on both sides.
        params.leftMargin = DimenUtils.dp2px(this.activity, 60);
        params.rightMargin = DimenUtils.dp2px(this.activity, 60);
        tabLayout.setLayoutParams(params);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Moving to page 1 closes the first panel's filter view. The color panel is
                // visible only while page 1 is selected.
                currentPanel = panels.get(position);
                if (position == 1) {
                    ((CollageFilterPanel2) panels.get(0)).setFilterPanelVisible(false);
                }
                ((CollageFilterPanel) panels.get(1)).setPanelVisible(position == 1);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Matches the pager's starting page, index 0, before any page change arrives.
        currentPanel = panels.get(0);
    }

    @Override
    public boolean isFullScreen() {
        // Returns whatever the current panel's onBackPressed reports.
        if (currentPanel.onBackPressed()) {
            return true;
        }
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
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

    /**
     * Changing the item fires onPageSelected, which updates currentPanel and panel visibility.
     */
    public void setCurrentPage(int currPageIndex) {
        this.viewPager.setCurrentItem(currPageIndex);
    }

    @Override
    public void hide() {
        // Re-enables swapping and clears the selection on the collage view. It then closes the
        // current panel, ignoring the result of onBackPressed for CollageFilterPanel2.
        collageView.setSwapEnabled(true);
        collageView.invalidate();
        collageView.clearSelection();
        if (currentPanel instanceof CollageFilterPanel2) {
            currentPanel.onBackPressed();
        } else if (currentPanel instanceof CollageFilterPanel) {
            ((CollageFilterPanel) currentPanel).setPanelVisible(false);
        }
    }

    @Override
    public void onClick(View v) {
        activity.clearEditor();
    }

    @Override
    public void show() {
        // Swapping is turned off while this panel is open. Both panels are refreshed, and the
        // color panel is shown again if it was the current page.
        collageView.setSwapEnabled(false);
        collageView.invalidate();
        for (BasePanel2 panel2 : panels) {
            panel2.refresh();
        }
        if (currentPanel instanceof CollageFilterPanel) {
            ((CollageFilterPanel) currentPanel).setPanelVisible(true);
        }
    }
}
