/*
 * Slide panel with four tabs that switch which sub-panel is shown in one shared container. Each
 * tab's sub-panel is created on its first selection and added to the container; later selections
 * bring the existing one to the front, so every visited sub-panel stays alive. The constructor
 * selects the first tab, which creates the background tabs before any other tab can be picked.
 * Selecting any other tab, and hide(), reset those background tabs to their first page.
 * isFullScreen() answers with the result of subPanel.removePanel().
 */
package app.photoeditor.multifit.panel;

import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.lb.library.DimenUtils;

import app.photoeditor.R;
import app.photoselect.panel.SlidePanel;

public class MultiFitMenuPanel implements SlidePanel, View.OnClickListener {
    private MultiFitActivity activity;
    private View root;
    private FrameLayout panelContainer;
    private LinearLayout firstTab, secondTab, thirdTab, fourthTab;
    /**
     * Wraps the secondary container and is handed to the background tabs when they are created.
     */
    private PanelContainer subPanel;
    /**
     * The currently highlighted tab; null only until the constructor's first onClick().
     */
    private View selectedTab;
    private MultiFitTabs backgroundTabs;
    private MultiFitBackgroundPanel styleMenu;
    private MultiFitOpacityPanel colorMenu;

    private ColorPanel shadowMenu;
    private MultiFitListener multiFitView;

    public MultiFitMenuPanel(MultiFitActivity activity, MultiFitListener multiFitView) {
        this.activity = activity;
        this.multiFitView = multiFitView;
        root = activity.getLayoutInflater().inflate(R.layout.layout_item_shape_menu, null);

        root.findViewById(R.id.del_item).setOnClickListener(this);

        panelContainer = root.findViewById(R.id.shape_menu_container);
        subPanel = new PanelContainer(root.findViewById(R.id.shape_sub_container));
        firstTab = root.findViewById(R.id.lib_shape);
        firstTab.setOnClickListener(this);
        ((ImageView) firstTab.findViewById(R.id.menu_item_image)).setImageResource(R.drawable.my_logo_lay_g);
        ((TextView) firstTab.findViewById(R.id.menu_item_text)).setText(R.string.itSh);

        secondTab = root.findViewById(R.id.stroke_shape);
        secondTab.setOnClickListener(this);
        ((ImageView) secondTab.findViewById(R.id.menu_item_image)).setImageResource(R.drawable.my_logo_shadow_k);
        ((TextView) secondTab.findViewById(R.id.menu_item_text)).setText(R.string.itSt);

        thirdTab = root.findViewById(R.id.background_shape);
        thirdTab.setOnClickListener(this);
        ((ImageView) thirdTab.findViewById(R.id.menu_item_image)).setImageResource(R.drawable.background_x);
        ((TextView) thirdTab.findViewById(R.id.menu_item_text)).setText(R.string.it_Bg);

        fourthTab = root.findViewById(R.id.color_shape);
        fourthTab.setOnClickListener(this);
        ((ImageView) fourthTab.findViewById(R.id.menu_item_image)).setImageResource(R.drawable.my_logo_opacity_h);
        ((TextView) fourthTab.findViewById(R.id.menu_item_text)).setText(R.string.itSh_A);

        // Select the first tab initially
        onClick(firstTab);
    }

    /**
     * LightingColorFilter(0, color) multiplies each RGB channel by 0 and then adds the color, so
     * every pixel of the icon takes that color while keeping its alpha. The old tab turns white
     * and the new one takes the app color.
     */
    public void switchTab(View from, View to) {
        if (from != null) {
            ((ImageView) from.findViewById(R.id.menu_item_image)).setColorFilter(new LightingColorFilter(0, 0xFFFFFFFF));
            ((TextView) from.findViewById(R.id.menu_item_text)).setTextColor(Color.WHITE);
        }
        if (to != null) {
            ((ImageView) to.findViewById(R.id.menu_item_image)).setColorFilter(new LightingColorFilter(0, ContextCompat.getColor(activity, R.color.app_color)));
            ((TextView) to.findViewById(R.id.menu_item_text)).setTextColor(ContextCompat.getColor(activity, R.color.app_color));
        }
        selectedTab = to;
    }

    @Override
    public boolean isFullScreen() {
        // The panel's full-screen answer comes straight from removePanel() on the secondary
        // container.
        return subPanel.removePanel();
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public int getHeight() {
        // A fixed height of 258 dp, converted to pixels for the current density.
        return DimenUtils.dp2px(activity, 258);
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
        // Forwards to the background tabs, which exist from the constructor onward.
        backgroundTabs.applyBackgroundImage(path);
    }

    public void showGroup(String group) {
        backgroundTabs.showGroup(group);
    }

    @Override
    public void hide() {
        // Hiding the panel puts the background tabs back on their first page, whichever tab is
        // showing.
        backgroundTabs.resetFirstPage();
    }

    public void refreshGroups() {
        backgroundTabs.refreshGroups();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.del_item) {
            // The close button uses the activity's own back handling.
            activity.onBackPressed();
        }
        else if (id == R.id.lib_shape) {
            // Re-tapping the current tab is ignored, so its sub-panel is neither re-created nor
            // reordered.
            if (selectedTab == firstTab) return;
            switchTab(selectedTab, firstTab);
            // Created only the first time the tab is picked; afterwards the same instance is
            // raised above the other sub-panels.
            if (backgroundTabs == null) {
                backgroundTabs = new MultiFitTabs(activity, multiFitView, subPanel);
                backgroundTabs.addTo(panelContainer);
            } else {
                backgroundTabs.bringToFront(panelContainer);
            }
        }

        else if (id == R.id.stroke_shape) {
            if (selectedTab == secondTab)
                return;
            switchTab(selectedTab, secondTab);

            if (shadowMenu == null) {
                shadowMenu = new ColorPanel(activity, multiFitView);
                shadowMenu.addTo(panelContainer);
            } else {
                shadowMenu.bringToFront(panelContainer);
            }
            // backgroundTabs is created by the first tab in the constructor, so it exists here. Leaving
            // that tab puts it back on its first page.
            backgroundTabs.resetFirstPage();
        }

        else if(id == R.id.background_shape) {
            if (selectedTab == thirdTab)
                return;
            switchTab(selectedTab, thirdTab);
            // Like the other tabs, the sub-panel is built lazily and reused, so its state survives
            // switching tabs.
            if (styleMenu == null) {
                styleMenu = new MultiFitBackgroundPanel(activity, multiFitView);
                styleMenu.attachTo(panelContainer);
            } else {
                styleMenu.bringToFront(panelContainer);
            }
            backgroundTabs.resetFirstPage();
        }

        else if(id == R.id.color_shape) {
            if (selectedTab == fourthTab)
                return;
            switchTab(selectedTab, fourthTab);
            if (colorMenu == null) {
                colorMenu = new MultiFitOpacityPanel(activity, multiFitView);
                colorMenu.attachTo(panelContainer);
            } else {
                colorMenu.bringToFront(panelContainer);
            }
            backgroundTabs.resetFirstPage();
        }
    }

}
