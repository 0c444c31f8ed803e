/*
 * Reads the frames listed in the asset "frame.json" and shows them in tabs, one per entry of the
 * parsed type list. The asset is read and parsed with Gson on a background executor. The pager is
 * then set up on the UI thread, but only if parsing produced a FrameBean. Each page is a
 * FrameListFragment, given the frames whose type string equals that tab's type. TabLayoutMediator
 * gives each tab a custom view titled with FrameTypeUtils' name for the type.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.google.gson.Gson;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.FrameBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.lb.library.StreamUtils;
import com.lb.library.thread.BackgroundExecutor;

import app.res.LayoutIds;
import app.res.ResourceIds;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the frames read from the asset {@code frame.json}, one tab per frame type.
 */
public class FrameTabFragment extends BaseFragment {
    private TabLayout tabLayout;
    /**
     * Written on the background thread and read on the UI thread after runOnUiThread posts the
     * setup; it stays null if reading the asset fails.
     */
    private FrameBean frameBean;
    private ViewPager2 viewPager;

    /**
     * Builds a new list of the frames whose type equals the given string exactly, keeping their
     * order; an unmatched type gives an empty list, and that page shows an empty grid.
     */
    private ArrayList<FrameBean.Frame> filterFramesByType(String type) {
        ArrayList<FrameBean.Frame> filtered = new ArrayList<>();
        List<FrameBean.Frame> frames = frameBean.getFrames();
        for (FrameBean.Frame frame : frames) {
            if (frame.getType().equals(type)) {
                filtered.add(frame);
            }
        }
        return filtered;
    }

    private void setupViewPager() {
        // Passing this fragment makes each page a child fragment of it. The frames for a page are
        // filtered again each time the adapter creates that page.
        viewPager.setAdapter(new FragmentStateAdapter(this) {

            @Override
            public Fragment createFragment(int position) {
                return FrameListFragment.newInstance(filterFramesByType(frameBean.getTypes().get(position).getType()));
            }

            @Override
            public int getItemCount() {
                return frameBean.getTypes().size();
            }
        });
        // attach runs after setAdapter, because TabLayoutMediator needs the ViewPager2 to already
        // have an adapter when it attaches.
        new TabLayoutMediator(tabLayout, viewPager, new TabLayoutMediator.TabConfigurationStrategy() {

            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                // Inflated against the tab's view with attachToRoot false, so the layout
                // parameters come from that parent without the view being added to it.
                View view = LayoutInflater.from(hostActivity).inflate(LayoutIds.itemFrameTab, tab.view, false);
                TextView tv_type = view.findViewById(ResourceIds.tabTitle);
                tv_type.setText(FrameTypeUtils.getTypeName(hostActivity, frameBean.getTypes().get(position).getType()));
                tab.setCustomView(view);
            }
        }).attach();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        tabLayout = view.findViewById(ResourceIds.tabLayout);
        viewPager = view.findViewById(ResourceIds.viewPager);
        // Parse the asset off the main thread, then build the pager on it
        BackgroundExecutor.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = StreamUtils.readString(hostActivity.getResources().getAssets().open("frame.json"));
                    frameBean = new Gson().fromJson(json, FrameBean.class);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The UI step is posted even after a failed read; the null check then leaves the
                // tabs and pager empty.
                hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (frameBean != null) {
                            setupViewPager();
                        }
                    }
                });
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentFrameTabs;
    }
}
