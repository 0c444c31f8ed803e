/*
 * Sub-panel listing shader backgrounds, with the same preview flow as CollageImagePanel2. attachTo
 * pushes it into a PanelContainer and snapshots the background, and each tap applies a shader to
 * parentView at once. onPanelRemoved puts the snapshot back unless confirm cleared saved. A
 * confirm with a pick also calls CollagePanel.selectShader, so the other pages' highlights follow.
 */
package app.collage.panel2;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceAdapter;
import app.photo.editor.ui.panel.PanelListener;

public class CollageShaderPanel implements View.OnClickListener, PanelListener {

    private ResourceAdapter adapter;
    /**
     * Adapter position of the chosen shader; -1 means none.
     */
    private int selectedIndex = -1;
    private final CollageActivity activity;
    private final CollageParentView parentView;
    private final View rootView;
    private CollagePanel panel;
    private BgParams savedParams;
    /**
     * True from attachTo until confirm; while true, onPanelRemoved restores savedParams.
     */
    private boolean saved;

    public CollageShaderPanel(CollageActivity activity, CollageParentView parentView, CollagePanel panel) {
        this.activity = activity;
        this.parentView = parentView;
        this.panel = panel;

        rootView = activity.getLayoutInflater().inflate(LayoutIds.collage_bg_shader_panel, null);
        // consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ResourceIds.cancel_button).setOnClickListener(this);
        rootView.findViewById(ResourceIds.confirm_button).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.shader_recycler);
        int dp4 = DimenUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp4, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new ResourceAdapter(activity, new ResourceAdapter.OnResourceSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int position, int resId) {
                // Applied at once as a preview; the snapshot from attachTo can still undo it.
                parentView.setShaderBg(resId);
                selectedIndex = position;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPanelRemoved() {
        if (saved) {
            parentView.setBgParams(savedParams);
        }
    }

    public void attachTo(PanelContainer holder) {
        holder.addPanel(this, rootView);
        savedParams = parentView.getBgParams();
        saved = true;
        // The current shader's drawable id is looked up in RatioUtils.secondaryIds, and its index
        // becomes selectedIndex. For example, an id equal to secondaryIds[2] gives 2. With no
        // match the value stays as it was (-1 on a new panel), and a repeated id leaves the last
        // match.
        if (parentView.getBgObject() instanceof Shader) {
            for (int i = 0; i < RatioUtils.secondaryIds.length; i++) {
                int id = parentView.getShaderDrawableId();
                if (id == RatioUtils.secondaryIds[i]) {
                    this.selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.cancel_button) {
            // saved stays true, so removal restores the earlier background.
            activity.onBackPressed();
        } else if (id == ResourceIds.confirm_button) {
            // Cleared before leaving, so the previewed shader is kept.
            saved = false;
            if (selectedIndex >= 0) {
                panel.selectShader();
            }
            activity.onBackPressed();

        }
    }
}
