/*
 * Shows an overlay row of preset colors taken from an integer resource array, and each tap
 * previews on the FitView at once through the adapter callback. The current selection lives in
 * selectedIndex, which the ColorAdapter reads back through getSelected(). show() must run first,
 * because it sets savedParams and active. Confirm then calls
 * BackgroundPanelHost.resetGradientPanel() so the host's pages match the new choice.
 */
package app.editor.background;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ColorAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

/**
 * Sub-panel for picking a preset solid color from the backgroundColors array. It snapshots the
 * FitView background when shown and puts it back through onPanelRemoved() unless the choice is
 * confirmed.
 */
public class ColorBackgroundPanel implements PanelListener, View.OnClickListener {
    private BackgroundPanelHost listener;
    private FitView fitView;
    private PhotoEditorActivity activity;
    private ColorAdapter adapter;
    private View view;
    /**
     * -1 means no preset is marked; otherwise it is a position in colors.
     */
    private int selectedIndex = -1;
    private CenterLayoutManager layoutManager;
    /**
     * True from show() until confirm; while true, onPanelRemoved() rolls the background back.
     */
    private boolean active;
    private BgParams savedParams;
    private int[] colors;
    private RecyclerView recyclerView;

    public ColorBackgroundPanel(PhotoEditorActivity activity, final FitView fitView, BackgroundPanelHost listener) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;

        this.view = activity.getLayoutInflater().inflate(LayoutIds.colorBackgroundPanel, null);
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

        recyclerView = view.findViewById(ResourceIds.colorRecyclerView);
        // show() matches the background against this same array and uses the matching position as
        // the adapter selection, so list positions and array positions agree.
        colors = activity.getResources().getIntArray(ArrayIds.backgroundColors);
        int space = DimenUtils.dp2px(activity, 16);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ColorAdapter(activity, colors, new ColorAdapter.OnColorSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int index, int color) {
                // Preview only: the FitView changes at once, but the change stays only if confirm
                // runs before the panel is removed.
                fitView.setColorBg(color, false);
                selectedIndex = index;
                // The adapter reads the selection through getSelected(), so the index must be
                // updated before the refresh.
                adapter.refreshSelection();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onPanelRemoved() {
        // Confirm sets active to false before closing, so only a close without confirm restores
        // savedParams.
        if (active) {
            fitView.setBgParams(savedParams);
        }
    }

    public void show(RevealOverlayContainer manager) {
        manager.show(this, view);
        // Taken before any tap in this session can change the background, so it holds the state
        // the user started from.
        savedParams = fitView.getBgParams();
        active = true;
        // A color set with the picker is never matched, even if it equals a preset. Example:
        // colors [A, B, C] with a preset background B gives selectedIndex 1. With duplicates the
        // last match wins because the loop does not break.
        if (fitView.getBgObject() instanceof Integer && !fitView.isPickedColor()) {
            for (int i = 0; i < colors.length; i++) {
                if (((int) fitView.getBgObject()) == colors[i]) {
                    selectedIndex = i;
                }
            }
        }
        adapter.refreshSelection();
        // Posted so the scroll runs after the current UI work, when the newly shown list can be
        // laid out. With selectedIndex still -1, nothing scrolls.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Confirm keeps the new background; cancel leaves it to onPanelRemoved()
        if (id != ResourceIds.btnCancel) {
            // View ids other than cancel and confirm return here, so the overlay stays open.
            if (id != ResourceIds.btnConfirm) {
                return;
            }
            active = false;
            // With nothing selected, confirm still closes the panel and keeps the background, but
            // does not call the host.
            if (selectedIndex >= 0) {
                listener.resetGradientPanel();
            }
        }
        activity.onBackPressed();
    }
}
