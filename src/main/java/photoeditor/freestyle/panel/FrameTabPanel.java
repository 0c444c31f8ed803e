/*
 * Builds a bottom slide panel for choosing a frame in the freestyle editor, with one pager page
 * and one tab per frame type. The constructor loads the frame data off the UI thread and wires up
 * the pager only once that data arrives. show records the frame in use and Done overwrites that
 * record. hide puts the recorded frame back on the view, so leaving without Done undoes any
 * preview applied through applyFrame.
 */
package photoeditor.freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;

import photoeditor.R;
import app.collage.panel.FreestyleFrameFragment;
import app.photoselect.panel.SlidePanel;

public class FrameTabPanel implements SlidePanel, View.OnClickListener {
    private FreestyleActivity activity;
    /**
     * Null until the background load finishes. It stays null if loading returns null, and then the
     * pager is never set up.
     */
    private FrameBean frameBean;
    /**
     * Frame to restore in hide. It is set by show and by the Done button.
     */
    private FrameBean.Frame frameSave;
    private View rootView;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;

    public FrameTabPanel(FreestyleActivity activity) {
        this.activity = activity;
        this.rootView = activity.getLayoutInflater().inflate(R.layout.freestyle_frame_panel, (ViewGroup) null);
        this.rootView.findViewById(R.id.frame_shop).setOnClickListener(this);
        this.rootView.findViewById(R.id.frame_done).setOnClickListener(this);
        this.tabLayout = (TabLayout) this.rootView.findViewById(R.id.frame_tab_layout);
        this.viewPager = (ViewPager2) this.rootView.findViewById(R.id.frame_view_pager);
        // The loading indicator is turned off on the UI thread after the load, whether or not the
        // load produced data.
        this.activity.showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                FrameTabPanel.this.frameBean = FrameUtils.loadFrameBean(FrameTabPanel.this.activity);
                // Views may only be touched on the UI thread, so the loaded result is handed back
                // here before setupPager runs.
                FrameTabPanel.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FrameTabPanel.this.activity.showLoading(false);
                        if (FrameTabPanel.this.frameBean != null) {
                            FrameTabPanel.this.setupPager();
                        }
                    }
                });
            }
        });
    }

    private void selectFrameInTab(FrameBean.Frame frame) {
        if (frame == null) {
            return;
        }
        // A negative index means the frame's type was not found, and the pager then stays on its
        // current page.
        int typeIndex = FrameUtils.getTypeIndex(this.frameBean, frame);
        if (typeIndex >= 0) {
            this.viewPager.setCurrentItem(typeIndex);
        }
    }

    private void setupPager() {
        // Page i shows the frames whose type equals the i-th entry of getTypes, so page order and
        // tab order both follow that list.
        this.viewPager.setAdapter(new FragmentStateAdapter(this.activity) {
            @Override // androidx.viewpager2.adapter.FragmentStateAdapter
            public int getItemCount() {
                return FrameTabPanel.this.frameBean.getTypes().size();
            }

            @Override // androidx.viewpager2.adapter.FragmentStateAdapter
            public Fragment createFragment(int i) {
                return FreestyleFrameFragment.newInstance(FrameUtils.getFramesByType(FrameTabPanel.this.frameBean, FrameTabPanel.this.frameBean.getTypes().get(i).getType()));
            }
        });
        // attach links tabs to pages. Each tab gets a custom view whose title is the display name
        // for that page's type.
        new TabLayoutMediator(this.tabLayout, this.viewPager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override // com.google.android.material.tabs.TabLayoutMediator.TabConfigurationStrategy
            public void onConfigureTab(TabLayout.Tab tab, int i) {
                View inflate = LayoutInflater.from(FrameTabPanel.this.activity).inflate(R.layout.item_frame_tab, tab.view, false);
                ((TextView) inflate.findViewById(R.id.frame_tab_title)).setText(FrameTypeUtils.getTypeName(FrameTabPanel.this.activity, FrameTabPanel.this.frameBean.getTypes().get(i).getType()));
                tab.setCustomView(inflate);
            }
        }).attach();
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isFullScreen() {
        return false;
    }

    @Override // app.photoselect.panel.SlidePanel
    public View getView() {
        return this.rootView;
    }

    @Override // app.photoselect.panel.SlidePanel
    public int getHeight() {
        // 40% of the screen height, truncated to an int: a 2000 px screen gives 800.
        return (int) (ScreenUtils.getScreenHeight(this.activity) * 0.4f);
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isAnimated() {
        return true;
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isSwipeable() {
        return true;
    }

    @Override // app.photoselect.panel.SlidePanel
    public void hide() {
        // After Done, frameSave equals the current frame and nothing changes; otherwise the frame
        // from show time is put back. The comparison is by reference, not by equals.
        if (this.frameSave != this.activity.freeStyleView.getFrame()) {
            this.activity.freeStyleView.setFrame(this.frameSave);
        }
    }

    public void applyFrame(FrameBean.Frame frame) {
        if (frame != null) {
            // Previews the picked frame on the view at once and moves the pager to that frame's
            // type page. The choice is kept only if Done is pressed before hide.
            this.activity.freeStyleView.setFrame(frame);
            selectFrameInTab(frame);
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.frame_done) {
            // Taken before hideOperation, so a later hide finds frameSave equal to the current
            // frame and keeps it.
            this.frameSave = this.activity.freeStyleView.getFrame();
            this.activity.hideOperation();
        } else if (id == R.id.frame_shop) {
            ShopActivity.openFromActivity(this.activity, 2, 5, false, 36);
        }
    }

    @Override // app.photoselect.panel.SlidePanel
    public void show() {
        // Snapshot of the frame in use when the panel opens, which hide falls back to.
        this.frameSave = this.activity.freeStyleView.getFrame();
    }
}
