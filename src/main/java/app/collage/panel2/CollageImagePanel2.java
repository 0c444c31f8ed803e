/*
 * Built by CollageBackgroundPage.openGroup from one group's image paths and that group's position
 * in its list. attachTo pushes the panel into a PanelContainer, snapshots the background and sets
 * saved. Each tap loads the chosen image onto parentView. Cancel and confirm both leave through
 * activity.onBackPressed; confirm first clears saved and reports the group index to
 * CollagePanel.selectGroup, so onPanelRemoved keeps the preview.
 */
package app.collage.panel2;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.PhotoPathAdapter;
import photoeditor.listener.load.FitViewLoadListener;
import app.photo.editor.ui.panel.PanelListener;

import java.util.List;

/**
 * Sub-panel listing the images of one background group. Each pick is applied to parentView at once
 * as a preview, and onPanelRemoved puts back the earlier background unless the pick was confirmed.
 */
public class CollageImagePanel2 implements View.OnClickListener, PanelListener {
    private List<String> imagePaths;
    private CollageActivity activity;
    private CollageParentView parentView;
    private PhotoPathAdapter adapter;
    /**
     * Adapter position of the picked image; -1 means nothing is picked.
     */
    private int selectedPosition = -1;
    private View rootView;
    /**
     * Position of this group in CollageBackgroundPage's list, placeholder included, handed back on
     * confirm.
     */
    private int groupIndex;
    private CollagePanel panel;
    private BgParams savedParams;
    /**
     * True from attachTo until confirm; while true, onPanelRemoved restores savedParams.
     */
    private boolean saved;

    public CollageImagePanel2(CollageActivity activity, CollageParentView parentView, CollagePanel panel, int groupIndex, List<String> imagePaths, String title) {
        this.activity = activity;
        this.parentView = parentView;
        this.panel = panel;
        this.groupIndex = groupIndex;
        this.imagePaths = imagePaths;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.collage_bg_image_panel, null);
        // consume touches so they don't reach the views below
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ResourceIds.cancel_button).setOnClickListener(this);
        rootView.findViewById(ResourceIds.confirm_button).setOnClickListener(this);
        ((TextView) rootView.findViewById(ResourceIds.title_text)).setText(title);
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(ResourceIds.image_recycler);
        int dp4 = DimenUtils.dp2px(this.activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dp4, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        adapter = new PhotoPathAdapter(this.activity, this.imagePaths, new PhotoPathAdapter.OnPathSelectListener() {
            @Override
            public int getSelected() {
                return selectedPosition;
            }

            @Override
            public void onSelect(int position, String path) {
                // The bitmap is fitted and set through setImageBg, and the path is stored too, so
                // a later attachTo can find the image again with getImagePath.
                ImageLoader.loadBitmap(CollageImagePanel2.this.activity, path, new FitViewLoadListener(parentView::setImageBg));
                parentView.setImagePath(path);
                selectedPosition = position;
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
        // Taken on attach, before any pick can change the background.
        savedParams = parentView.getBgParams();
        saved = true;
        // Only an image background can belong to a group. If the current image is from another
        // group, indexOf gives -1 and nothing is highlighted.
        if (parentView.getBgObject() instanceof Bitmap) {
            String path = parentView.getImagePath();
            int i = imagePaths.indexOf(path);
            selectedPosition = i;
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.cancel_button) {
            // saved stays true, so removal restores the earlier background.
            activity.onBackPressed();
        } else if (id == ResourceIds.confirm_button) {
            // Cleared before leaving, so onPanelRemoved keeps the previewed image.
            saved = false;
            // With no pick the background never changed, so the other pages' highlights are left
            // as they are.
            if (selectedPosition >= 0) {
                panel.selectGroup(groupIndex);
            }
            activity.onBackPressed();
        }
    }

}
