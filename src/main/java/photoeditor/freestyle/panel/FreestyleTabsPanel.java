/*
 * Hosts three tabs in a pager: background image, background type and resource pages. The type and
 * resource pages share one SlotPanel header. Back presses and the full-screen query go to
 * whichever page is current. The public select and reset methods keep the three pages' highlights
 * in step after a change made elsewhere. Most of them refresh page 0, set one selection on page 1
 * and pass -1 to page 2 to clear it; selectSticker instead passes a real index. Every helper casts
 * pages by position, so the order built in the constructor (0 image, 1 type, 2 resource) must not
 * change.
 */
package photoeditor.freestyle.panel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import photoeditor.adapter.TabPagerAdapter;
import app.photoselect.panel.SlidePanel;

import java.util.ArrayList;
import java.util.List;

public class FreestyleTabsPanel implements SlidePanel {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private View panelView;
    /**
     * Wraps the slot container and is handed to the type and resource pages so that they can
     * attach their own views there.
     */
    private SlotPanel header;
    private MyViewPager pager;
    private TabLayout tabLayout;
    private List<BasePanel2> pages;
    private List<String> tabNames;

    public FreestyleTabsPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.freestyleTabsPanel, null);
        this.header = new SlotPanel((ViewGroup) panelView.findViewById(ResourceIds.slotContainer));
        this.tabLayout = (TabLayout) panelView.findViewById(ResourceIds.tabLayout);
        this.pager = (MyViewPager) panelView.findViewById(ResourceIds.viewPager);
        BackgroundImagePanel backgroundImagePanel = new BackgroundImagePanel(this.activity, freeStyleView, this);
        BackgroundTypePanel backgroundTypePanel = new BackgroundTypePanel(this.activity, freeStyleView, this, header);
        ResourcePanel resourcePanel = new ResourcePanel(this.activity, freeStyleView, this, header);
        // The add order fixes the tab positions the casts below rely on, and it must match the
        // title order added to tabNames.
        this.pages = new ArrayList();
        this.pages.add(backgroundImagePanel);
        this.pages.add(backgroundTypePanel);
        this.pages.add(resourcePanel);
        ArrayList arrayList = new ArrayList();
        this.tabNames = arrayList;
        arrayList.add(this.activity.getString(ResourceIds2.backgroundImageTitle));
        tabNames.add(this.activity.getString(ResourceIds2.backgroundTypeTitle));
        tabNames.add(this.activity.getString(ResourceIds2.resourceTitle));
        this.pager.setAdapter(new TabPagerAdapter(this.activity, this.pages, this.tabNames));
        this.pager.setScroll(false);
        this.pager.setAnimation(false);
        // Tabs are built from the adapter's titles, so the adapter has to be set on the pager
        // first.
        this.tabLayout.setupWithViewPager(this.pager);
        // Indicator drawn 60dp wide and 2dp thick, both converted to pixels.
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int i) {
            }

            @Override
            public void onPageScrolled(int i, float f, int i2) {
            }

            @Override
            public void onPageSelected(int i) {
                // Leaving tab 0 hides the image page's seek bar; returning to tab 0 leaves it as
                // it was.
                if (i != 0) {
                    ((BackgroundImagePanel) pages.get(0)).setSeekBarVisible(false);
                }
                // Any tab change closes the color picker.
                FreestyleTabsPanel.this.activity.onColorPickerClosed();
            }
        });
        this.panelView.findViewById(ResourceIds.closeButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The picker is closed before the back press is handed to the activity.
                FreestyleTabsPanel.this.activity.onColorPickerClosed();
                FreestyleTabsPanel.this.activity.onBackPressed();
            }
        });
        // Opens on the background type tab, index 1.
        this.pager.setCurrentItem(1);
    }

    @Override
    public boolean isFullScreen() {
        return this.pages.get(this.pager.getCurrentItem()).isFullScreen();
    }

    @Override
    public boolean onBackPressed() {
        // The current page closes the color, gradient or image list open over it.
        return this.pages.get(this.pager.getCurrentItem()).onBackPressed();
    }

    @Override
    public View getView() {
        return this.panelView;
    }

    @Override
    public int getHeight() {
        // Fixed height of 152dp in pixels; at a density of 2.0 this gives 304.
        return DimenUtils.dp2px(this.activity, 152.0f);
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

    public void applyBackgroundImage(String path) {
        ((BackgroundImagePanel) this.pages.get(0)).onImageSelected(path);
        // After the image page takes the path, resetLabel clears the highlights on the type and
        // resource pages.
        resetLabel();
    }

    @Override
    public void hide() {
        ((BackgroundImagePanel) this.pages.get(0)).setSeekBarVisible(false);
    }

    public void showGroup(String group) {
        // Switches to the resource tab before asking it to select the group.
        this.pager.setCurrentItem(2);
        ((ResourcePanel) this.pages.get(2)).selectGroup(group);
    }

    public void refreshGroups() {
        ((ResourcePanel) this.pages.get(2)).refreshGroups();
    }

    public void selectBorder(int i) {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).onColorChanged(i);
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    /**
     * Same sync pattern as the reset methods below; each picks a different type-page selection
     * (black here).
     */
    public void clearBorder() {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).selectBlack();
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    public void resetLabel() {
        ((BackgroundTypePanel) this.pages.get(1)).highlightLayout(null);
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    public void resetFill() {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).selectCustomColor();
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    public void resetFilter() {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).selectDrawable();
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    public void selectSticker(int i) {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).highlightLayout(null);
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(i);
    }

    public void resetSticker() {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).selectShader();
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }

    public void resetTexture() {
        ((BackgroundImagePanel) this.pages.get(0)).refresh();
        ((BackgroundTypePanel) this.pages.get(1)).selectWhite();
        ((ResourcePanel) this.pages.get(2)).setSelectedIndex(-1);
    }
}
