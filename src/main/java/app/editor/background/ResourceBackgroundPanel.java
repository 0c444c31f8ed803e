/*
 * Shows the downloadable background groups as a horizontal list and opens the images of a chosen
 * group in an ImageBackgroundPanel overlay. Loading runs through BasePanel2: refresh() calls
 * startLoad(), loadData() reads the backgrounds from OnlineConfig's resource config, and
 * onDataLoaded() rebuilds groups with a shop entry ahead of the loaded ones. The panel is
 * registered on EventBus only between attach() and detach(), and it reloads on each
 * ResourceLoadedEvent. A tap on position 0 opens the shop, other taps open that group, and the
 * download action opens the shop details for the group.
 */
package app.editor.background;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.greenrobot.eventbus.Subscribe;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceGroupAdapter;
import app.editor.frame.CanvasFragment;
import app.config.event.ResourceLoadedEvent;
import app.config.online.OnlineConfig;
import org.greenrobot.eventbus.EventBus;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.activity.ShopDetailsActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.utils.FileUtils;
import com.prisario.photoeditor.utils.FrameTypeUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import com.lb.library.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ResourceBackgroundPanel extends BasePanel2 {
    private PhotoEditorActivity activity;
    private CanvasFragment shopHost;
    private FitView fitView;
    private RevealOverlayContainer fragmentManager;
    private BackgroundPanelHost listener;
    private ResourceGroupAdapter groupAdapter;
    /**
     * After each load, position 0 is the placeholder shop entry, so loaded groups start at 1.
     * These positions are the ones setSelectedGroup() and ImageBackgroundPanel use.
     */
    private List<ResourceBean.GroupBean> groups = new ArrayList<>();
    private RecyclerView groupRecycler;
    /**
     * -1 means no group is marked; the adapter reads this through getSelected().
     */
    private int selectedGroup = -1;

    public ResourceBackgroundPanel(PhotoEditorActivity activity, CanvasFragment shopHost, final FitView fitView, BackgroundPanelHost listener, RevealOverlayContainer fragmentManager) {
        super(activity);
        this.activity = activity;
        this.shopHost = shopHost;
        this.fitView = fitView;
        this.listener = listener;
        this.fragmentManager = fragmentManager;

        initView();
    }

    private void openGroup(ResourceBean.GroupBean group) {
        // indexOf uses GroupBean's equals and returns the first match. The same index goes to the
        // overlay, so a confirm there can mark this group, and the list scrolls to it.
        int index = groups.indexOf(group);
        // Each call builds a new overlay. The paths are made from the group's data list and name,
        // and the title is looked up from the name.
        ImageBackgroundPanel manager = new ImageBackgroundPanel(activity, fitView, listener, index, FileUtils.getResourcePaths(group.getDataList(), group.getGroup_name(), 0), FrameTypeUtils.getGroupTitle(activity, group.getGroup_name()));
        manager.show(fragmentManager);
        groupRecycler.scrollToPosition(index);
    }

    /**
     * Linear scan that opens the first group whose name matches and reports whether one was found;
     * a name with no match opens nothing.
     */
    private boolean openGroupByName(String name) {
        for (ResourceBean.GroupBean group : groups) {
            if (StringUtils.isEqual(group.getGroup_name(), name)) {
                openGroup(group);
                return true;
            }
        }
        return false;
    }


    @Override
    protected Object loadData(Object arg) {
        // Without a config the result is null, which onDataLoaded() turns into a list holding only
        // the shop entry.
        ResourceBean resourceConfig = OnlineConfig.getResourceConfig();
        if (resourceConfig != null) {
            return resourceConfig.getBackgrounds();
        }
        return null;
    }

    @Override
    protected void onDataLoaded(Object arg, Object result) {
        List<ResourceBean.GroupBean> list = (List<ResourceBean.GroupBean>) result;
        // groups is cleared and rebuilt in place, so the adapter keeps receiving the same list
        // object.
        groups.clear();
        // First entry is the shop item
        groups.add(new ResourceBean.GroupBean());
        if (list != null) {
            groups.addAll(list);
        }
        groupAdapter.setGroups(groups);
    }

    @Override
    public void attach(ViewGroup parent) {
        super.attach(parent);
        // Registered after the base attach and unregistered before the base detach, so events only
        // arrive while the panel is attached. EventBus throws if attach runs twice without a
        // detach in between.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detach() {
        EventBus.getDefault().unregister(this);
        super.detach();
    }

    public void initView() {
        // contentView is not declared in this class; it is the inherited field that this panel
        // fills with its own layout.
        contentView = activity.getLayoutInflater().inflate(LayoutIds.resourceBackgroundPanel, null);
        int space = DimenUtils.dp2px(activity, 4);

        groupRecycler = contentView.findViewById(ResourceIds.groupRecyclerView);
        groupRecycler.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        groupRecycler.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        groupAdapter = new ResourceGroupAdapter(activity, new ResourceGroupAdapter.OnGroupSelectListener() {
            @Override
            public int getSelected() {
                return selectedGroup;
            }

            @Override
            public void onGroupClick(int index, ResourceBean.GroupBean groupBean) {
                // Position 0 is the placeholder added in onDataLoaded(), so it opens the shop
                // instead of a group.
                if (index == 0) {
                    ShopActivity.openFromFragment(shopHost, 0, 4, false, 34);
                } else {
                    openGroup(groupBean);
                }
            }

            @Override
            public void onGroupDownload(ResourceBean.GroupBean groupBean) {
                ShopDetailsActivity.startFromFragment(shopHost, 0, groupBean, 39);
            }
        });
        groupRecycler.setAdapter(groupAdapter);
        // Loads from whatever config is already at hand, then calls
        // OnlineConfig.loadResourceConfig(). A ResourceLoadedEvent received while attached
        // triggers another refresh().
        refresh();
        OnlineConfig.loadResourceConfig();
    }

    @Subscribe
    public void onResourceUpdate(ResourceLoadedEvent event) {
        refresh();
    }

    /**
     * Tries the current list first. If no name matches, it reloads and tries once more; a name
     * still missing after that opens nothing.
     */
    public void search(String name) {
        if (groups != null && groupRecycler != null) {
            if (!openGroupByName(name)) {
                refresh();
                openGroupByName(name);
            }
        }
    }

    public void refresh() {
        startLoad();
    }

    /**
     * BackgroundPanelHost calls this with -1 to clear the mark, or with a group position to mark
     * that group.
     */
    public void setSelectedGroup(int selectedGroup) {
        this.selectedGroup = selectedGroup;
        // Refreshes every item so each one rereads getSelected().
        groupAdapter.refreshAll();
    }
}
