/*
 * Slide-up panel for browsing frames grouped by type, which keeps a chosen frame only when the
 * user confirms it. The constructor inflates the layout and shows a loading indicator, then loads
 * the frame data on a background executor. It switches back to the UI thread to hide the indicator
 * and, if data loaded, builds a pager with one fragment page per type, linked to tab headers.
 * show() records the view's frame when the panel opens, and hide() restores it unless the done
 * button updated that record first.
 */
package app.photoeditor.multifit.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.FrameUtils;
import com.lb.library.ScreenUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.photoeditor.R;
import app.collage.panel.MultiFitFrameFragment;
import app.photoselect.panel.SlidePanel;

public class FramePanel implements SlidePanel, View.OnClickListener {
    private MultiFitActivity activity;
    private View root;
    /**
     * Null until the background load finishes; setupPager() is only reached once it is non-null.
     */
    private FrameBean frameBean;
    /**
     * The frame to restore on hide(). It is captured in show() and replaced by the done button, so
     * a frame applied between those points is dropped if the panel hides without confirmation.
     */
    private FrameBean.Frame selectedFrame;
    private TabLayout tabLayout;
    private ViewPager2 pager;

    public FramePanel(MultiFitActivity activity) {
        this.activity = activity;
        // Inflated without a parent; the view is handed out through getView().
        root = activity.getLayoutInflater().inflate(R.layout.fs_item_panel_frame, null);
        root.findViewById(R.id.btn_shop).setOnClickListener(this);
        root.findViewById(R.id.btn_frame_done).setOnClickListener(this);
        tabLayout = root.findViewById(R.id.tab_layout_frames);
        pager = root.findViewById(R.id.view_pager_frames);
        // The indicator is hidden in the UI-thread callback even when loading returns null, and in
        // that case the pager is left without an adapter.
        activity.showLoading(true);
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                frameBean = FrameUtils.loadFrameBean(activity);
                // The pager and tabs may only be touched on the UI thread, so the loaded data is
                // used from a posted runnable.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false);
                        if (frameBean != null) {
                            setupPager();
                        }
                    }
                });
            }
        });
    }

    /**
     * Moves the pager to the page of the frame's type. A negative index means that type has no
     * page, so the pager stays where it is.
     */
    private void selectFrame(FrameBean.Frame selected) {
        if (selected == null) {
            return;
        }
        int index = FrameUtils.getTypeIndex(frameBean, selected);
        if (index >= 0) {
            pager.setCurrentItem(index);
        }
    }

    /**
     * Page count, page contents and tab labels all index frameBean.getTypes(), so page n and tab n
     * describe the same type. The adapter is set before attach(), because the mediator reads the
     * pager's adapter when it attaches.
     */
    private void setupPager() {
        pager.setAdapter(new FragmentStateAdapter(activity) {
            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }

            @NonNull
            @Override
            public Fragment createFragment(int position) {
                // Each page receives only the frames whose type matches that page's type entry.
                return MultiFitFrameFragment.newInstance(FrameUtils.getFramesByType(frameBean, frameBean.getTypes().get(position).getType()));
            }
        });
        new TabLayoutMediator(tabLayout, pager, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                View view = LayoutInflater.from(activity).inflate(R.layout.fs_item_frame_tab_layout, tab.view, false);
                ((TextView) view.findViewById(R.id.text_frame)).setText(FrameTypeUtils.getTypeName(activity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(view);
            }
        }).attach();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return root;
    }

    @Override
    public int getHeight() {
        // 40% of screen height; for example, a 2000 px screen gives 800 px, with the fraction
        // truncated by the int cast.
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
    public void show() {
        selectedFrame = activity.multiFitView.getFrame();
    }

    @Override
    public void hide() {
        // This is a reference comparison, so the saved frame is put back only when the view now
        // holds a different object, followed by the same change notification that applyFrame()
        // sends.
        if (selectedFrame != activity.multiFitView.getFrame()) {
            activity.multiFitView.setFrame(selectedFrame);
            activity.onFrameChanged();
        }
    }

    /**
     * Applies a frame at once and moves the pager to its type; a null frame is ignored.
     */
    public void applyFrame(FrameBean.Frame frame) {
        if (frame != null) {
            activity.multiFitView.setFrame(frame);
            activity.onFrameChanged();
            selectFrame(frame);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_frame_done) {
            // Taking a new snapshot before closing means a later hide() finds the same frame on
            // the view and keeps it.
            selectedFrame = activity.multiFitView.getFrame();
            activity.closeMenu();
        } else if (id == R.id.btn_shop) {
            ShopActivity.openFromActivity(activity, 4, 5, false, 36);
        }
    }
}
