/*
 * Lists gradient backgrounds horizontally in the SlotPanel and previews a tapped one on the
 * FreeStyleView by its drawable id. Changes stay pending the same way as in the color list. show
 * stores the background parameters and sets paramsChanged, save clears the flag and cancel keeps
 * it. onPanelRemoved restores the stored parameters while the flag is still set. The starting
 * selection is looked up in RatioUtils.primaryIds when the background is a Drawable.
 */
package photoeditor.freestyle.panel;

import android.graphics.drawable.Drawable;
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

import photoeditor.R;
import photoeditor.adapter.BackgroundAdapter;
import app.photo.editor.ui.panel.PanelListener;

public class GradientListPanel implements View.OnClickListener, PanelListener {
    private BackgroundAdapter adapter;
    private FreestyleActivity activity;
    private View contentView;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel host;
    /**
     * -1 means nothing is selected. The index is set by onSelect or show, and the adapter reads it
     * through getSelected.
     */
    private int selectedIndex = -1;
    private BgParams originalParams;
    private boolean paramsChanged;

    public GradientListPanel(FreestyleActivity freestyleActivity, FreeStyleView freeStyleView, FreestyleTabsPanel editorPanelHost) {
        this.activity = freestyleActivity;
        this.freeStyleView = freeStyleView;
        this.host = editorPanelHost;
        this.contentView = freestyleActivity.getLayoutInflater().inflate(R.layout.panel_gradient, null);
        // Consume touches so they do not reach the views underneath.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.contentView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        this.contentView.findViewById(R.id.iv_save).setOnClickListener(this);
        RecyclerView recyclerView = (RecyclerView) this.contentView.findViewById(R.id.gradient_recycler_view);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DimenUtils.dp2px(freestyleActivity, 4), true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(freestyleActivity, RecyclerView.HORIZONTAL, false));
        this.adapter = new BackgroundAdapter(freestyleActivity, new BackgroundAdapter.ItemSelectListener() {
            public int getSelected() {
                return GradientListPanel.this.selectedIndex;
            }

            // Stores the tapped position so getSelected reports it and save knows a gradient was
            // chosen.
            public void onSelect(int position, int drawableId) {
                freeStyleView.setGradientBg(drawableId);
                GradientListPanel.this.selectedIndex = position;
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    // Restores the original background unless the change was saved.
    public void onPanelRemoved() {
        if (this.paramsChanged) {
            this.freeStyleView.setBgParams(this.originalParams);
        }
    }

    public void show(SlotPanel slotPanel) {
        slotPanel.attachView(this, this.contentView);
        this.originalParams = this.freeStyleView.getBgParams();
        this.paramsChanged = true;
        // The current gradient is matched by drawable id, and the last matching index wins. A
        // background that is not a Drawable leaves selectedIndex at -1, so save then skips the
        // host's resetFilter.
        if (this.freeStyleView.getBgObject() instanceof Drawable) {
            for (int i = 0; i < RatioUtils.primaryIds.length; i++) {
                if (RatioUtils.primaryIds[i] == this.freeStyleView.getGradientDrawableId()) {
                    this.selectedIndex = i;
                }
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        // Cancel falls through to onBackPressed with paramsChanged still true, so removal restores
        // the original background. Save clears the flag first and calls resetFilter only when a
        // gradient index is set.
        if (id != R.id.iv_cancel) {
            if (id == R.id.iv_save) {
                this.paramsChanged = false;
                if (this.selectedIndex >= 0) {
                    this.host.resetFilter();
                }
            } else {
                return;
            }
        }
        this.activity.onBackPressed();
    }
}
