/*
 * Shows a strip of shader drawables as a sub-panel attached to a SlotPanel, applying each tapped
 * one to the FreeStyleView by drawable id as a preview. attach snapshots the background parameters
 * and raises a flag. If the current background is a Shader, attach also finds its id's position in
 * RatioUtils.secondaryIds to preselect it. onPanelRemoved restores the snapshot unless confirm has
 * cleared the flag. A confirmed pick makes the tabs panel call resetSticker.
 */
package photoeditor.freestyle.panel;

import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceAdapter;
import app.photo.editor.ui.panel.PanelListener;

public class ShaderBgPanel implements View.OnClickListener, PanelListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel freestyleTabs;
    /**
     * -1 means no shader is highlighted in the list.
     */
    private int selectedIndex = -1;
    private View panelView;
    private ResourceAdapter shaderAdapter;
    private boolean hasSavedParams;
    private BgParams savedParams;

    public ShaderBgPanel(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleTabsPanel freestyleTabs) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.freestyleTabs = freestyleTabs;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.shaderBgPanel, null);
        // Consume touches so they don't reach the views below the panel.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        panelView.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) panelView.findViewById(ResourceIds.shaderList);
        int dimenUtils = DimenUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dimenUtils, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        // attach maps the view's drawable id to a list position through RatioUtils.secondaryIds,
        // so the highlight is only right while the adapter's positions line up with that array's
        // indices.
        this.shaderAdapter = new ResourceAdapter(activity, new ResourceAdapter.OnResourceSelectListener() {
            @Override
            public int getSelected() {
                return ShaderBgPanel.this.selectedIndex;
            }

            @Override
            public void onSelect(int position, int drawableId) {
                // The drawable id goes to the view; the list position is kept for highlighting.
                freeStyleView.setShaderBg(drawableId);
                ShaderBgPanel.this.selectedIndex = position;
            }
        });
        recyclerView.setAdapter(this.shaderAdapter);
    }

    @Override
    public void onPanelRemoved() {
        if (hasSavedParams) {
            // Puts the snapshot back, undoing any shader previewed since attach.
            freeStyleView.setBgParams(savedParams);
        }
    }

    public void attach(SlotPanel slotPanel) {
        slotPanel.attachView(this, panelView);
        savedParams = freeStyleView.getBgParams();
        // Set after the snapshot, so onPanelRemoved reverts unless confirm clears the flag first.
        hasSavedParams = true;
        // Only a Shader background is looked up; otherwise selectedIndex keeps its previous value.
        if (freeStyleView.getBgObject() instanceof Shader) {
            int i = 0;
            // The scan never breaks early, so a repeated id leaves the last match; for example, an
            // id found at index 2 of a five-entry array gives selectedIndex 2. With no match, the
            // old value stays.
            while (true) {
                int[] iArr = RatioUtils.secondaryIds;
                if (i < iArr.length) {
                    if (freeStyleView.getShaderDrawableId() == iArr[i]) {
                        selectedIndex = i;
                    }
                    i++;
                } else {
                    // Leaves attach once every entry has been checked.
                    return;
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.cancelButton) {
            // Cancel keeps the flag set, so the snapshot is restored on removal.
            activity.onBackPressed();
        } else if (id != ResourceIds.confirmButton) {
        } else {
            // Cleared before going back, so a later onPanelRemoved keeps the confirmed shader.
            hasSavedParams = false;
            // resetSticker selects the shader entry on the type page and clears the resource
            // page's highlight; it is skipped when nothing was picked.
            if (selectedIndex >= 0) {
                freestyleTabs.resetSticker();
            }
            activity.onBackPressed();
        }
    }
}
