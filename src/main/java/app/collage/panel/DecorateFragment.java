/*
 * Shows the shop's decoration groups in a vertical list, in the same way as the background list.
 * The ShopGroupAdapter is built with the value 2, and the same 2 goes to
 * ShopActivity.onGroupSelected when a group comes back. startLoad runs when the view is created
 * and on each DecorateLoadedEvent delivered by EventBus. onDataLoaded passes the ResourceBean's
 * decorates to the adapter. The call to OnlineConfig.loadDecorateConfig follows that first load.
 */
package app.collage.panel;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.ShopActivity;
import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.entity.ResourceBean;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import photoeditor.adapter.ShopGroupAdapter;
import app.config.event.DecorateLoadedEvent;
import app.config.online.OnlineConfig;
import app.res.LayoutIds;
import app.res.ResourceIds;
import org.greenrobot.eventbus.Subscribe;

/**
 * Lists the decoration groups of the shop.
 */
public class DecorateFragment extends BaseFragment {
    private ShopGroupAdapter adapter;

    @Override
    protected Object loadData(Object obj) {
        // Returns OnlineConfig's current decorate config; onDataLoaded casts whatever data it gets
        // to ResourceBean.
        return OnlineConfig.getDecorateConfig();
    }

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        RecyclerView recyclerView = view.findViewById(ResourceIds.recyclerView);
        adapter = new ShopGroupAdapter((ShopActivity) hostActivity, this, 2);
        recyclerView.setLayoutManager(new LinearLayoutManager(hostActivity, RecyclerView.VERTICAL, false));
        int dp8 = DimenUtils.dp2px(hostActivity, 8.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp8, false, true, dp8, dp8));
        recyclerView.setAdapter(adapter);
        // Triggers a load at once with a null event, which the handler ignores, and only then
        // requests fresh decorate data.
        onDecorateUpdate(null);
        OnlineConfig.loadDecorateConfig();
    }

    @Override
    protected void onDataLoaded(Object obj, Object data) {
        // Null data keeps the current groups in the adapter.
        if (data == null) return;
        ResourceBean resourceBean = (ResourceBean) data;
        adapter.setGroups(resourceBean.getDecorates());
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentGroupList;
    }

    @Override
    protected boolean isFullScreen() {
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // An OK result for request code 37 refreshes the check state, then hands the
        // "key_use_group" string extra to the host with the value 2.
        if (requestCode == 37 && resultCode == Activity.RESULT_OK) {
            adapter.refreshCheckState();
            String str = data.getStringExtra("key_use_group");
            ((ShopActivity) hostActivity).onGroupSelected(2, str);
        }
    }

    @Subscribe
    public void onDecorateUpdate(DecorateLoadedEvent event) {
        startLoad();
    }
}
