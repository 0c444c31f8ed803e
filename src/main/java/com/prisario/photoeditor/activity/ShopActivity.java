/*
 * Shows a tabbed store of resource pages and turns a pick from one of its pages into either a
 * result for the caller or a photo-selection flow. Callers start it for a result through one of
 * the two open methods. These pass the module, the starting page and whether to show every tab as
 * extras, and initView reads them back with defaults of -1, 0 and true. The public on...Selected
 * methods route each pick by the stored module. A pick is either returned through setResult and
 * finish, or attached to a PhotoSelectListener and handed to MediaManager.selectPhoto.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.FontEntity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.manager.MediaManager;
import com.android.recorder.model.listener.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.collage.template.Template;
import com.prisario.photoeditor.view.viewpager.TabIndicatorDrawable;
import com.lb.library.ColorUtil;
import com.lb.library.DimenUtils;

import app.lib.editor.R;
import app.collage.panel.BackgroundFragment;
import app.collage.panel.DecorateFragment;
import app.collage.panel.FrameTabFragment;
import app.collage.panel.TabPageFourFragment;
import app.collage.panel.TabPageOneFragment;
import app.collage.panel.TabPageTwoFragment;

public class ShopActivity extends BaseActivity {

    /**
     * Module passed in by the caller, or -1 when the extra is absent; -1 sends picks into photo
     * selection instead of returning them as a result.
     */
    private int openModule;

    private ViewPager2 viewPager;
    private TabLayout tabLayout;

    /**
     * The result comes back to the fragment with requestCode. The three extra keys must match the
     * ones initView reads.
     */
    public static void openFromFragment(Fragment fragment, int openModule, int tabIndex, boolean showAllTab, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), ShopActivity.class);
        intent.putExtra("key_open_module", openModule);
        intent.putExtra("key_shop_open_pager", tabIndex);
        intent.putExtra("key_shop_show_all_pager", showAllTab);
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as openFromFragment, but the result goes to the activity.
     */
    public static void openFromActivity(Activity activity, int openModule, int tabIndex, boolean showAllTab, int requestCode) {
        Intent intent = new Intent(activity, ShopActivity.class);
        intent.putExtra("key_open_module", openModule);
        intent.putExtra("key_shop_open_pager", tabIndex);
        intent.putExtra("key_shop_show_all_pager", showAllTab);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * For modules 0, 1, 2, 4 and 5 the font goes back under key_use_font and the screen closes.
     * Any other value besides -1 does nothing and leaves the screen open. With -1 the font rides
     * on the listener into photo selection capped at 18 photos.
     */
    public void onFontSelected(FontEntity font) {
        if (openModule != -1) {
            if (openModule == 0 || openModule == 1 || openModule == 2
                    || openModule == 4 || openModule == 5) {
                Intent intent = new Intent();
                intent.putExtra("key_use_font", font);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            PhotoSelectListener photoSelectListener = new PhotoSelectListener();
            photoSelectListener.setFont(font);
            MediaManager.selectPhoto(this, 0,
                    new PhotoSelectParams().setMinCount(-1).setMaxCount(18).setListener(photoSelectListener));
        }
    }

    /**
     * Same routing as onFontSelected, but the frame is returned under key_use_frame.
     */
    public void onFrameSelected(FrameBean.Frame frame) {
        if (openModule != -1) {
            if (openModule == 0 || openModule == 1 || openModule == 2
                    || openModule == 4 || openModule == 5) {
                Intent intent = new Intent();
                intent.putExtra("key_use_frame", frame);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            PhotoSelectListener photoSelectListener = new PhotoSelectListener();
            photoSelectListener.setFrame(frame);
            MediaManager.selectPhoto(this, 0,
                    new PhotoSelectParams().setMinCount(-1).setMaxCount(18).setListener(photoSelectListener));
        }
    }

    /**
     * Templates always go to photo selection, whatever openModule holds. The cap is the template's
     * own amount, so a template with amount 4 allows at most 4 photos.
     */
    public void onTemplateSelected(Template template) {
        PhotoSelectListener photoSelectListener = new PhotoSelectListener();
        photoSelectListener.setTemplate(template);
        MediaManager.selectPhoto(this, 0,
                new PhotoSelectParams().setMinCount(-1).setMaxCount(template.getAmount()).setListener(photoSelectListener));
    }

    /**
     * A null path is ignored before any routing. Only the path, not the type, is returned under
     * key_use_group. In the -1 case both go to the listener: group type 2 caps selection at one
     * photo, and any other type allows 18.
     */
    public void onGroupSelected(int groupType, String groupPath) {
        if (groupPath == null) {
            return;
        }
        if (openModule != -1) {
            if (openModule == 0 || openModule == 1 || openModule == 2
                    || openModule == 4 || openModule == 5) {
                Intent intent = new Intent();
                intent.putExtra("key_use_group", groupPath);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            PhotoSelectListener photoSelectListener = new PhotoSelectListener();
            photoSelectListener.setGroupType(groupType);
            photoSelectListener.setGroupPath(groupPath);
            MediaManager.selectPhoto(this, 0,
                    new PhotoSelectParams().setMinCount(-1).setMaxCount(groupType == 2 ? 1 : 18).setListener(photoSelectListener));
        }
    }

    @Override
    protected void initView(View view, Bundle savedInstanceState) {
        ((Toolbar) findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Defaults: module -1, first page, all tabs shown.
        openModule = getIntent().getIntExtra("key_open_module", -1);
        int openPager = getIntent().getIntExtra("key_shop_open_pager", 0);
        boolean showAllPager = getIntent().getBooleanExtra("key_shop_show_all_pager", true);

        tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager2);
        // Keeps up to three pages on each side of the current one alive, so nearby tabs are not
        // recreated while paging.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentStateAdapter(this) {
            @Override
            public int getItemCount() {
                // Either all six pages, or one page chosen by openPager.
                return showAllPager ? 6 : 1;
            }

            @Override
            public Fragment createFragment(int position) {
                // In all-tab mode the position picks the page type, and position 5 falls through
                // to the frame tab.
                if (showAllPager) {
                    if (position == 0) {
                        return new TabPageOneFragment();
                    } else if (position == 1) {
                        return new TabPageTwoFragment();
                    } else if (position == 2) {
                        return new DecorateFragment();
                    } else if (position == 3) {
                        return new TabPageFourFragment();
                    } else if (position == 4) {
                        return new BackgroundFragment();
                    } else {
                        return new FrameTabFragment();
                    }
                } else {
                    // In single-page mode the only position is 0, so openPager picks the page. Any
                    // value outside 0 to 4, negatives included, gives the frame tab.
                    if (openPager == 0) {
                        return new TabPageOneFragment();
                    } else if (openPager == 1) {
                        return new TabPageTwoFragment();
                    } else if (openPager == 2) {
                        return new DecorateFragment();
                    } else if (openPager == 3) {
                        return new TabPageFourFragment();
                    } else if (openPager == 4) {
                        return new BackgroundFragment();
                    } else {
                        return new FrameTabFragment();
                    }
                }
            }
        });
        if (!showAllPager) {
            // With a single page there is nothing to switch to, so the tab strip is hidden and no
            // mediator is attached.
            tabLayout.setVisibility(View.GONE);
        } else {
            // The mediator builds one tab per adapter item and keeps tab selection and paging in
            // step. The adapter must already be set when attach runs.
            new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
                @Override
                public void onConfigureTab(TabLayout.Tab tab, int position) {
                    View customView = LayoutInflater.from(ShopActivity.this).inflate(R.layout.resource_appbar_tab_layout_item_text,
                            tab.view, false);
                    TextView textView = customView.findViewById(R.id.tab_text);
                    textView.setTextColor(ColorUtil.createColorStateList(ContextCompat.getColor(ShopActivity.this, R.color.tab_text_normal),
                            ContextCompat.getColor(ShopActivity.this, R.color.tab_text_selected)));
                    // Titles follow the same position order as createFragment.
                    textView.setText(position == 0 ? R.string.shop_tab_page_one : position == 1 ? R.string.shop_sticker : position == 2 ? R.string.shop_frame : position == 3 ? R.string.shop_tab_page_four : position == 4 ? R.string.shop_background : R.string.shop_tab_frame);
                    tab.setCustomView(customView);
                }
            }).attach();
            // Indicator built from 30 dp and 4 dp, converted to pixels for this screen.
            tabLayout.setSelectedTabIndicator(new TabIndicatorDrawable(this, DimenUtils.dp2px(this, 30f), DimenUtils.dp2px(this, 4f)));
            ViewUtils.applyTabStyle(tabLayout);
            // Jumps without animation to the requested page. This is only needed with all tabs,
            // because the single page already is the requested one.
            viewPager.setCurrentItem(openPager, false);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_shop;
    }

    @Override
    public void onBackPressed() {
        // Back always reports RESULT_OK but with an empty intent, so callers tell a plain exit
        // from a pick by the missing key_use_* extra.
        setResult(RESULT_OK, new Intent());
        super.onBackPressed();
    }

}
