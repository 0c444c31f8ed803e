/*
 * Builds the border overlay: a TabLayout over a ViewPager with a color page and a pattern page,
 * plus a root view that swallows touches. Changing page switches the shared FitView between a
 * color border and a pattern border and swaps its bitmap to match. Callers add the root view with
 * attachTo before showIn brings it to the front. Other methods forward to the color panel.
 */
package app.editor.background;

import android.graphics.BitmapFactory;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.ResourceIds;
import app.res.LayoutIds;
import app.res.StringIds;
import photoeditor.adapter.TabPagerAdapter;
import app.editor.frame.CanvasFragment;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.BitmapFiles;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.editor.fit.model.BorderPattern;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class BorderTabs {
    private PhotoEditorActivity activity;
    private CanvasFragment editor;
    private FitView fitView;
    private OverlayContainer host;
    private View rootView;
    private TabLayout tabLayout;
    private MyViewPager pager;
    /**
     * Index 0 is the BorderPanel and index 1 the PatternPanel; titles follows the same order for
     * the pager adapter, and the casts in the methods below rely on it.
     */
    private List<BasePanel2> panels;
    private List<String> titles;

    public BorderTabs(PhotoEditorActivity activity, CanvasFragment editor, FitView fitView, OverlayContainer host) {
        this.activity = activity;
        this.editor = editor;
        this.fitView = fitView;
        this.host = host;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.layout_border, null);
        // Consume touches so they do not reach the views below
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override // android.view.View.OnTouchListener
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        this.tabLayout = (TabLayout) this.rootView.findViewById(ResourceIds.tab_layout);
        this.pager = (MyViewPager) this.rootView.findViewById(ResourceIds.view_pager);
        BorderPanel borderPanel = new BorderPanel(this.activity, editor, fitView, this);
        PatternPanel patternPanel = new PatternPanel(this.activity, editor, fitView, host);
        this.panels = new ArrayList<>();
        this.panels.add(borderPanel);
        this.panels.add(patternPanel);
        this.titles = new ArrayList<>();
        this.titles.add(this.activity.getString(StringIds.border_color));
        this.titles.add(this.activity.getString(StringIds.border_pattern));
        this.pager.setAdapter(new TabPagerAdapter(this.activity, this.panels, this.titles));
        this.pager.setScroll(false);
        this.pager.setAnimation(false);
        this.tabLayout.setupWithViewPager(this.pager);
        this.tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
        ViewUtils.applyTabStyle(this.tabLayout);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrollStateChanged(int state) {
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // onPageChanged is called from every onPageScrolled callback rather than from
                // onPageSelected, so it can run several times for one page. Each run for page 1
                // decodes both pattern files and composes the border again.
                BorderTabs.this.onPageChanged(position);
            }

            @Override // androidx.viewpager.widget.ViewPager.OnPageChangeListener
            public void onPageSelected(int position) {
            }
        });
    }

    /**
     * Goes through setSeekBarVisible, so even true only shows the bar under that method's
     * conditions.
     */
    private void setBorderSeekBarVisible(boolean visible) {
        ((BorderPanel) this.panels.get(0)).setSeekBarVisible(visible);
    }

    public void attachTo(FrameLayout parent) {
        parent.addView(this.rootView);
    }

    /**
     * bringChildToFront has no effect unless attachTo has already added rootView to this same
     * parent. Passing true still leaves the width bar hidden unless a color border with a nonzero
     * color is active.
     */
    public void showIn(FrameLayout parent) {
        parent.bringChildToFront(this.rootView);
        setBorderSeekBarVisible(true);
    }

    public void refreshColors() {
        ((BorderPanel) this.panels.get(0)).refreshColors();
    }

    // Page 0 uses a color border (type 1), page 1 a pattern border (type 2)
    public void onPageChanged(int page) {
        // Leaving a pattern border (type 2) first restores the plain current bitmap, so the
        // composed pattern image does not stay on the color page.
        if (page == 0) {
            if (this.fitView.getBorderType() == 2) {
                this.fitView.setBitmap(this.activity.getCurrentBitmap(), true);
            }
            this.fitView.setBorderType(1);
            setBorderSeekBarVisible(true);
        } else {
            this.fitView.setBorderType(2);
            // A null selection is the none entry, and the plain bitmap is shown instead of a
            // composite. The file paths join the pattern's folder with its pattern and border file
            // names.
            BorderPattern pattern = ((PatternPanel) this.panels.get(1)).getSelectedPattern();
            if (pattern != null) {
                this.fitView.setBitmap(BitmapFiles.composeBorder(this.activity.getCurrentBitmap(), BitmapFactory.decodeFile(pattern.getFolder() + File.separator + pattern.getPatternName()), BitmapFactory.decodeFile(pattern.getFolder() + File.separator + pattern.getBorderName())), true);
            } else {
                this.fitView.setBitmap(this.activity.getCurrentBitmap(), true);
            }
            setBorderSeekBarVisible(false);
        }
        // Picking mode is turned off whichever page is shown.
        this.fitView.setColorPickerEnabled(false);
    }

    public void selectBorderColor(int color) {
        ((BorderPanel) this.panels.get(0)).selectBorderColor(color);
    }
}
