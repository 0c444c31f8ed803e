/*
 * Shows a horizontal list of background image paths and previews each picked image on the host as
 * its background. attach snapshots the host's background params and arms a restore flag. Choosing
 * an item loads the bitmap asynchronously, hands the bitmap and its path to the host, and
 * refreshes the activity. Confirm clears the flag and, if an item was picked, updates the tab
 * pages through MultiFitTabs; otherwise onPanelRemoved puts the snapshot back.
 */
package app.photoeditor.multifit.panel;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.PhotoPathAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import java.util.List;

public class BackgroundPanel implements View.OnClickListener, PanelListener {

    private MultiFitActivity activity;
    private View rootView;
    private List<String> names;
    private BgParams bgParams;
    /**
     * Index of this panel's group; confirm passes it to MultiFitTabs.applyPageThree so the group
     * page marks it as current.
     */
    private int position;
    private PhotoPathAdapter adapter;
    private MultiFitTabs tabs;
    /**
     * Set true by attach and false only by confirm; while true, onPanelRemoved restores bgParams.
     */
    private boolean applied;
    /**
     * Index into names of the checked item; -1 means none, and confirm only updates the tabs when
     * it is 0 or more.
     */
    private int selectedIndex = -1;
    private MultiFitListener host;

    public BackgroundPanel(MultiFitActivity activity, MultiFitListener host, MultiFitTabs tabs, int position, List<String> names, String title) {
        this.activity = activity;
        this.host = host;
        this.tabs = tabs;
        this.position = position;
        this.names = names;
        this.rootView = activity.getLayoutInflater().inflate(LayoutIds.panel_bg_image, null);
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views below.
                return true;
            }
        });
        this.rootView.findViewById(ResourceIds.btn_cancel).setOnClickListener(this);
        this.rootView.findViewById(ResourceIds.btn_confirm).setOnClickListener(this);
        ((TextView) this.rootView.findViewById(ResourceIds.title)).setText(title);
        RecyclerView recyclerView = (RecyclerView) this.rootView.findViewById(ResourceIds.image_list);
        int spacing = DimenUtils.dp2px(activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacing, true, false));
        // Orientation 0 is LinearLayoutManager.HORIZONTAL, giving a sideways scrolling strip.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        this.adapter = new PhotoPathAdapter(activity, this.names, new PhotoPathAdapter.OnPathSelectListener() {
            @Override
            public int getSelected() {
                return BackgroundPanel.this.selectedIndex;
            }

            @Override
            public void onSelect(int position, final String path) {
                ImageLoader.loadBitmap(BackgroundPanel.this.activity, path, new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                        host.setImageBg(bitmap);
                        host.setBgImagePath(path);
                        BackgroundPanel.this.activity.refreshBackground();
                    }

                    @Override
                    public void onLoadCleared(Drawable drawable) {
                    }
                });
                // Stored right away, before the bitmap arrives, so getSelected reflects the tap
                // even while the load is pending or if it never completes.
                BackgroundPanel.this.selectedIndex = position;
            }
        });
        recyclerView.setAdapter(this.adapter);
    }

    public void attach(PanelContainer panelContainer) {
        panelContainer.showPanel(this, this.rootView);
        // Taken before any pick, so the snapshot holds the background as it was when the panel
        // opened.
        this.bgParams = host.getBgParams();
        this.applied = true;
        if (host.getBg() instanceof Bitmap) {
            // Only an image background is matched; indexOf gives -1 when the current path is not
            // in names, leaving nothing checked. For other backgrounds selectedIndex keeps its
            // previous value.
            this.selectedIndex = this.names.indexOf(host.getBgImagePath());
        }
    }

    // Restores the saved background unless the change was confirmed.
    @Override
    public void onPanelRemoved() {
        if (this.applied) {
            host.setBgParams(this.bgParams);
            this.activity.refreshBackground();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.btn_cancel) {
            activity.onBackPressed();
        } else if (id == ResourceIds.btn_confirm) {
            // Cleared before onBackPressed so a panel removal that follows does not roll the
            // background back.
            this.applied = false;
            if (this.selectedIndex >= 0) {
                this.tabs.applyPageThree(this.position);
            }
            activity.onBackPressed();
        }
    }
}
