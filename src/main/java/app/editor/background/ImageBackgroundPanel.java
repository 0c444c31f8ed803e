/*
 * Lists the image files of one resource group in an overlay and previews a tapped image on the
 * FitView. ResourceBackgroundPanel creates one per opened group and passes the group's position,
 * file paths and title. show() snapshots BgParams and marks the image whose path the FitView has
 * stored. Confirm keeps the preview and passes the group position to
 * BackgroundPanelHost.selectGroupItem(), so the group list marks this group. Cancel leaves active
 * set, so onPanelRemoved() restores the snapshot.
 */
package app.editor.background;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.PhotoPathAdapter;
import photoeditor.listener.load.FitViewLoadListener;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import java.util.List;

public class ImageBackgroundPanel implements View.OnClickListener, PanelListener {
    private BackgroundPanelHost listener;
    private PhotoEditorActivity activity;
    private FitView fitView;
    private View view;
    /**
     * Position of this group in ResourceBackgroundPanel's list, where 0 is the shop entry; it is
     * sent back to the host on confirm.
     */
    private int groupIndex;
    private PhotoPathAdapter adapter;
    private int selectedIndex = -1;
    /**
     * The same list the adapter shows, so an index from onSelect and the result of
     * imagePaths.indexOf() refer to the same item.
     */
    private List<String> imagePaths;
    private BgParams savedParams;
    private boolean active;

    public ImageBackgroundPanel(PhotoEditorActivity activity, final FitView fitView, BackgroundPanelHost listener, int groupIndex, List<String> imagePaths, String title) {
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.groupIndex = groupIndex;
        this.imagePaths = imagePaths;

        this.view = activity.getLayoutInflater().inflate(LayoutIds.imageBackgroundPanel, null);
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
        ((TextView) view.findViewById(ResourceIds.panelTitle)).setText(title);


        RecyclerView recyclerView = view.findViewById(ResourceIds.imageRecyclerView);
        int space = DimenUtils.dp2px(activity, 4);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, LinearLayout.HORIZONTAL, false));
        this.adapter = new PhotoPathAdapter(activity, imagePaths, new PhotoPathAdapter.OnPathSelectListener() {
            @Override
            public int getSelected() {
                return selectedIndex;
            }

            @Override
            public void onSelect(int index, String path) {
                // The bitmap result goes to FitViewLoadListener for the FitView. The path is also
                // stored on the FitView so a later show() can find it with indexOf().
                ImageLoader.loadBitmap(activity, path, new FitViewLoadListener(fitView));
                fitView.setImagePath(path);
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
        // Taken before any tap can change the background, so a cancel returns to the state the
        // user started from.
        savedParams = fitView.getBgParams();
        active = true;
        // Only a Bitmap background is looked up. indexOf gives -1 when the stored path is not in
        // this group. Example: paths [a, b, c] with stored path b give 1; stored path d gives -1.
        if (fitView.getBgObject() instanceof Bitmap) {
            selectedIndex = imagePaths.indexOf(fitView.getImagePath());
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
            // A confirm with nothing selected closes the overlay without calling the host.
            if (selectedIndex >= 0) {
                listener.selectGroupItem(groupIndex);
            }
        }
        activity.onBackPressed();
    }
}
