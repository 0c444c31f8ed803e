/*
 * Hosts two sub-panels, filter and adjustment, as pages under a tab strip, and shows or hides them
 * as one unit. Page changes record the current panel and recompute which auxiliary control rows
 * are visible, and back handling is delegated to the filter panel while it is current.
 */
package app.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;

import photoeditor.R;
import app.res.ResourceIds2;
import photoeditor.adapter.TabPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 自带选项卡的面板
 */
public class TabbedPanel implements View.OnClickListener {

	private PhotoEditorActivity activity;
	/**
	 * Starts as the filter panel; onPageSelected replaces it, and updateSubPanels and
	 * hasActiveSubPanel branch on its type.
	 */
	private BasePanel2 currentPanel;
	private ViewGroup panelLayout;
	private MyViewPager pager;
	private List<BasePanel2> panels;
	private List<String> titles;
	private TabLayout tabLayout;
	private StickerView stickerView;

	public TabbedPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
		this.activity = activity;
		this.stickerView = stickerView;

		panelLayout = rootView.findViewById(R.id.sticker_layout);
		panelLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		panelLayout.findViewById(R.id.sticker_close).setOnClickListener(this);
		tabLayout = panelLayout.findViewById(R.id.tabs);
		pager = panelLayout.findViewById(R.id.pager);

		// Both sub-panels are built against the same root view and sticker view, and titles are
		// added in the same order, so tab 0 is the filter page and tab 1 the adjust page.
		StickerFilterPanel filterPanel = new StickerFilterPanel(activity, rootView, stickerView);
		FilterAdjustPanel adjustPanel = new FilterAdjustPanel(activity, rootView, stickerView);
		panels = new ArrayList<>();
		panels.add(filterPanel);
		panels.add(adjustPanel);
		titles = new ArrayList<>();
		titles.add(activity.getString(ResourceIds2.tab_material));
		titles.add(activity.getString(ResourceIds2.tab_curve));

		pager.setAdapter(new TabPagerAdapter(activity, panels, titles));
		pager.setScroll(false);
		pager.setAnimation(false);
		tabLayout.setupWithViewPager(pager);
		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity,
				DimenUtils.dp2px(activity, 60), DimenUtils.dp2px(activity, 2)));

		ViewUtils.applyTabStyle(tabLayout);
		// The cast assumes the tab strip sits in a LinearLayout; 60 dp margins on both sides
		// narrow the strip.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabLayout.getLayoutParams();
		layoutParams.leftMargin = DimenUtils.dp2px(activity, 60);
		layoutParams.rightMargin = DimenUtils.dp2px(activity, 60);
		tabLayout.setLayoutParams(layoutParams);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				currentPanel = panels.get(position);
				updateSubPanels(true);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Set directly without calling updateSubPanels, so sub-panel rows stay as they are until
		// the panel is shown or a page is selected.
		currentPanel = panels.get(0);

	}

	/**
	 * Only the adjust panel's slider row is ever made visible, and only while the panel is shown
	 * with the adjust page current; the filter panel's adjust row is hidden in every branch.
	 */
	private void updateSubPanels(boolean shown) {
		if (shown && (currentPanel instanceof StickerFilterPanel)) {
			((StickerFilterPanel) panels.get(0)).setAdjustVisible(false);
			((FilterAdjustPanel) panels.get(1)).setPanelVisible(false);
		} else if (shown && (currentPanel instanceof FilterAdjustPanel)) {
			((StickerFilterPanel) panels.get(0)).setAdjustVisible(false);
			((FilterAdjustPanel) panels.get(1)).setPanelVisible(true);
		} else if (!shown) {
			((StickerFilterPanel) panels.get(0)).setAdjustVisible(false);
			((FilterAdjustPanel) panels.get(1)).setPanelVisible(false);
		}

	}

	public boolean isPanelShown() {
		return panelLayout != null && panelLayout.isShown();
	}

	/**
	 * True when the filter panel is current and its onBackPressed reports that it handled the back
	 * step; the adjust page always gives false.
	 */
	public boolean hasActiveSubPanel() {
		if (currentPanel instanceof StickerFilterPanel) {
			return ((StickerFilterPanel) currentPanel).onBackPressed();
		}
		return false;
	}

	public void setPanelVisible(boolean visible) {
		panelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		updateSubPanels(visible);
	}

	@Override
	public void onClick(View v) {
		// Only the close button has this listener, so a click is routed to the activity's back
		// handling.
		activity.onBackPressed();
	}
}
