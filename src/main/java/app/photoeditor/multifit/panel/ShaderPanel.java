/*
 * Lets the user preview shader backgrounds from a horizontal resource list, applying each pick to
 * the host immediately. attach snapshots the host's background params and preselects the entry
 * whose id matches the current shader. onPanelRemoved puts the snapshot back unless confirm
 * cleared the applied flag first. On confirm with a pick, MultiFitTabs.resetPageThree brings the
 * tab pages in line with a shader background.
 */
package app.photoeditor.multifit.panel;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

public class ShaderPanel implements View.OnClickListener, PanelListener {

    private MultiFitActivity activity;
    private final View rootView;
    private ResourceAdapter adapter;
    private MultiFitTabs tabs;
    /**
     * Snapshot taken in attach, restored on removal while applied is true.
     */
    private BgParams shaderParams;
    private boolean applied;
    /**
     * Position in RatioUtils.secondaryIds order; -1 until a tap or a match in attach.
     */
    private int selectedIndex = -1;
    private MultiFitListener host;

    public ShaderPanel(MultiFitActivity activity, MultiFitListener host, MultiFitTabs tabs) {
        this.activity = activity;
        this.host = host;
        this.tabs = tabs;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_bg_shader, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views below.
                return true;
            }
        });
        rootView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
        rootView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.shader_list);
        int spacing = DimenUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        this.adapter = new ResourceAdapter(activity, new ResourceAdapter.OnResourceSelectListener() {
            @Override
            public int getSelected() {
                return ShaderPanel.this.selectedIndex;
            }

            @Override
            public void onSelect(int i, int resId) {
                host.setShaderRes(resId);
                ShaderPanel.this.activity.refreshBackground();
                // Recorded so that confirm knows a shader was picked and the adapter can mark it
                // through getSelected.
                ShaderPanel.this.selectedIndex = i;
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    public void attach(PanelContainer panelContainer) {
        panelContainer.showPanel(this, this.rootView);
        this.shaderParams = host.getBgParams();
        this.applied = true;
        // Only a Shader background is matched; otherwise selectedIndex keeps whatever value it
        // already had.
        if (host.getBg() instanceof Shader) {
            // Preselect the entry matching the current shader.
            int i = 0;
            while (true) {
                int[] shaderIds = RatioUtils.secondaryIds;
                if (i < shaderIds.length) {
                    // The loop does not stop at a match, so if the id appears twice the later
                    // position wins; with no match selectedIndex is unchanged.
                    if (host.getShaderRes() == shaderIds[i]) {
                        this.selectedIndex = i;
                    }
                    i++;
                } else {
                    // Ends attach once every id has been compared.
                    return;
                }
            }
        }
    }

    // Restores the saved background unless the change was confirmed.
    @Override
    public void onPanelRemoved() {
        if (this.applied) {
            host.setBgParams(this.shaderParams);
            this.activity.refreshBackground();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btn_cancel) {
            activity.onBackPressed();
        } else if (id == ResourceIds.btn_confirm) {
            // Cleared first so that the removal that follows keeps the new shader.
            this.applied = false;
            if (this.selectedIndex >= 0) {
                this.tabs.resetPageThree();
            }
            activity.onBackPressed();
        }
    }
}
