/*
 * Lists the background resource groups from the online config in a horizontal row and opens a
 * CollageImagePanel2 for the group tapped. onDataLoaded rebuilds groups with a shop placeholder at
 * position 0, so adapter positions and group indices are the same numbers. The page hears
 * ResourceLoadedEvent only between attach and detach, and reloads when it does. selectedIndex is
 * the highlighted position, which CollagePanel sets through setSelectedIndex.
 */
package app.collage.panel2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.StringUtils;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceGroupAdapter;
import app.config.event.ResourceLoadedEvent;
import app.config.online.OnlineConfig;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class CollageBackgroundPage extends BasePanel2 {
    private CollagePanel panel;
    private CollageParentView parentView;
    private CollageActivity activity;
    /**
     * Mirrors the adapter's rows: after onDataLoaded, index 0 is the empty placeholder and real
     * groups start at 1.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    private ResourceGroupAdapter adapter;
    private PanelContainer holder;
    /**
     * Position in groups to highlight, read by the adapter through getSelected; -1 highlights
     * nothing.
     */
    private int selectedIndex = -1;

    public CollageBackgroundPage(CollageActivity activity, CollageParentView parentView, CollagePanel panel, PanelContainer holder) {
        super(activity);
        this.activity = activity;
        this.parentView = parentView;
        this.panel = panel;
        this.holder = holder;
        initViews();
    }

    /**
     * Opens the first group whose name equals key. Returns false with no side effect when none
     * matches, including when groups holds only the placeholder.
     */
    private boolean selectGroupByName(String key) {
        for (ResourceBean.GroupBean groupBean : groups) {
            if (StringUtils.isEqual(groupBean.getGroup_name(), key)) {
                openGroup(groupBean);
                return true;
            }
        }
        return false;
    }

    @Override
    protected Object loadData(Object obj) {
        ResourceBean resourceBean = OnlineConfig.getResourceConfig();
        if (resourceBean != null) {
            return resourceBean.getBackgrounds();
        }
        // With no resource config, onDataLoaded gets null and shows just the placeholder.
        return null;

    }

    @Override
    protected void onDataLoaded(Object value, Object ret) {
        // ret is cast to the group list that loadData returns. groups is cleared first, so a
        // reload replaces the rows instead of appending to them.
        List<ResourceBean.GroupBean> groupBeanList = (List<ResourceBean.GroupBean>) ret;
        groups.clear();
        // placeholder entry at position 0, which opens the shop
        ResourceBean.GroupBean groupBean = new ResourceBean.GroupBean();
        groups.add(groupBean);
        if (groupBeanList != null) {
            groups.addAll(groupBeanList);
        }
        adapter.setGroups(groups);
    }

    @Override
    public void attach(ViewGroup p) {
        super.attach(p);
        // Registered here and dropped in detach, so onResourceUpdate runs only while the page is
        // attached.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    @Override
    public boolean onBackPressed() {
        // If removePanel returns true, an open sub-panel such as a CollageImagePanel2 was closed
        // and the press is consumed; otherwise the base class handles it.
        if (holder.removePanel()) {
            return true;
        }
        return super.onBackPressed();
    }

    public void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collage_bg_group_page, null);
        int dp4 = DimenUtils.dp2px(activity, 4.0f);
        recyclerView = (RecyclerView) this.contentView.findViewById(ResourceIds.group_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, dp4, dp4));
        adapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.OnGroupSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onGroupClick(int p, ResourceBean.GroupBean group) {
                // Position 0 is the placeholder, so it opens the shop instead of a group.
                if (p == 0) {
                    ShopActivity.openFromActivity(activity, 1, 4, false, 34);
                } else {
                    openGroup(group);
                }
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean group) {
                ShopDetailsActivity.startFromActivity(activity, 0, group, 39);
            }
        });
        recyclerView.setAdapter(adapter);
        // Shows whatever config is already available, then asks for a fresh config load.
        refresh();
        OnlineConfig.loadResourceConfig();
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent event) {
        startLoad();
    }

    public void filterGroups(String key) {
        if (groups != null && recyclerView != null) {
            // On a miss the groups are reloaded and the name is looked up once more.
            if (!selectGroupByName(key)) {
                refresh();
                selectGroupByName(key);
            }

        }
    }

    public void refresh() {
        startLoad();
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // Every row is redrawn, so both the old and the new highlight update.
        adapter.refreshAll();
    }


    private void openGroup(ResourceBean.GroupBean group) {
        // The position includes the placeholder, so the second real group is index 2.
        // CollageImagePanel2 passes it to CollagePanel.selectGroup on confirm, and it comes back
        // here through setSelectedIndex.
        int index = groups.indexOf(group);
        List<String> imagePathList = FileUtils.getResourcePaths(group.getDataList(), group.getGroup_name(), 0);
        // The sub-panel is pushed into holder above this page; onBackPressed removes it again.
        new CollageImagePanel2(activity, parentView, panel, index, imagePathList, FrameTypeUtils.getGroupTitle(activity, group.getGroup_name())).attachTo(holder);
        recyclerView.scrollToPosition(index);
    }
}
