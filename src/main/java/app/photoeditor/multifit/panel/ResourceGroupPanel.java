/*
 * Lists downloadable background groups from the online resource config in a horizontal list, with
 * a first entry that opens the shop. refresh starts the inherited load: loadData reads the config
 * and onDataLoaded rebuilds the list. Tapping a group builds its resource paths and attaches a
 * BackgroundPanel for it to the panel container. While attached, the panel is registered on the
 * default EventBus, so each ResourceLoadedEvent reloads the list. updateGroupSelection opens a
 * group by name.
 */
package app.photoeditor.multifit.panel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photoeditor.R;
import photoeditor.adapter.ResourceGroupAdapter;
import app.config.event.ResourceLoadedEvent;
import app.config.online.OnlineConfig;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.StringUtils;

import java.util.ArrayList;
import java.util.List;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ResourceGroupPanel extends BasePanel2 {

    private MultiFitActivity activity;
    private MultiFitListener multiFitView;
    private MultiFitTabs callback;
    private PanelContainer panelContainer;
    /**
     * Once data has loaded, index 0 is always the shop placeholder and real groups follow from
     * index 1.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();
    private RecyclerView recyclerView;
    /**
     * -1 means no group is marked; changed only through setCurrentIndex.
     */
    private int selectedIndex = -1;
    private ResourceGroupAdapter adapter;

    public ResourceGroupPanel(MultiFitActivity activity, MultiFitListener multiFitView, MultiFitTabs callback,
                              PanelContainer panelContainer) {
        super(activity);
        this.activity = activity;
        this.multiFitView = multiFitView;
        this.callback = callback;
        this.panelContainer = panelContainer;
        initView();
    }

    private void openGroup(ResourceBean.GroupBean groupBean) {
        // The position counts the placeholder, so it matches the list position; it is passed to
        // BackgroundPanel and used for scrolling.
        int position = groups.indexOf(groupBean);
        List<String> resources = FileUtils.getResourcePaths(groupBean.getDataList(), groupBean.getGroup_name(), 0);
        new BackgroundPanel(activity, multiFitView, callback,
                position,
                resources, FrameTypeUtils.getGroupTitle(activity, groupBean.getGroup_name())).attach(panelContainer);
        recyclerView.scrollToPosition(position);
    }

    @Override
    protected Object loadData(Object p) {
        // Returns null when no config is available; onDataLoaded then shows only the shop entry.
        ResourceBean dataBean = OnlineConfig.getResourceConfig();
        if (dataBean != null) {
            return dataBean.getBackgrounds();
        }
        return null;
    }

    @Override
    protected void onDataLoaded(Object p, Object data) {
        // data is whatever loadData returned: the config's background group list, or null.
        List<ResourceBean.GroupBean> groupBeans = (List<ResourceBean.GroupBean>) data;
        groups.clear();
        // first entry is a placeholder that opens the shop
        ResourceBean.GroupBean groupBean = new ResourceBean.GroupBean();
        groups.add(groupBean);
        if (groupBeans != null) {
            groups.addAll(groupBeans);
        }
        adapter.setGroups(groups);
    }

    private boolean selectGroup(String group) {
        for (ResourceBean.GroupBean groupBean : groups) {
            // The first group whose name matches is opened. False when none matches, so the caller
            // can reload.
            if (StringUtils.isEqual(groupBean.getGroup_name(), group)) {
                openGroup(groupBean);
                return true;
            }
        }
        return false;
    }

    @Override
    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Paired with the unregister in detach; registering the same subscriber twice on EventBus
        // throws, so attach must not run again before detach.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        // Unregistered before the base detach so no event reaches a detached panel.
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void initView() {
        this.contentView = activity.getLayoutInflater().inflate(R.layout.panel_res_group, null);
        int space = DimenUtils.dp2px(activity, 4.0f);
        recyclerView = contentView.findViewById(R.id.background_group);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        adapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.OnGroupSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onGroupClick(int position, ResourceBean.GroupBean group) {
                // Position 0 is the placeholder and opens the shop instead of a group.
                if (position == 0) {
                    ShopActivity.openFromActivity(activity, 4, 4, false, 34);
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

        // Loads from the config as it is now, then asks OnlineConfig to load resources;
        // onResourceUpdate reloads the list for each ResourceLoadedEvent received while attached.
        refresh();
        OnlineConfig.loadResourceConfig();
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent event) {
        refresh();
    }

    public void updateGroupSelection(String groupName) {
        if (groups == null || recyclerView == null) return;
        // If the name is not found, the list is reloaded and the lookup tried once more; the
        // second result is ignored.
        if (!selectGroup(groupName)) {
            refresh();
            selectGroup(groupName);
        }
    }

    public void refresh() {
        startLoad();
    }

    /**
     * Stores the index read by the adapter's getSelected and redraws every item.
     */
    public void setCurrentIndex(int index) {
        selectedIndex = index;
        adapter.refreshAll();
    }
}
