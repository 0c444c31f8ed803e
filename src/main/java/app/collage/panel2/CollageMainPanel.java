/*
 * Builds the collage's bottom sheet: a tab strip over a view pager holding the ratio, template,
 * spacing and border pages, plus a close button. Closing the sheet or switching tabs first
 * dismisses the activity's color picker, and closing also clears the editor. The panel reports a
 * fixed 200dp height and is not full screen. Its show and hide hooks do nothing, so visibility is
 * left to whatever hosts it. Callers reach the pages by fixed index through refreshPanels,
 * selectTab and setPickedBorderColor.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import photoeditor.adapter.TabPagerAdapter;
import app.photoselect.panel.SlidePanel;
import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.collage.CollageView;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.prisario.photoeditor.utils.ViewUtils;
import com.lb.library.DimenUtils;

import java.util.ArrayList;
import java.util.List;

public class CollageMainPanel implements SlidePanel {
	private CollageActivity activity;
	private List<BasePanel2> panels;
	private List<String> titles;
	private MyViewPager viewPager;
	private View view;
	private CollageView collageView;
	private CollageParentView parentView;

	public CollageMainPanel(CollageActivity activity, CollageView collageView, CollageParentView parentView) {
		this.activity = activity;
		this.collageView = collageView;
		this.parentView = parentView;

		// Inflated without a parent; the host places getView() itself.
		view = activity.getLayoutInflater().inflate(LayoutIds.layout_tab_panel, null);
		// Only the close button is used here, so the back button is hidden.
		view.findViewById(ResourceIds.panel_back).setVisibility(View.GONE);

		ImageView closeView = view.findViewById(ResourceIds.panel_close);
		closeView.setImageResource(DrawableIds.ic_close);
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollageMainPanel.this.activity.onColorPickerClosed();
				CollageMainPanel.this.activity.clearEditor();
			}
		});
		TabLayout tabLayout = view.findViewById(ResourceIds.tab_layout);

		viewPager = view.findViewById(ResourceIds.view_pager);

		RatioPanel ratioPage = new RatioPanel(this.activity);
		CollageTemplatePanel templatePage = new CollageTemplatePanel(this.activity, collageView);
		CollageSpacingPanel spacingPage = new CollageSpacingPanel(this.activity, collageView);
		CollageBorderPage borderPage = new CollageBorderPage(this.activity, collageView);

		// With four pages, a limit of 3 keeps every other page alive next to whichever page is
		// selected, so all four stay built.
		viewPager.setOffscreenPageLimit(3);

		// Order matters: refreshPanels() and setPickedBorderColor() reach pages by index 1, 2 and 3, and
		// titles must follow the same order.
		panels = new ArrayList<>();
		panels.add(ratioPage);
		panels.add(templatePage);
		panels.add(spacingPage);
		panels.add(borderPage);

		titles = new ArrayList<>();
		titles.add(this.activity.getString(ResourceIds2.ratio));
		titles.add(this.activity.getString(ResourceIds2.template));
		titles.add(this.activity.getString(ResourceIds2.spacing));
		titles.add(this.activity.getString(ResourceIds2.border));

		viewPager.setAdapter(new TabPagerAdapter(this.activity, panels, titles));
		viewPager.setScroll(false);
		viewPager.setAnimation(false);

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this.activity, DimenUtils.dp2px(this.activity, 60.0f), DimenUtils.dp2px(this.activity, 2.0f)));
		ViewUtils.applyTabStyle(tabLayout);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// Any page selection closes the color picker, whichever page it was opened from.
				CollageMainPanel.this.activity.onColorPickerClosed();
			}
		});
	}

	@Override
	public boolean isFullScreen() {
		return false;
	}

	@Override
	public View getView() {
		return view;
	}

	@Override
	public int getHeight() {
		// 200dp converted to pixels, for example 600px at a density of 3.0.
		return DimenUtils.dp2px(this.activity, 200.0f);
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
	public void hide() {
	}

	@Override
	public void show() {
	}

	public void refreshPanels() {
		// Only the template (1) and spacing (2) pages are refreshed; their content depends on the
		// photo count and on the current template.
		this.panels.get(1).refresh();
		this.panels.get(2).refresh();
	}

	public void selectTab(int position) {
		// The position follows the panel order: 0 ratio, 1 template, 2 spacing, 3 border.
		this.viewPager.setCurrentItem(position);
	}

	/**
	 * Forwards the color to the border page at index 3; the cast fails if the page order changes.
	 */
	public void setPickedBorderColor(int color) {
		((CollageBorderPage) this.panels.get(3)).setPickedBorderColor(color);
	}
}
