/*
 * Builds the collage background sheet: a tab bar over a pager of three pages (an image page, a
 * background menu and the background groups page) plus a sub_panel_container wrapped in a
 * PanelContainer. The sheet opens on the middle tab. The select and reset methods keep the three
 * pages in step after a background change. Each one refreshes the image page and sets one option
 * on the menu page. Each also sets the groups page's selected index, which is -1 in every method
 * but selectGroup. Sub-panels call these methods back on confirm.
 */
package app.collage.panel2;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import photoeditor.adapter.TabPagerAdapter;
import app.photoselect.panel.SlidePanel;

import java.util.ArrayList;
import java.util.List;

public class CollagePanel implements SlidePanel {
    private View rootView;
    private CollageActivity activity;
    private CollageParentView parentView;
    private TabLayout tabLayout;
    private MyViewPager viewPager;
    /**
     * Fixed order: image page, background menu, groups page. The casts by index below rely on it,
     * and titles must follow the same order.
     */
    private List<BasePanel2> pages;
    private List<String> titles;
    /**
     * Handed to CollageBgMenu and CollageBackgroundPage; the groups page opens its
     * CollageImagePanel2 here.
     */
    private PanelContainer toolbarHolder;

    public CollagePanel(CollageActivity activity, CollageParentView parentView) {
        this.activity = activity;
        this.parentView = parentView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.collage_bg_panel, null);
        toolbarHolder = new PanelContainer((ViewGroup) rootView.findViewById(ResourceIds.sub_panel_container));

        tabLayout = (TabLayout) rootView.findViewById(ResourceIds.tab_layout);
        viewPager = (MyViewPager) rootView.findViewById(ResourceIds.view_pager);
        CollageImagePanel collageImagePanel = new CollageImagePanel(this.activity, parentView, this);
        CollageBgMenu cutoutBgMenu = new CollageBgMenu(this.activity, parentView, this, toolbarHolder);
        CollageBackgroundPage backgroundPage = new CollageBackgroundPage(this.activity, parentView, this, toolbarHolder);

        pages = new ArrayList<>();
        pages.add(collageImagePanel);
        pages.add(cutoutBgMenu);
        pages.add(backgroundPage);
        titles = new ArrayList<>();
        titles.add(this.activity.getString(StringIds.image_tab_title));
        titles.add(this.activity.getString(StringIds.bg_menu_tab_title));
        titles.add(this.activity.getString(StringIds.background_tab_title));
        viewPager.setAdapter(new TabPagerAdapter(this.activity, this.pages, this.titles));
        viewPager.setScroll(false);
        viewPager.setAnimation(false);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Leaving the image tab hides its seek bar, and every tab change closes the color
                // picker.
                if (i != 0) {
                    ((CollageImagePanel) pages.get(0)).setSeekBarVisible(false);
                }
                CollagePanel.this.activity.onColorPickerClosed();
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        rootView.findViewById(ResourceIds.close_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CollagePanel.this.activity.onColorPickerClosed();
                CollagePanel.this.activity.onBackPressed();
            }
        });

        // Set after the listener is added, so the move from the default first tab to the menu tab
        // runs onPageSelected as well.
        viewPager.setCurrentItem(1);

    }

    /**
     * Returns the current page's onBackPressed result, so it carries that method's side effects. On
     * the background tab it can close an open sub-panel.
     */
    @Override
    public boolean isFullScreen() {
        return pages.get(viewPager.getCurrentItem()).onBackPressed();
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        // A fixed 152 dp, converted to pixels for the current screen.
        return DimenUtils.dp2px(activity, 152.0f);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void show() {
    }

    public void applySearch(String name) {
        ((CollageImagePanel) pages.get(0)).onImageSelected(name);
        clearFilter();
    }

    @Override
    public void hide() {
        ((CollageImagePanel) pages.get(0)).setSeekBarVisible(false);
    }

    public void showGroup(String keyword) {
        // Switches to the groups tab, then opens the group whose name matches keyword.
        viewPager.setCurrentItem(2);
        ((CollageBackgroundPage) pages.get(2)).filterGroups(keyword);
    }

    public void refreshGroups() {
        ((CollageBackgroundPage) pages.get(2)).refresh();
    }

    /**
     * The color goes to the menu page's applyCustomColor, the image page is refreshed and the
     * group highlight is cleared.
     */
    public void selectBorderColor(int selectedColor) {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).applyCustomColor(selectedColor);
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);


    }

    public void clearSelection() {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).selectBlack();
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }

    public void clearFilter() {
        ((CollageBgMenu) pages.get(1)).highlightOption(null);
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }

    public void resetBackground() {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).selectColorOption();
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }

    public void resetImage() {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).selectTexture();
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }

    /**
     * Called by CollageImagePanel2 on confirm. groupIndex is a position in the groups page's list,
     * where 0 is the shop placeholder, so real groups are 1 and up.
     */
    public void selectGroup(int groupIndex) {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).highlightOption(null);
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(groupIndex);
    }

    /**
     * Called by CollageShaderPanel on confirm, after a shader was picked.
     */
    public void selectShader() {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).selectSticker();
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }

    public void resetSelection() {
        ((CollageImagePanel) pages.get(0)).refresh();
        ((CollageBgMenu) pages.get(1)).selectNone();
        ((CollageBackgroundPage) pages.get(2)).setSelectedIndex(-1);
    }
}
