/*
 * Bottom panel that rotates and mirrors the selected collage cell. The seek bar sets a free
 * rotation angle, and the buttons reset it, turn the cell a quarter turn or mirror it. show()
 * turns off adjust, swap and move on the CollageView so that drags on the bar do not compete with
 * cell gestures. hide() turns them back on, refreshes the layouts, clears the selection and zeroes
 * the bar. Every action needs a current layout; when there is none, the activity's editor is
 * cleared instead.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.LinearLayout;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.StringIds;
import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.CursorSeekBar;
import com.prisario.photoeditor.view.collage.CollageLayout;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DimenUtils;

/**
 * 底部旋转panel
 */
public class CollageCursorPanel implements SlidePanel, View.OnClickListener, CursorSeekBar.CursorSeekBarListener {
    private CollageActivity activity;
    private CollageView collageView;
    private CursorSeekBar cursorSeekBar;
    private View panelView;

    public CollageCursorPanel(CollageActivity activity, CollageView collageView) {
        this.activity = activity;
        this.collageView = collageView;
        // Inflated with a null parent, so it is not attached here; getView() hands the view out.
        panelView = activity.getLayoutInflater().inflate(LayoutIds.layout_collage_rotate, null);
        panelView.findViewById(ResourceIds.rotate_reset).setOnClickListener(this);
        panelView.findViewById(ResourceIds.rotate_close).setOnClickListener(this);
        cursorSeekBar = panelView.findViewById(ResourceIds.rotate_seek_bar);
        cursorSeekBar.setListener(this);
        // In this layout the menu_adjust item is wired as the quarter-turn button, as onClick
        // shows.
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.menu_adjust), DrawableIds.ic_menu_adjust, StringIds.rotate_quarter, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.rotate_mirror_horizontal), DrawableIds.ic_mirror_horizontal, StringIds.mirror_horizontal, this);
        ViewUtils.setupToolItem((LinearLayout) panelView.findViewById(ResourceIds.rotate_mirror_vertical), DrawableIds.ic_mirror_vertical, StringIds.mirror_vertical, this);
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
        // 180 dp converted to pixels for the current screen density.
        return DimenUtils.dp2px(activity, 180.0F);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {
        // Reverses show(): it turns the cell gestures back on, redraws, refreshes layouts and
        // drops the selection, then zeroes the bar so the next show() starts from the layout's own
        // angle.
        collageView.setAdjustEnabled(true);
        collageView.setSwapEnabled(true);
        collageView.setMoveEnabled(true);
        collageView.invalidate();
        collageView.refreshLayouts();
        collageView.clearSelection();
        cursorSeekBar.setProgress(0.0F, false);
    }

    @Override
    public void onStartTrackingTouch(CursorSeekBar cursorSeekBar) {
    }

    @Override
    public void onStopTrackingTouch(CursorSeekBar cursorSeekBar) {
    }

    @Override
    public void onClick(View view) {
        // Every button acts on the current layout; with none selected, the editor is closed and
        // the click does nothing else.
        CollageLayout collageLayout = collageView.getCurrentLayout();
        if (collageLayout == null) {
            activity.clearEditor();
            return;
        }

        int id = view.getId();
        if (id == ResourceIds.rotate_reset) {
            collageLayout.resetRotation();
            collageView.invalidate();
            // The bar is set back to 0 to match the reset rotation.
            cursorSeekBar.setProgress(0.0F, true);
        } else if (id == ResourceIds.rotate_close) {
            activity.clearEditor();
        } else if (id == ResourceIds.menu_adjust) {
            collageLayout.rotateQuarter();
            collageView.invalidate();
        } else if (id == ResourceIds.rotate_mirror_horizontal) {
            collageLayout.mirrorHorizontal();
            collageView.invalidate();
        } else if (id == ResourceIds.rotate_mirror_vertical) {
            collageLayout.mirrorVertical();
            collageView.invalidate();
        }
    }

    @Override
    public void onProgressChanged(CursorSeekBar cursorSeekBar, float value, boolean fromUser) {
        // Only changes flagged as coming from the user write the angle to the layout; any other
        // change just moves the bar.
        if (fromUser) {
            if (collageView.getCurrentLayout() != null) {
                collageView.getCurrentLayout().setRotation(value);
                collageView.invalidate();
            } else {
                activity.clearEditor();
            }
        }
    }

    @Override
    public void show() {
        collageView.setAdjustEnabled(false);
        collageView.setSwapEnabled(false);
        collageView.setMoveEnabled(false);
        collageView.invalidate();
        // Loads the selected layout's current angle into the bar; with no layout, the bar keeps
        // its last value.
        if (collageView.getCurrentLayout() != null) {
            cursorSeekBar.setProgress(collageView.getCurrentLayout().getRotation(), false);
        }
    }
}
