/*
 * Hosts two sticker filter pages in a tabbed pager inside a container that consumes all touches,
 * and tracks which page is current. Both the page listener and setPanelShown go through
 * updatePanelVisibility. That method relies on the panels list holding the plain filter page at
 * index 0 and the collage page at index 1. consumeBackPress lets the filter page close its item
 * list before the caller handles the back press. The close button only raises a back press on the
 * activity.
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import app.res.ResourceIds;
import app.res.ResourceIds2;
import photoeditor.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class CollagePanelController implements View.OnClickListener {
    private CollageActivity activity;
    private StickerView stickerView;
    private ViewGroup panelContainer;
    private TabLayout tabLayout;
    private MyViewPager panelPager;
    private List<BasePanel2> panels;
    private List<String> panelTitles;
    private BasePanel2 currentPanel;

    public CollagePanelController(CollageActivity activity, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        panelContainer = activity.findViewById(ResourceIds.stickerFilterLayout);
        // Consume touches so they do not reach the views below the panel
        panelContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelContainer.findViewById(ResourceIds.stickerFilterClose).setOnClickListener(this);

        tabLayout = panelContainer.findViewById(ResourceIds.stickerFilterTabLayout);
        panelPager = panelContainer.findViewById(ResourceIds.stickerFilterViewPager);

        // The index-based casts in updatePanelVisibility rely on the order these are added in. The
        // titles below must follow the same order so each tab gets the matching label.
        StickerFilterPanel stickerFilterPanel = new StickerFilterPanel(activity, stickerView);
        CollageStickerFilterPanel collageStickerFilterPanel = new CollageStickerFilterPanel(activity, stickerView);

        panels = new ArrayList<>();
        panels.add(stickerFilterPanel);
        panels.add(collageStickerFilterPanel);

        panelTitles = new ArrayList<>();
        panelTitles.add(activity.getString(ResourceIds2.filterTabTitle));
        panelTitles.add(activity.getString(ResourceIds2.collageFilterTabTitle));

        panelPager.setAdapter(new TabPagerAdapter(activity, panels, panelTitles));
        panelPager.setScroll(false);
        panelPager.setAnimation(false);
        // Links the tabs to the pager, so one tab is created for each adapter page and a tap
        // switches pages.
        tabLayout.setupWithViewPager(panelPager);
        tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DimenUtils.dp2px(activity, 60), DimenUtils.dp2px(activity, 2)));
        ViewUtils.applyTabStyle(tabLayout);
        // The cast assumes the tab layout's parent is a LinearLayout. The 60dp margins pull the
        // tabs in from both side edges.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
        layoutParams.leftMargin = DimenUtils.dp2px(activity, 60);
        layoutParams.rightMargin = DimenUtils.dp2px(activity, 60);
        tabLayout.setLayoutParams(layoutParams);

        panelPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeping currentPanel in step with the selected page lets consumeBackPress and
                // updatePanelVisibility act on the page the user is looking at.
                currentPanel = panels.get(position);
                updatePanelVisibility(true);
            }
        });
        // The pager opens on page 0, so the filter page is current before any page selection event
        // fires.
        currentPanel = panels.get(0);

    }

    /**
     * Called with true on every page selection, and with the shown state from setPanelShown.
     * Example: selecting the collage tab hides the filter seek bar and shows the collage controls.
     * Selecting the filter tab falls through and hides both, so its seek bar returns only when an
     * item is picked there.
     */
    private void updatePanelVisibility(boolean visible) {
        // Only the collage page shows its controls; any other state hides both
        if (visible && !(currentPanel instanceof StickerFilterPanel)) {
            if (currentPanel instanceof CollageStickerFilterPanel) {
                ((StickerFilterPanel) panels.get(0)).updateSeekBar(false);
                ((CollageStickerFilterPanel) panels.get(1)).setControlsVisible(true);
            }
            return;
        }
        ((StickerFilterPanel) panels.get(0)).updateSeekBar(false);
        ((CollageStickerFilterPanel) panels.get(1)).setControlsVisible(false);
    }

    /**
     * isShown also requires every ancestor to be visible, not only this container.
     */
    public boolean isPanelShown() {
        return panelContainer != null && panelContainer.isShown();
    }

    /**
     * Returns true only when the filter page had its item list open and closed it. A false result
     * leaves the back press to the caller.
     */
    public boolean consumeBackPress() {
        if (currentPanel instanceof StickerFilterPanel) {
            return ((StickerFilterPanel) currentPanel).hideOverlay();
        }
        return false;
    }

    public void setPanelShown(boolean shown) {
        // Both pages reload from the current sticker before the container becomes visible, so they
        // do not keep the previous sticker's selection.
        if (shown) {
            panels.get(0).refresh();
            panels.get(1).refresh();
        }
        panelContainer.setVisibility(shown ? View.VISIBLE : View.GONE);
        // Passing false hides both pages' controls. Passing true restores them for the current
        // page.
        updatePanelVisibility(shown);
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
