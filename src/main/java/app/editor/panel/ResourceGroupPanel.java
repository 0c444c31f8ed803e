/*
 * Drives a sliding bottom sheet that lists decoration resource groups as icon tabs over a pager.
 * Group data comes from the online decorate config through the base panel's load hooks, and each
 * load rebuilds the pager adapter and tabs while keeping the last selected page. Tab icons are
 * read from a local cache file when it exists, otherwise loaded from the remote URL while the file
 * is downloaded. The sheet slides by animating its bottom margin, and the done button either
 * closes the editor when there is no bitmap sticker or slides the sheet away.
 */
package app.editor.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.SimpleAnimatorListener;

import app.config.online.OnlineConfig;
import app.editor.frame.StickerFragment;
import app.photo.editor.adapter.GroupPagerAdapter;
import photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 资源分类面板
 */
public class ResourceGroupPanel extends BasePanel2 implements View.OnClickListener, ValueAnimator.AnimatorUpdateListener {

	/**
	 * Shared by both animators; onAnimationUpdate writes the animated margin into this same object
	 * and reapplies it.
	 */
	private ConstraintLayout.LayoutParams layoutParams;
	protected ValueAnimator showAnimator;
	protected ValueAnimator hideAnimator;

	private final PhotoEditorActivity activity;
	private final StickerFragment editor;
	private final ViewGroup bottomLayout;
	private final TabLayout tabLayout;
	private final ViewPager2 pager;
	private final StickerView stickerView;

	private List<ResourceBean.GroupBean> groups = new ArrayList<>();

	/**
	 * Last page chosen in the pager; setupTabs restores it after the adapter is replaced, so a
	 * reload does not jump back to the first group.
	 */
	private int currentPage = 0;

	public ResourceGroupPanel(PhotoEditorActivity activity, StickerFragment editor, StickerView stickerView) {
		super(activity);
		this.activity = activity;
		this.editor = editor;
		this.stickerView = stickerView;

		bottomLayout = editor.getContentView().findViewById(R.id.bottom_menu_layout);
		bottomLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		bottomLayout.findViewById(R.id.bottom_menu_more).setOnClickListener(this);
		bottomLayout.findViewById(R.id.bottom_menu_done).setOnClickListener(this);
		tabLayout = bottomLayout.findViewById(R.id.tabs);
		pager =  bottomLayout.findViewById(R.id.pager);
		pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				currentPage = position;
			}
		});

		layoutParams = (ConstraintLayout.LayoutParams) bottomLayout.getLayoutParams();
		// Created without values; setBottomShown sets the start and end each time from the current
		// margin, so a show or hide can begin mid-slide.
		showAnimator = ValueAnimator.ofInt();
		showAnimator.setDuration(200);
		showAnimator.addUpdateListener(this);
		showAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				bottomLayout.setVisibility(View.VISIBLE);
			}
		});
		hideAnimator = ValueAnimator.ofInt();
		hideAnimator.setDuration(200);
		hideAnimator.addUpdateListener(this);
		hideAnimator.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {
				bottomLayout.setVisibility(View.GONE);
			}
		});

		setupTabs();
		refreshData();
		OnlineConfig.loadDecorateConfig();


	}

	@Override
	protected Object loadData(Object obj) {
		// Returns null when no config is available; onDataLoaded then stores that null in groups.
		ResourceBean beans = OnlineConfig.getDecorateConfig();
		if (beans != null) {
			return beans.getDecorates();
		}
		return null;
	}

	@Override
	protected void onDataLoaded(Object obj1, Object obj2) {
		groups = (List<ResourceBean.GroupBean>) obj2;
		setupTabs();
	}

	public void setupTabs() {
		GroupPagerAdapter adapter = new GroupPagerAdapter(activity, groups);
		pager.setAdapter(adapter);
		pager.setCurrentItem(currentPage, false);
		new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
			@Override
			public void onConfigureTab(TabLayout.Tab tab, int position) {
				View v = LayoutInflater.from(activity).inflate(R.layout.view_material_tab_icon, tab.view,false);
				ImageView imageView = v.findViewById(R.id.view_tab_icon);
				ResourceBean.GroupBean groupBean = groups.get(position);
				// The cache file name is the hashCode of the relative icon URL appended to the
				// local directory, so one URL always maps to the same file and a later tab setup
				// finds it.
				String savedPath = DownloadPaths.localDir+groupBean.getGroup_bg_url().hashCode();
				File file = new File(savedPath);
				if(file.exists()){
					ImageLoader.loadImage(activity, savedPath ,imageView);
				} else {
					ImageLoader.loadImage(activity, DownloadPaths.baseUrl + groupBean.getGroup_bg_url(), imageView);
					DownloadManager.startDownload(DownloadPaths.baseUrl + groupBean.getGroup_bg_url(), savedPath, true, null);
				}
				tab.setCustomView(v);
			}
		}).attach();
	}

	public void refreshData() {
		startLoad();
	}

	public void selectGroup(String groupName) {
		if(groups != null) {
			for (ResourceBean.GroupBean groupBean : groups) {
				if (groupBean.getGroup_name().equals(groupName)) {
					// Only the first group with a matching name is selected; an unknown name
					// leaves the page unchanged.
					int position = groups.indexOf(groupBean);
					pager.setCurrentItem(position);
					break;
				}
			}
		}
	}

	public void setBottomShown(boolean shown) {
		if (shown) {
			showAnimator.setIntValues(layoutParams.bottomMargin, 0);
			showAnimator.start();
		} else {
			// Hiding slides the sheet below its parent: with a 300 px tall sheet at margin 0, the
			// margin animates from 0 to -300 over 200 ms and the sheet becomes GONE at the end;
			// showing animates back to 0 and makes it VISIBLE at the start.
			hideAnimator.setIntValues(layoutParams.bottomMargin, -bottomLayout.getHeight());
			hideAnimator.start();
		}
	}

	@Override
	public void onAnimationUpdate(ValueAnimator animation) {
		layoutParams.bottomMargin = (int) animation.getAnimatedValue();
		bottomLayout.setLayoutParams(layoutParams);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.bottom_menu_more) {
			ShopActivity.openFromFragment(editor, 0, 2, false, 33);
			return;
		} else if (id == R.id.bottom_menu_done) {
			// Done closes the editor when no bitmap sticker was added; otherwise it falls through
			// and only hides the sheet. Any other id returns without hiding.
			if (stickerView.getBitmapStickerCount() == 0) {
				editor.close();
				return;
			}
		} else {
			return;
		}
		setBottomShown(false);
	}
}
