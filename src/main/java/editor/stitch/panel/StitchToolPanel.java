/*
 * Shows a strip of tool buttons for the photo currently selected in the stitch view. Each button
 * is wired to the same click handler, which either opens another tool or an editor, changes the
 * photo in place, or closes this panel. If nothing is selected when a button is tapped, the panel
 * just closes. Each time it opens, the delete button is shown only when more than one photo is
 * present, and the strip scrolls back to its start.
 */
package editor.stitch.panel;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.utils.FreestyleUtils;
import com.prisario.photoeditor.utils.RtlUtils;
import com.prisario.photoeditor.utils.ViewUtils;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DimenUtils;

public class StitchToolPanel implements SlidePanel, View.OnClickListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private View rootView;
    private HorizontalScrollView scrollView;
    private LinearLayout toolContainer;

    public StitchToolPanel(StitchActivity activity, StitchView stitchView) {
        this.activity = activity;
        this.stitchView = stitchView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.stitchToolPanel, null);
        rootView.findViewById(ResourceIds.toolCloseButton).setOnClickListener(this);
        scrollView = rootView.findViewById(ResourceIds.toolScrollView);
        toolContainer = rootView.findViewById(ResourceIds.toolContainer);
        // Every tool item gets its icon, label and this panel as click listener from one helper,
        // so onClick tells them apart by view id.
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolBorderFirstTab), DrawableIds.iconBorderFirst, StringIds.labelBorderFirst, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolBorderSecondTab), DrawableIds.iconBorderSecond, StringIds.labelBorderSecond, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolBackground), DrawableIds.iconBackground, StringIds.labelBackground, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolEdit), DrawableIds.iconEdit, StringIds.labelEdit, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolRotate), DrawableIds.iconRotate, StringIds.labelRotate, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolAdjust), DrawableIds.iconAdjust, StringIds.labelAdjust, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolFlipVertical), DrawableIds.iconFlipVertical, StringIds.labelFlipVertical, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolFlipHorizontal), DrawableIds.iconFlipHorizontal, StringIds.labelFlipHorizontal, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolReplace), DrawableIds.iconReplace, StringIds.labelReplace, this);
        ViewUtils.setupToolItem(rootView.findViewById(ResourceIds.toolDelete), DrawableIds.iconDelete, StringIds.labelDelete, this);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        // The strip is a fixed 72 dp, converted to pixels for the screen density.
        return DimenUtils.dp2px(activity, 72);
    }

    @Override
    public boolean isSwipeable() {
        return false;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {

    }

    /**
     * Branches that return leave this panel open. Only the close button, a successful delete and a
     * missing selection reach closeCurrentTool.
     */
    @Override
    public void onClick(View v) {
        // With no selected photo, no tool can act, so the panel closes before the view id is even
        // checked.
        StitchPhoto stitchPhoto = stitchView.getCurrentPhoto();
        if (stitchPhoto == null) {
            activity.closeCurrentTool();
            return;
        }
        int id = v.getId();
        if (id == ResourceIds.toolCloseButton) {
            // Close drops the selection and then falls through to closeCurrentTool below.
            stitchView.clearSelection();
        } else if (id == ResourceIds.toolBorderFirstTab) {
            // The two border tabs open the same border tool, differing only in the index passed: 0
            // or 1.
            activity.showBorderTool(0);
            return;
        } else if (id == ResourceIds.toolBorderSecondTab) {
            activity.showBorderTool(1);
            return;
        } else if (id == ResourceIds.toolBackground) {
            activity.showBackgroundTool();
            return;
        } else if (id == ResourceIds.toolEdit) {
            FreestyleUtils.openEditor(activity, stitchPhoto.getRealPath(), 66);
            return;
        } else if (id == ResourceIds.toolAdjust) {
            FreestyleUtils.openAdjust(activity, stitchPhoto.getRealPath(), 65);
            return;
        } else if (id == ResourceIds.toolRotate) {
            // Rotation passes true for both update flags, while the flips below pass false.
            stitchPhoto.rotate(activity);
            stitchView.updatePhoto(stitchPhoto, true, true);
            return;
        } else if (id == ResourceIds.toolFlipVertical) {
            stitchPhoto.vFlip(activity);
            stitchView.updatePhoto(stitchPhoto, false, false);
            return;
        } else if (id == ResourceIds.toolFlipHorizontal) {
            stitchPhoto.hFlip(activity);
            stitchView.updatePhoto(stitchPhoto, false, false);
            return;
        } else if (id == ResourceIds.toolReplace) {
            // Replacement picks one photo, handed back like an added one.
            PhotoSelectActivity.start(activity, 50, new PhotoSelectParams().setMaxCount(1).setMode(PhotoSelectParams.MODE_PICK_ONE));
            return;
        } else if (id == ResourceIds.toolDelete) {
            // the last remaining photo cannot be removed
            if (stitchView.getPhotos().size() <= 1) {
                return;
            }
            stitchView.removePhoto(stitchPhoto);
        } else {
            return;
        }
        activity.closeCurrentTool();
    }

    @Override
    public void show() {
        // Example: with two photos the delete button is visible; after one is removed and the
        // panel is shown again, a single photo hides it.
        rootView.findViewById(ResourceIds.toolDelete).setVisibility(stitchView.getPhotos().size() > 1 ? View.VISIBLE : View.GONE);
        // Before the first layout pass the container width is 0, so the scroll is skipped. In
        // right-to-left layouts the start of the strip is its right end, so the scroll goes to the
        // full container width, for instance x = 900 for a 900 px container, instead of 0.
        if (toolContainer.getWidth() != 0) {
            scrollView.smoothScrollTo(RtlUtils.isRtl() ? toolContainer.getWidth() : 0, 0);
        }
    }
}
