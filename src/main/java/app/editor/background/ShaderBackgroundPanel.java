/*
 * Offers a row of shader backgrounds in an overlay and previews the tapped one on the FitView.
 * show() snapshots BgParams. When the background is a Shader, show() finds its id in
 * RatioUtils.secondaryIds and uses that position as the adapter's selection. Confirm clears active
 * so the preview is kept, and calls BackgroundPanelHost.resetImagePanel() when something is
 * selected. Any close without confirm lets onPanelRemoved() restore the snapshot.
 */
package app.editor.background;

import android.graphics.Color;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ResourceAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

public class ShaderBackgroundPanel implements View.OnClickListener, PanelListener {
    private BackgroundPanelHost listener;
    private FitView fitView;
    private PhotoEditorActivity activity;
    private View view;
    /**
     * Stays -1 until show() finds a match or a tap happens; after that it is a position in
     * RatioUtils.secondaryIds.
     */
    private int selectedIndex = -1;
    private BgParams savedParams;
    /**
     * Set in show() and cleared only by confirm; it decides whether onPanelRemoved() rolls back.
     */
    private boolean active;
    private ResourceAdapter adapter;

    public ShaderBackgroundPanel(PhotoEditorActivity activity, final FitView fitView, BackgroundPanelHost listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;

        this.view = activity.getLayoutInflater().inflate(LayoutIds.shaderBackgroundPanel, null);
        // Swallow touches so they don't reach the views underneath
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        view.findViewById(ResourceIds.panelBackground).setBackgroundColor(Color.TRANSPARENT);
        view.findViewById(ResourceIds.btnCancel).setOnClickListener(this);
        view.findViewById(ResourceIds.btnConfirm).setOnClickListener(this);


        RecyclerView recyclerView = view.findViewById(ResourceIds.shaderRecyclerView);
        int space = DimenUtils.dp2px(activity, 4);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        this.adapter = new ResourceAdapter(activity, new ResourceAdapter.OnResourceSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int index, int item) {
                // Applied to the FitView at once as a preview, and undone later unless confirm
                // runs.
                fitView.setShaderBg(item);
                // Nothing refreshes the adapter here; it reads this value back through
                // getSelected().
                selectedIndex = index;
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPanelRemoved() {
        // Confirm clears active before closing, so only a close without confirm restores
        // savedParams.
        if (active) {
            fitView.setBgParams(savedParams);
        }
    }

    public void show(RevealOverlayContainer manager) {
        manager.show(this, view);
        // Taken before any tap changes the background, so a cancel returns to the state the user
        // started from.
        savedParams = fitView.getBgParams();
        active = true;
        // Example: a shader id equal to secondaryIds[3] gives selectedIndex 3. Without a Shader
        // background or an equal id, selectedIndex is not changed here.
        if (fitView.getBgObject() instanceof Shader) {
            for (int i = 0; i < RatioUtils.secondaryIds.length; i++) {
                if (fitView.getShaderDrawableId() == RatioUtils.secondaryIds[i]) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm keeps the new background; cancel leaves it to onPanelRemoved()
        if (id != ResourceIds.btnCancel) {
            // Ids other than cancel and confirm return here, and the overlay stays open.
            if (id != ResourceIds.btnConfirm) {
                return;
            }
            active = false;
            // With nothing selected, confirm only closes the overlay.
            if (selectedIndex >= 0) {
                listener.resetImagePanel();
            }
        }
        activity.onBackPressed();
    }
}
