/*
 * Builds a 200dp bottom slide panel with three tabs (ratio, layout and border) whose pages sit in
 * a ViewPager. It hands the activity and the shared FreeStyleView to the child panels. The confirm
 * button, and every page change, closes the activity's color picker. The confirm button also hides
 * the current operation. The activity can reach into the tabs through the public methods, which
 * depend on the fixed page order. As a SlidePanel it reports itself swipeable and not animated, so
 * PanelSwitcher places it in the bottom container.
 */
package photoeditor.freestyle.panel;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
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

public class FreestyleTabPanel2 implements SlidePanel {
    private FreestyleActivity activity;
    private View rootView;
    private List<String> tabTitles;
    /**
     * Page order is fixed at 0 ratio, 1 layout, 2 border, and the index-based methods below cast
     * by position.
     */
    private List<BasePanel2> panels;
    private MyViewPager viewPager;
    private TabLayout tabLayout;
    private FreeStyleView freeStyleView;

    public FreestyleTabPanel2(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_freestyle_tabs, null);
        // The shared tab layout has a title bar, which this panel hides because the tabs stand in
        // for it.
        rootView.findViewById(ResourceIds.panel_title).setVisibility(View.GONE);
        // Despite the variable name, this is the confirm view, given the confirm icon.
        ImageView iv_back = rootView.findViewById(ResourceIds.iv_confirm);
        iv_back.setImageResource(DrawableIds.ic_confirm);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the color picker before hiding the operation, so no picker is left open
                // once the panel goes away.
                activity.onColorPickerClosed();
                activity.hideOperation();
            }
        });
        tabLayout = rootView.findViewById(ResourceIds.tab_layout);
        viewPager = rootView.findViewById(ResourceIds.view_pager);
        // Both LayoutPanel and BorderPanel get the same FreeStyleView, so their changes act on the
        // canvas this activity shows.
        RatioPanel ratioPanel = new RatioPanel(this.activity);
        LayoutPanel layoutPanel = new LayoutPanel(this.activity, freeStyleView);
        BorderPanel borderPanel = new BorderPanel(this.activity, freeStyleView);

        // With three pages, a limit of 2 keeps both other pages alive from any position, so child
        // panel views and their state are not recreated when tabs switch.
        viewPager.setOffscreenPageLimit(2);
        panels = new ArrayList<>();
        panels.add(ratioPanel);
        panels.add(layoutPanel);
        panels.add(borderPanel);
        // Titles must stay parallel to panels, because the adapter gets both lists and pairs them
        // by index.
        tabTitles = new ArrayList<>();
        tabTitles.add(activity.getString(StringIds.ratio));
        tabTitles.add(activity.getString(StringIds.layout));
        tabTitles.add(activity.getString(StringIds.border));
        viewPager.setAdapter(new TabPagerAdapter(this.activity, panels, tabTitles));
        viewPager.setScroll(false);
        viewPager.setAnimation(false);

        // Links tab selection and page changes both ways, and builds the tabs from the adapter set
        // just above.
        tabLayout.setupWithViewPager(viewPager);
        // The indicator drawable is given 60dp and 2dp, converted to pixels for this screen.
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0F), DimenUtils.dp2px(this.activity, 2F)));
        ViewUtils.applyTabStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // Any page switch closes the color picker, so a picker opened in one tab does not
                // stay over another.
                activity.onColorPickerClosed();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Relies on index 1 holding the LayoutPanel; its refresh reloads only when the photo count
     * changed.
     */
    public void refreshLayoutPanel() {
        ((LayoutPanel) panels.get(1)).refresh();
    }

    /**
     * Forwards the index to the border tab at index 2 by calling its onColorPicked.
     */
    public void setRatioPanelIndex(int index) {
        ((BorderPanel) panels.get(2)).onColorPicked(index);
    }

    /**
     * Uses the fixed order: 0 ratio, 1 layout, 2 border.
     */
    public void setCurrentPanel(int panelIndex) {
        viewPager.setCurrentItem(panelIndex);
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int getHeight() {
        // Used by PanelSwitcher both as the container height and as the slide distance.
        return DimenUtils.dp2px(activity, 200.0f);
    }

    /**
     * Nothing to prepare on show or hide; the pager keeps its state.
     */
    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isAnimated() {
        // Not animated, so PanelSwitcher hosts this panel in the bottom container.
        return false;
    }
}
