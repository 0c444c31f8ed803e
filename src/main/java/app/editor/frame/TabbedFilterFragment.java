/*
 * Presents a preview of the activity's current bitmap under a chain of fifteen filters, edited
 * through two tabbed panels: a material panel and a curve panel. The chain holds fourteen adjust
 * items in a fixed order plus a plain Filter at index 14, which is the only slot that applyFilter
 * swaps. Both panels are constructed with this fragment, whose public getFilters, requestRender
 * and applyFilter are available to them. The tab index given to newInstance opens first. Back
 * presses go to the current panel unless a close was forced, and save renders the chain into a new
 * bitmap off the UI thread.
 */
package app.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.ViewUtils;
import jp.co.cyberagent.android.gpuimage.GPUImageView;
import com.prisario.photoeditor.view.editor.EditorLayoutHelper;
import com.android.recorder.view.MyViewPager;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.DimenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.photoeditor.editor.curve.CurvePanel;
import app.photoeditor.editor.curve.MaterialPanel;
import photoeditor.adapter.TabPagerAdapter;

import app.filter.adjust.BrightnessAdjustItem;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.ContrastAdjustItem;
import app.filter.adjust.CurveAdjustItem;
import app.filter.adjust.ExposureAdjustItem;
import app.filter.adjust.FadeAdjustItem;
import app.filter.adjust.GrainAdjustItem;
import app.filter.adjust.HighlightAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.SaturationAdjustItem;
import app.filter.adjust.ShadowAdjustItem;
import app.filter.adjust.SharpenAdjustItem;
import app.filter.adjust.TextureAdjustItem;
import app.filter.adjust.VignetteAdjustItem;
import app.photo.editor.model.filter.base.Filter;
import app.editor.core.gpu.filter.base.FilterChain;

import java.util.ArrayList;
import java.util.List;

