/*
 * Bottom menu for a selected collage cell: a scrolling row of tool buttons for delete, transform,
 * corner, template, crop, flips, rotations, border, apply-to-all, sticker, background and swap.
 * onClick first requires a current layout and clears the editor otherwise. It then either edits
 * the layout in place and redraws, opens another tool through the activity, or launches an outside
 * editor with the photo's real path. show() hides delete and swap when at most one photo exists
 * and scrolls the row back to its start.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.RtlUtils;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.collage.CollageLayout;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DimenUtils;

/**
 * 底部菜单全部分支
 */
public class CollageMenuPanel implements SlidePanel, View.OnClickListener {
    private CollageActivity activity;
    private CollageView collageView;
    private View panelView;
    private HorizontalScrollView scrollView;
    private LinearLayout optionContainer;

    public CollageMenuPanel(CollageActivity activity, CollageView collageView) {
        this.activity = activity;
        this.collageView = collageView;
        // Inflated with a null parent, so it is not attached here; getView() hands the view out.
        panelView = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_menu, null);
        panelView.findViewById(ResourceIds.menu_close).setOnClickListener(this);
        scrollView = panelView.findViewById(ResourceIds.menu_scroll_view);
        optionContainer = panelView.findViewById(ResourceIds.menu_container);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_delete), DrawableIds.ic_menu_delete, StringIds.menu_delete, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_adjust), DrawableIds.ic_menu_adjust, StringIds.menu_adjust, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_transform), DrawableIds.ic_menu_transform, StringIds.menu_transform, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_corner), DrawableIds.ic_menu_corner, StringIds.menu_corner, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_template), DrawableIds.ic_menu_template, StringIds.menu_template, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_crop), DrawableIds.ic_menu_crop, StringIds.menu_crop, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_flip_horizontal), DrawableIds.ic_menu_flip_horizontal, StringIds.menu_flip_horizontal, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_flip_vertical), DrawableIds.ic_menu_flip_vertical, StringIds.menu_flip_vertical, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_rotate_right), DrawableIds.ic_menu_rotate_right, StringIds.menu_rotate_right, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_rotate_left), DrawableIds.ic_menu_rotate_left, StringIds.menu_rotate_left, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_border_switch), DrawableIds.ic_menu_border_switch, StringIds.menu_border_switch, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_apply_all), DrawableIds.ic_menu_apply_all, StringIds.menu_apply_all, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_sticker), DrawableIds.ic_menu_sticker, StringIds.menu_sticker, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_background), DrawableIds.ic_menu_background, StringIds.menu_background, this);
        ViewUtils.setupToolItem(panelView.findViewById(ResourceIds.menu_swap), DrawableIds.ic_menu_swap, StringIds.menu_swap, this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return panelView;
    }

    @Override
    public int getHeight() {
        // 72 dp converted to pixels, the height of this single row of buttons.
        return DimenUtils.dp2px(activity, 72.0F);
    }

    @Override
    public boolean isSwipeable() {
        // Unlike the rotate panel, this one reports itself as not swipeable.
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    /**
     * Nothing to undo here, since show() changes only this panel's own views.
     */
    @Override
    public void hide() {

    }

    @Override
    public void onClick(View view) {
        // Every button needs a selected layout; without one, the editor is cleared and the click
        // is dropped.
        CollageLayout collageLayout = collageView.getCurrentLayout();
        if (collageLayout == null) {
            activity.clearEditor();
            return;
        }

        int id = view.getId();
        // Close only clears the selection. As the one branch without a return, it falls through to
        // clearEditor() below.
        if (id == ResourceIds.menu_close) {
            collageView.clearSelection();
        } else if (id == ResourceIds.menu_delete) {
            // The editor is cleared before the photo is removed from the collage view.
            activity.clearEditor();
            collageView.removeCurrentPhoto();
            return;
        } else if (id == ResourceIds.menu_adjust) {
            activity.showBorderTool();
            return;
        } else if (id == ResourceIds.menu_transform) {
            // Transform and corner open the same tool, passing 0 and 1 respectively.
            activity.showTransformTool(0);
            return;
        } else if (id == ResourceIds.menu_corner) {
            activity.showTransformTool(1);
            return;
        } else if (id == ResourceIds.menu_template) {
            activity.showTemplateTool();
            return;
        } else if (id == ResourceIds.menu_crop) {
            // Crop needs a current photo as well as a layout; its real path is passed with 66 as
            // the last argument, where the sticker branch passes 65.
            if (collageView.getCurrentPhoto() != null) {
                String path = collageView.getCurrentPhoto().getRealPath();
                FreestyleUtils.openAdjust(activity, path, 66);
            } else {
                activity.clearEditor();
            }
            return;
        } else if (id == ResourceIds.menu_flip_horizontal) {
            // Layout-only edits change the cell in place and redraw, and the editor stays open.
            collageLayout.flipHorizontal();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_flip_vertical) {
            collageLayout.flipVertical();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_rotate_right) {
            collageLayout.rotateRight();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_rotate_left) {
            collageLayout.rotateLeft();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_border_switch) {
            collageLayout.switchBorder();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_apply_all) {
            collageLayout.applyToAll();
            collageView.invalidate();
            return;
        } else if (id == ResourceIds.menu_sticker) {
            if (collageView.getCurrentPhoto() != null) {
                String path = collageView.getCurrentPhoto().getRealPath();
                FreestyleUtils.openEditor(activity, path, 65);
                return;
            } else {
                activity.clearEditor();
            }
            return;
        } else if (id == ResourceIds.menu_background) {
            activity.showBackgroundTool(1);
            return;
        } else if (id == ResourceIds.menu_swap) {
            // 只有一张照片时不处理
            if (collageView.getCollagePhotos().size() <= 1) {
                return;
            }
            // The editor is closed before swap mode starts on the collage view.
            activity.clearEditor();
            collageView.startSwap();
            return;
        } else {
            // Unknown ids are ignored.
            return;
        }

        // Reached only from the close branch.
        activity.clearEditor();
    }

    @Override
    public void show() {
        // With at most one photo, delete and swap are hidden, matching the swap guard in onClick;
        // GONE also frees their space.
        panelView.findViewById(ResourceIds.menu_delete).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        panelView.findViewById(ResourceIds.menu_swap).setVisibility(collageView.getCollagePhotos().size() > 1 ? View.VISIBLE : View.GONE);
        // A width of 0 means the row has not been laid out yet, so scrolling is skipped.
        if (optionContainer.getWidth() != 0) {
            // Scrolls to the row's start: x equal to the container width in right-to-left layouts,
            // and 0 otherwise. Example: a 1200 px container in RTL scrolls to x = 1200.
            scrollView.smoothScrollTo(RtlUtils.isRtl() ? optionContainer.getWidth() : 0, 0);
        }
    }
}
