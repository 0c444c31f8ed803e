/*
 * Shows a 72dp toolbar of actions on the photo currently selected on the FreeStyleView. Every tool
 * item and the close button share this class's single click handler. The handler dispatches by
 * view id to activity operations, to direct rotate or flip on the view, or to the editor and
 * adjust screens with the photo's source. If no photo is selected, any tap just hides the
 * operation. The panel is neither swipeable nor animated, so PanelSwitcher puts it in the bottom
 * container and has the activity show its edit panel when it appears.
 */
package photoeditor.freestyle.panel;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.RtlUtils;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.item.FreestylePhoto;
import com.lb.library.DimenUtils;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.photoselect.panel.SlidePanel;

public class ToolbarPanel implements SlidePanel, View.OnClickListener {
    private FreestyleActivity activity;
    private View panelView;
    private FreeStyleView freeStyleView;
    private HorizontalScrollView scrollView;
    private LinearLayout toolsContainer;

    public ToolbarPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.panel_freestyle_toolbar, null);
        // The close button uses the same handler, which tells it apart by its id.
        panelView.findViewById(ResourceIds.btn_close).setOnClickListener(this);
        scrollView = panelView.findViewById(ResourceIds.tool_scroll_view);
        toolsContainer = panelView.findViewById(ResourceIds.tool_container);
        // Each tool item gets its icon, label and this click listener, and onClick dispatches by
        // the item's id.
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_rotate_operation), DrawableIds.ic_rotate_operation, StringIds.rotate_operation, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_rotate_operation_alt), DrawableIds.ic_rotate_operation_alt, StringIds.rotate_operation_alt, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_flip_operation), DrawableIds.ic_flip_operation, StringIds.flip_operation, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_edit), DrawableIds.ic_edit, StringIds.edit, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_pick), DrawableIds.ic_pick, StringIds.pick, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_rotate), DrawableIds.ic_rotate, StringIds.rotate, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_flip_vertical), DrawableIds.ic_flip_vertical, StringIds.flip_vertical, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_flip_horizontal), DrawableIds.ic_flip_horizontal, StringIds.flip_horizontal, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.item_filter), DrawableIds.ic_filter, StringIds.filter, this);
    }

    @Override
    public View getView() {
        return panelView;
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(activity, 72.0f);
    }

    @Override
    public void show() {
        // Before the first layout the width is 0, so no scroll is attempted.
        if (toolsContainer.getWidth() != 0) {
            // Scrolls to the start edge: the far right in right-to-left layouts, 0 otherwise.
            int scrollTo = RtlUtils.isRtl() ? toolsContainer.getWidth() : 0;
            scrollView.smoothScrollTo(scrollTo, 0);
        }
    }

    @Override
    public void hide() {

    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void onClick(View v) {
        FreestylePhoto currentPhoto = freeStyleView.getCurrentPhoto();
        // With no selected photo every button, close included, only hides the operation.
        if (currentPhoto == null) {
            activity.hideOperation();
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.btn_close) {
            // Close clears the selection before hiding, so the view no longer has a current photo.
            freeStyleView.setCurrentPhoto(null);
            activity.hideOperation();
        } else if (id == ResourceIds.item_rotate_operation) {
            // The two rotate operations differ only in the 0 or 1 passed to the activity.
            activity.showRotateOperation(0);
        } else if (id == ResourceIds.item_rotate_operation_alt) {
            activity.showRotateOperation(1);
        } else if (id == ResourceIds.item_flip_operation) {
            activity.showFlipOperation();
        } else if (id == ResourceIds.item_edit) {
            // Edit and pick pass the same photo source, with the constants 66 and 65 respectively.
            FreestyleUtils.openEditor(activity, currentPhoto.getSource(), 66);
        } else if (id == ResourceIds.item_pick) {
            FreestyleUtils.openAdjust(activity, currentPhoto.getSource(), 65);
        } else if (id == ResourceIds.item_rotate) {
            // Each tap rotates the current photo by 90.
            freeStyleView.rotatePhoto(freeStyleView.getCurrentPhoto(), 90.0f);
        } else if (id == ResourceIds.item_flip_vertical) {
            // Vertical flip passes 1 and horizontal flip passes 0 to the same flipPhoto call.
            freeStyleView.flipPhoto(freeStyleView.getCurrentPhoto(), 1);
        } else if (id == ResourceIds.item_flip_horizontal) {
            freeStyleView.flipPhoto(freeStyleView.getCurrentPhoto(), 0);
        } else if (id == ResourceIds.item_filter) {
            // Opens the filter operation with the argument 1.
            activity.showFilterOperation(1);
        }
    }
}
