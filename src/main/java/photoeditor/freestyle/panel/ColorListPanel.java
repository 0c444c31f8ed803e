/*
 * Shows the color resource array as a horizontal list in the SlotPanel and previews each tapped
 * color on the FreeStyleView straight away. show stores the view's background parameters and marks
 * the change as pending. When the slot removes the panel, onPanelRemoved restores those parameters
 * unless save cleared the flag. Save and cancel both end with the activity's back handling. The
 * selection index is shared with the adapter through getSelected. It starts at the current color's
 * position when the background is a non-picker color found in the array.
 */
package photoeditor.freestyle.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import photoeditor.R;
import photoeditor.adapter.ColorAdapter;
import app.photo.editor.ui.panel.PanelListener;

public class ColorListPanel implements View.OnClickListener, PanelListener {
    private ColorAdapter adapter;
    private FreestyleActivity activity;
    private View contentView;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel host;
    private CenterLayoutManager layoutManager;
    private int[] colors;
    /**
     * -1 means no entry is selected. Save calls the host's resetFill only when the index is 0 or
     * more.
     */
    private int selectedIndex = -1;
    private BgParams originalParams;
    private boolean paramsChanged;
    private RecyclerView recycler;

    public ColorListPanel(FreestyleActivity freestyleActivity, FreeStyleView freeStyleView, FreestyleTabsPanel editorPanelHost) {
        this.activity = freestyleActivity;
        this.freeStyleView = freeStyleView;
        this.host = editorPanelHost;
        this.contentView = freestyleActivity.getLayoutInflater().inflate(R.layout.panel_bgcolor, null);
        // Consume touches so they do not reach the views underneath.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        this.contentView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        this.contentView.findViewById(R.id.iv_save).setOnClickListener(this);
        this.recycler = (RecyclerView) this.contentView.findViewById(R.id.free_crop_action_list);
        this.colors = freestyleActivity.getResources().getIntArray(R.array.bg_colors);
        int a2 = DimenUtils.dp2px(freestyleActivity, 16);
        this.recycler.setHasFixedSize(true);
        this.recycler.addItemDecoration(new SpaceItemDecoration(0, true, false, a2, a2));
        this.layoutManager = new CenterLayoutManager(freestyleActivity, RecyclerView.HORIZONTAL, false);
        this.recycler.setLayoutManager(this.layoutManager);
        // The adapter reads the current index through getSelected. onSelect previews the color
        // with false as setBgColor's second argument, then records the position and refreshes the
        // selection marks.
        this.adapter = new ColorAdapter(freestyleActivity, this.colors, new ColorAdapter.OnColorSelectListener() {
            public int getSelected() {
                return ColorListPanel.this.selectedIndex;
            }

            public void onSelect(int position, int color) {
                freeStyleView.setBgColor(color, false);
                ColorListPanel.this.selectedIndex = position;
                ColorListPanel.this.adapter.refreshSelection();
            }
        });
        this.recycler.setAdapter(this.adapter);
    }

    // Restores the original background unless the change was saved.
    public void onPanelRemoved() {
        if (this.paramsChanged) {
            this.freeStyleView.setBgParams(this.originalParams);
        }
    }

    public void show(SlotPanel slotPanel) {
        // The panel is attached before the snapshot is taken. paramsChanged is then set to true,
        // so any removal without save restores originalParams.
        slotPanel.attachView(this, this.contentView);
        this.originalParams = this.freeStyleView.getBgParams();
        this.paramsChanged = true;
        if ((this.freeStyleView.getBgObject() instanceof Integer) && !this.freeStyleView.isPickerColor()) {
            // The loop keeps scanning after a match, so a color listed twice selects its last
            // index. A picker color, or a color not in the array, leaves selectedIndex at -1.
            for (int i = 0; i < this.colors.length; i++) {
                if (((Integer) this.freeStyleView.getBgObject()).intValue() == this.colors[i]) {
                    this.selectedIndex = i;
                }
            }
        }
        this.adapter.refreshSelection();
        // Posted so the scroll runs after the recycler has been attached. A new RecyclerView.State
        // is built because smoothScrollToPosition takes one, and the scroll is skipped when
        // nothing is selected.
        this.recycler.post(new Runnable() {
            public void run() {
                if (ColorListPanel.this.selectedIndex != -1) {
                    ColorListPanel.this.layoutManager.smoothScrollToPosition(ColorListPanel.this.recycler, new RecyclerView.State(), ColorListPanel.this.selectedIndex);
                }
            }
        });
    }

    public void onClick(View view) {
        int id = view.getId();
        // Cancel falls through to the back call with paramsChanged still true, so removal restores
        // the original background. Save clears the flag first, and any other id is ignored.
        if (id != R.id.iv_cancel) {
            if (id == R.id.iv_save) {
                this.paramsChanged = false;
                if (this.selectedIndex >= 0) {
                    this.host.resetFill();
                }
            } else {
                return;
            }
        }
        this.activity.onBackPressed();
    }
}
