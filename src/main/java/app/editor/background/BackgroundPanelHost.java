/*
 * Builds the background editing panel: a tab strip over a pager with an image page, a color page
 * and a resource page, all working on one FitView. The constructor inflates the root view, creates
 * the three panels and fixes their order. Every public method after that reaches a panel by
 * casting panels.get(0), get(1) or get(2), so that order is what keeps those calls valid.
 * Sub-panels opened over RevealOverlayContainer call back into this host when the user confirms.
 * Its methods then bring the three pages' selection marks into line: the color page gets a
 * matching call, and in all but one method the resource group mark is set to -1.
 */
package app.editor.background;

import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import photoeditor.adapter.TabPagerAdapter;
import app.editor.frame.CanvasFragment;

import java.util.ArrayList;
import java.util.List;

public class BackgroundPanelHost {

    private CanvasFragment shopHost;
    private RevealOverlayContainer fragmentManager;
    private FitView fitView;
    private PhotoEditorActivity activity;
    private View root;

    private List<BasePanel2> panels;
    private List<String> titles;
    private TabLayout tabLayout;
    private MyViewPager viewPager;

    public BackgroundPanelHost(PhotoEditorActivity activity, CanvasFragment shopHost, RevealOverlayContainer fragmentManager, FitView fitView) {
        this.activity = activity;
        this.shopHost = shopHost;
        this.fragmentManager = fragmentManager;
        this.fitView = fitView;

        // Inflated with no parent, so root stays detached until addTo() places it in a container.
        this.root = activity.getLayoutInflater().inflate(LayoutIds.backgroundPanelHost, null);
        this.tabLayout = root.findViewById(ResourceIds.tabLayout);
        this.viewPager = root.findViewById(ResourceIds.viewPager);


        ImagePanel backgroundPanel = new ImagePanel(activity, shopHost, fitView, this);
        ColorPanel colorPanel = new ColorPanel(activity, shopHost, fitView, this, fragmentManager);
        ResourceBackgroundPanel resourceBackgroundPanel = new ResourceBackgroundPanel(activity, shopHost, fitView, this, fragmentManager);

        // Positions here are fixed: 0 is ImagePanel, 1 ColorPanel and 2 ResourceBackgroundPanel.
        // titles must follow the same order because TabPagerAdapter receives both lists. The casts
        // in the methods below throw ClassCastException if this order changes.
        panels = new ArrayList<>();
        panels.add(backgroundPanel);
        panels.add(colorPanel);
        panels.add(resourceBackgroundPanel);
        titles = new ArrayList<>();
        titles.add(activity.getString(ResourceIds2.imageTabTitle));
        titles.add(activity.getString(ResourceIds2.colorTabTitle));
        titles.add(activity.getString(ResourceIds2.resourceTabTitle));
        viewPager.setAdapter(new TabPagerAdapter(activity, panels, titles));
        viewPager.setScroll(false);
        viewPager.setAnimation(false);


        // setupWithViewPager builds the tabs from the pager's adapter, so it runs after setAdapter
        // above.
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DimenUtils.dp2px(activity, 60), DimenUtils.dp2px(activity, 2)));
        ViewUtils.applyTabStyle(tabLayout);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Leaving page 0 hides the ImagePanel seek bar, and nothing here shows it again.
                // The FitView color picker is switched off on every page change. Selecting page 2
                // does both; selecting page 0 only turns off the picker.
                if (position != 0) {
                    ((ImagePanel) panels.get(0)).setSeekBarVisible(false);
                }
                fitView.setColorPickerEnabled(false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Call once: root has no parent after inflation, and adding it to a second container without
     * removing it first throws IllegalStateException.
     */
    public void addTo(FrameLayout frameLayout) {
        frameLayout.addView(root);
    }

    /**
     * Only has an effect after addTo() with the same frameLayout, since bringChildToFront reorders
     * a child that is already there.
     */
    public void bringToFront(FrameLayout frameLayout) {
        frameLayout.bringChildToFront(this.root);
    }

    /**
     * The image goes to ImagePanel first. Then the color and resource marks are cleared so no
     * other page still looks selected.
     */
    public void applyImagePath(String imagePath) {
        ((ImagePanel) panels.get(0)).applyImage(imagePath);
        clearPanelSelection();
    }

    public void searchGroups(String key) {
        ((ResourceBackgroundPanel) panels.get(2)).search(key);
    }

    public void refreshGroups() {
        ((ResourceBackgroundPanel) panels.get(2)).refresh();
    }

    /**
     * colorPosition is passed straight to ColorPanel.applyColor. The image page is refreshed and
     * the resource group mark is set to -1, meaning none.
     */
    public void selectPanelItem(int colorPosition) {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).applyColor(colorPosition);
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    public void resetPanels() {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).clearColor();
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    public void clearPanelSelection() {
        ((ColorPanel) panels.get(1)).selectButton(null);
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Called when ColorBackgroundPanel confirms a preset color; the color-page step here is
     * ColorPanel.showGradient().
     */
    public void resetGradientPanel() {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).showGradient();
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Called when GradientBackgroundPanel confirms a choice; the color-page step is showPattern().
     */
    public void resetShaderPanel() {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).showPattern();
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * The only method that marks a resource group. groupIndex is a position in
     * ResourceBackgroundPanel's group list, where position 0 holds the shop entry;
     * ImageBackgroundPanel passes it here on confirm.
     */
    public void selectGroupItem(int groupIndex) {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).selectButton(null);
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(groupIndex);
    }

    /**
     * Called when ShaderBackgroundPanel confirms a choice; the color-page step is showTexture().
     */
    public void resetImagePanel() {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).showTexture();
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }

    /**
     * Same refresh-and-clear pattern as the other reset methods, with ColorPanel.applyWhite() as
     * the color-page step.
     */
    public void resetRecentPanel() {
        ((ImagePanel) panels.get(0)).refresh();
        ((ColorPanel) panels.get(1)).applyWhite();
        ((ResourceBackgroundPanel) panels.get(2)).setSelectedGroup(-1);
    }
}
