/*
 * Shows the shop's templates in a three-column grid backed by TemplateAdapter2, with 8 dp spacing
 * between items.
 */
package app.collage.panel;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseFragment;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import photoeditor.adapter.TemplateAdapter2;
import app.res.LayoutIds;
import app.res.ResourceIds;

/**
 * Lists the templates of the shop by photo amount; a title row spans the grid.
 */
public class TabPageOneFragment extends BaseFragment {

    @Override
    protected void onViewCreated(View view, LayoutInflater inflater, Bundle bundle) {
        RecyclerView recyclerView = view.findViewById(ResourceIds.recyclerView);
        final TemplateAdapter2 adapter = new TemplateAdapter2(hostActivity);
        GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, 3);
        // Items of view type 1 span all three columns, so each sits on its own row. Every other
        // item takes one cell, three to a row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.getItemViewType(position) == 1 ? 3 : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        int dp8 = DimenUtils.dp2px(hostActivity, 8.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp8, true, true));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.fragmentGroupList;
    }
}
