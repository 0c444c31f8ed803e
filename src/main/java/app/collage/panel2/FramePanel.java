/*
 * Bottom slide panel for choosing a decorative frame for the collage from tabs of frame types.
 * Frame data loads on a background thread while the activity shows its loading indicator. Back on
 * the UI thread, one CollageFrameFragment page is built per type, and the pager opens at the type
 * of the frame currently on activity.frameView. show and the confirm button both record the frame
 * in use, and hide restores it. Leaving without confirming therefore undoes any frame picked since
 * the panel was shown or last confirmed.
 */
package app.collage.panel2;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.collage.panel.CollageFrameFragment;
import app.photoselect.panel.SlidePanel;
import app.res.LayoutIds;
import app.res.ResourceIds;

public class FramePanel implements SlidePanel, View.OnClickListener {

    private CollageActivity activity;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    private FrameBean frameBean;
    private FrameBean.Frame originalFrame;

    public FramePanel(CollageActivity activity) {
        this.activity = activity;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.framePanel, null);
        rootView.findViewById(ResourceIds.frameShop).setOnClickListener(this);
        rootView.findViewById(ResourceIds.frameConfirm).setOnClickListener(this);
        tabLayout = rootView.findViewById(ResourceIds.frameTabLayout);
        viewPager = rootView.findViewById(ResourceIds.frameViewPager);

        activity.showLoading(true);
        // Frame data is loaded off the main thread, the pager is set up once it is available
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameUtils.loadFrameBean(activity);
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false);
                        // If loading returns null the pager never gets an adapter, so the panel
                        // stays empty.
                        if (frameBean != null) {
                            setupPager();
                        }
                    }
                });
            }
        });
    }

    private void scrollToFrame(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        int position = FrameUtils.getTypeIndex(frameBean, frame);
        // A negative index means the frame's type is not among the loaded types, and the pager
        // stays on its current page.
        if (position >= 0) {
            viewPager.setCurrentItem(position);
        }
    }

    private void setupPager() {
        // Pages and their count are read from frameBean when requested, one page for each entry of
        // getTypes.
        viewPager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public Fragment createFragment(int position) {
                return CollageFrameFragment.newInstance(FrameUtils.getFramesByType(frameBean,
                        frameBean.getTypes().get(position).getType()));
            }

            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }
        });
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                View customView = LayoutInflater.from(activity)
                        .inflate(LayoutIds.frameTab, tab.view, false);
                ((TextView) customView.findViewById(ResourceIds.tabTitle)).setText(FrameTypeUtils.getTypeName(activity,
                        frameBean.getTypes().get(position).getType()));
                tab.setCustomView(customView);
            }
        }).attach();

        // Opens on the tab whose type equals the current frame's type, falling back to tab 0 when
        // none match. Passing false skips the scroll animation.
        if (activity.frameView.getFrame() != null) {
            int position = 0;
            for (int i = 0; i < frameBean.getTypes().size(); i++) {
                if (frameBean.getTypes().get(i).getType().equals(activity.frameView.getFrame().getType())) {
                    position = i;
                    break;
                }
            }
            viewPager.setCurrentItem(position, false);
        }
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        // The panel takes 40% of the screen height; for example, a 2000px screen gives 800px.
        return (int) (ScreenUtils.getScreenHeight(activity) * 0.4f);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return true;
    }

    @Override
    public void hide() {
        // Restores the frame that was set when the panel was shown
        if (originalFrame != activity.frameView.getFrame()) {
            activity.frameView.setFrame(originalFrame);
        }
    }

    public void selectFrame(FrameBean.Frame frame) {
        if (frame != null) {
            activity.frameView.setFrame(frame);
            scrollToFrame(frame);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.frameConfirm) {
            // Recording the current frame here makes hide leave the confirmed frame in place.
            originalFrame = activity.frameView.getFrame();
            activity.clearEditor();
        } else if (id == ResourceIds.frameShop) {
            ShopActivity.openFromActivity(activity, 1, 5, false, 36);
        }
    }

    @Override
    public void show() {
        originalFrame = activity.frameView.getFrame();
    }
}