public class TabbedFilterFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
	private PhotoEditorActivity activity;
	private Bitmap              bitmap;
	private GPUImageView imageView;
	private List<Filter>        filters;
	private FilterChain         filterChain;

	private TabLayout tabLayout;
	private MyViewPager viewPager;

	private List<BasePanel2> pageFragments;
	private List<String>        pageTitles;
	private BasePanel2 currentPage;
	private Filter defaultFilter;
	private boolean forceClose;

	/**
	 * The argument is used as a page index, so it must be 0 for the material panel or 1 for the
	 * curve panel; any other value makes pageFragments.get throw.
	 */
	public static TabbedFilterFragment newInstance(int adjustFilterType) {
		TabbedFilterFragment fragment = new TabbedFilterFragment();
		Bundle               bundle   = new Bundle();
		bundle.putInt("key_filter_type", adjustFilterType);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	protected void onViewCreated(View v, LayoutInflater inflater, Bundle savedInstanceState) {
		v.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		bitmap = activity.getCurrentBitmap();
		imageView = v.findViewById(ResourceIds.gpu_image_view);
		EditorLayoutHelper.setupPreviewLayout((FrameLayout) v.findViewById(ResourceIds.image_container), imageView, true, true, false);

		int color = activity.getResources().getColor(ColorIds.editor_background);
		imageView.setBackgroundColor(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f);
		imageView.setRatio(bitmap.getWidth() * 1f / bitmap.getHeight());
		imageView.setImage(bitmap);

		// The chain applies filters in this list order. applyFilter's fixed index 14 depends on
		// this list having exactly fifteen entries, with the replaceable one last.
		filters = new ArrayList<>();
		filters.add(new CurveAdjustItem());
		filters.add(new BrightnessAdjustItem());
		filters.add(new ContrastAdjustItem());
		filters.add(new HueAdjustItem());
		filters.add(new SaturationAdjustItem());
		filters.add(new ExposureAdjustItem());
		filters.add(new HighlightAdjustItem());
		filters.add(new ColorTemperatureAdjustItem());
		filters.add(new ShadowAdjustItem());
		filters.add(new SharpenAdjustItem());
		filters.add(new VignetteAdjustItem());
		filters.add(new FadeAdjustItem());
		filters.add(new GrainAdjustItem(activity));
		filters.add(new TextureAdjustItem(activity));
		filters.add(new Filter());

		filterChain = new FilterChain(filters);
		imageView.setFilter(filterChain);
		// This is a separate plain Filter outside the chain, set on the view only while compare is
		// held.
		defaultFilter = new Filter();

		v.findViewById(ResourceIds.btn_save).setOnClickListener(this);
		v.findViewById(ResourceIds.btn_close).setOnClickListener(this);
		v.findViewById(ResourceIds.btn_compare).setOnTouchListener(this);

		tabLayout = v.findViewById(ResourceIds.tab_layout);
		viewPager = v.findViewById(ResourceIds.view_pager);

		MaterialPanel materialPanel = new MaterialPanel(activity, this);
		CurvePanel curvePanel = new CurvePanel(activity, this);

		pageFragments = new ArrayList<>();

		pageFragments.add(materialPanel);
		pageFragments.add(curvePanel);


		pageTitles = new ArrayList<>();
		pageTitles.add(getString(ResourceIds2.tab_material));
		pageTitles.add(getString(ResourceIds2.tab_curve));

		TabPagerAdapter adapter = new TabPagerAdapter(activity, pageFragments, pageTitles);
		viewPager.setAdapter(adapter);
		viewPager.setScroll(false);
		viewPager.setAnimation(false);
		tabLayout.setupWithViewPager(viewPager);
		// The indicator is 60 dp wide and 2 dp tall, both converted to pixels.
		tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(activity, DimenUtils.dp2px(activity, 60), DimenUtils.dp2px(activity, 2)));
		ViewUtils.applyTabStyle(tabLayout);

		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			// The material panel is hidden on every page change; the curve seek bar shows only on its own page.
			@Override
			public void onPageSelected(int position) {
				// currentPage is what back handling and save consult.
				currentPage = pageFragments.get(position);
				for (int i = 0; i < pageFragments.size(); i++) {
					BasePanel2 fragment = pageFragments.get(i);
					if (fragment == currentPage) {
						if (fragment instanceof MaterialPanel) {
							((MaterialPanel) fragment).setPanelVisible(false);
						} else if (fragment instanceof CurvePanel) {
							((CurvePanel) fragment).setSeekBarVisible(true);
						}
					} else {
						if (fragment instanceof MaterialPanel) {
							((MaterialPanel) fragment).setPanelVisible(false);
						} else if (fragment instanceof CurvePanel) {
							((CurvePanel) fragment).setSeekBarVisible(false);
						}
					}
				}
			}
		});
		// setCurrentItem does not report a page change when the index equals the current item, as
		// with 0 on a fresh pager, so currentPage is also assigned directly.
		viewPager.setCurrentItem(getArguments().getInt("key_filter_type"), false);
		currentPage = pageFragments.get(getArguments().getInt("key_filter_type"));
	}

	@Override
	public boolean onBackPressed() {
		// Returning true means the current panel consumed the press. forceClose makes the result
		// false so the fragment can close, and a null page also gives false.
		if (forceClose) {
			return false;
		}
		return currentPage != null && currentPage.onBackPressed();
	}

	public List<Filter> getFilters() {
		return filters;
	}

	public void requestRender() {
		imageView.requestRender();
	}

	// Replaces the last filter of the chain (index 14).
	public void applyFilter(Filter filter) {
		filterChain.replaceFilter(14, filter);
		// Setting the chain again makes the view pick up the replaced filter.
		imageView.setFilter(filterChain);
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		activity = (PhotoEditorActivity) context;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == ResourceIds.btn_close) {
			// forceClose is set before closing so any back handling that follows skips the panel.
			forceClose = true;
			closeFragment();
		} else if (v.getId() == ResourceIds.btn_save) {
			// On the material page, forceClose makes onBackPressed return false and saving
			// proceeds. On the curve page, the panel's onBackPressed decides, and if it returns
			// true the save stops there.
			if (currentPage instanceof MaterialPanel) {
				forceClose = true;
			}
			if (onBackPressed())
				return;
			activity.showLoading(true);
			// The preview stays hidden while the filtered bitmap is rendered on a background
			// thread. Hiding the loading indicator, storing the result and closing then happen on
			// the UI thread.
			imageView.setVisibility(View.GONE);
			BackgroundExecutor.getExecutor().execute(new Runnable() {
				@Override
				public void run() {
					final Bitmap c = imageView.getGPUImage().getBitmapWithFilterApplied();
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.showLoading(false);
							activity.setCurrentBitmap(c);
							closeFragment();
						}
					});
				}
			});
		}
	}

	// Holding the compare button shows the image without adjustments.
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (v.getId() == ResourceIds.btn_compare) {
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					imageView.setFilter(defaultFilter);
					v.setPressed(true);
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_OUTSIDE:
					// Releasing the compare button restores the full chain.
					imageView.setFilter(filterChain);
					v.setPressed(false);
					break;
				default:
					return false;
			}
		}
		return true;
	}

	@Override
	protected int getLayoutId() {
		return LayoutIds.fragment_adjust;
	}
}
