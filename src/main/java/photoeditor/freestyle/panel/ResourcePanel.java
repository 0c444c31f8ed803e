/*
 * Shows background resource groups from the online resource config in a horizontal list and opens
 * a chosen group as an ImageBgPanel in the shared SlotPanel. refreshGroups only calls the base
 * class's startLoad. loadData returns the config's background groups or null, and onDataLoaded
 * rebuilds the list with a placeholder group at index 0 ahead of the config groups. The list is
 * loaded at creation and again whenever a ResourceLoadedEvent arrives while the panel is attached,
 * because the EventBus subscription runs from attach to detach. The index the adapter shows as
 * selected is set from outside through setSelectedIndex.
 */
package photoeditor.freestyle.panel;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.entity.ResourceBean.GroupBean;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.StringUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.EventBus;
import photoeditor.R;
import photoeditor.adapter.ResourceGroupAdapter;
import app.config.event.ResourceLoadedEvent;
import app.config.online.OnlineConfig;

import java.util.ArrayList;
import java.util.List;

public class ResourcePanel extends BasePanel2 {
    private ResourceGroupAdapter adapter;
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel host;
    private RecyclerView recycler;
    private SlotPanel slotPanel;
    /**
     * Index 0 is the placeholder group, which matches the i == 0 shop case in onGroupClick.
     */
    private List<GroupBean> groups = new ArrayList<>();
    private int selectedGroup = -1;

    public ResourcePanel(FreestyleActivity freestyleActivity, FreeStyleView freeStyleView, FreestyleTabsPanel editorPanelHost, SlotPanel slotPanel) {
        super(freestyleActivity);
        this.activity = freestyleActivity;
        this.freeStyleView = freeStyleView;
        this.host = editorPanelHost;
        this.slotPanel = slotPanel;
        initView();
    }

    private void openGroup(GroupBean groupBean) {
        // indexOf counts the placeholder, so the first config group is at 1. This index is passed
        // to ImageBgPanel and used to scroll the recycler to that group. The image paths come from
        // FileUtils.getResourcePaths, given the group's data list and name.
        int indexOf = this.groups.indexOf(groupBean);
        new ImageBgPanel(this.activity, this.freeStyleView, this.host, indexOf, FileUtils.getResourcePaths(groupBean.getDataList(), groupBean.getGroup_name(), 0),
                FrameTypeUtils.getGroupTitle(this.activity, groupBean.getGroup_name())).attach(this.slotPanel);
        this.recycler.scrollToPosition(indexOf);
    }

    /**
     * Compares group names with StringUtils.isEqual and opens the first match. Returns false when
     * no group has that name, including when only the placeholder is present.
     */
    private boolean openGroupByName(String group) {
        for (GroupBean next : this.groups) {
            if (StringUtils.isEqual(next.getGroup_name(), group)) {
                openGroup(next);
                return true;
            }
        }
        return false;
    }

    protected Object loadData(Object obj) {
        ResourceBean resourceConfig = OnlineConfig.getResourceConfig();
        // Returns null when no resource config is available, and onDataLoaded then keeps only the
        // placeholder.
        if (resourceConfig != null) {
            return resourceConfig.getBackgrounds();
        }
        return null;
    }

    // The first entry is an empty group that opens the shop.
    protected void onDataLoaded(Object obj, Object obj2) {
        List<GroupBean> list = (List<GroupBean>) obj2;
        // Rebuilt from scratch each time, so repeated loads do not stack duplicate groups.
        this.groups.clear();
        this.groups.add(new GroupBean());
        if (list != null) {
            this.groups.addAll(list);
        }
        this.adapter.setGroups(this.groups);
    }

    public void attach(ViewGroup viewGroup) {
        super.attach(viewGroup);
        // Registered on attach and unregistered on detach. EventBus rejects a second register of
        // the same subscriber, so attach must not run twice without a detach in between.
        EventBus.getDefault().register(this);
    }

    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public boolean onBackPressed() {
        return this.slotPanel.detachView() || super.onBackPressed();
    }

    public void initView() {
        this.contentView = this.activity.getLayoutInflater().inflate(R.layout.panel_resource, null);
        int a2 = DimenUtils.dp2px(this.activity, 4);
        this.recycler = (RecyclerView) this.contentView.findViewById(R.id.recycler_view);
        this.recycler.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        this.recycler.addItemDecoration(new SpaceItemDecoration(0, true, false, a2, a2));
        this.adapter = new ResourceGroupAdapter(this.activity, new ResourceGroupAdapter.OnGroupSelectListener() {
            public int getSelected() {
                return ResourcePanel.this.selectedGroup;
            }

            public void onGroupClick(int i, GroupBean groupBean) {
                if (i == 0) {
                    ShopActivity.openFromActivity(ResourcePanel.this.activity, 2, 4, false, 34);
                } else {
                    ResourcePanel.this.openGroup(groupBean);
                }
            }

            public void onGroupDownload(GroupBean groupBean) {
                ShopDetailsActivity.startFromActivity(ResourcePanel.this.activity, 0, groupBean, 39);
            }
        });
        this.recycler.setAdapter(this.adapter);
        refreshGroups();
        // The list is first filled from whatever config is already present, then
        // OnlineConfig.loadResourceConfig is called. A later ResourceLoadedEvent received while
        // attached reloads the list through onResourceUpdate.
        OnlineConfig.loadResourceConfig();
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent resourceLoadedEvent) {
        refreshGroups();
    }

    public void refreshGroups() {
        startLoad();
    }

    // Opens the named group, reloading the groups once if it is not found.
    public void selectGroup(String group) {
        // Does nothing when the recycler does not exist yet. If the name is found on the first
        // try, nothing is reloaded.
        if (this.groups != null && this.recycler != null && !openGroupByName(group)) {
            refreshGroups();
            openGroupByName(group);
        }
    }

    /**
     * Sets the index that getSelected returns and asks the adapter to redraw all items.
     */
    public void setSelectedIndex(int i) {
        this.selectedGroup = i;
        this.adapter.refreshAll();
    }
}
