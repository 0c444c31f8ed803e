/*
 * Shows a strip of image paths as a sub-panel attached to a SlotPanel, previewing each tapped
 * image on the FreeStyleView at once. attach snapshots the view's background parameters and sets a
 * flag. onPanelRemoved puts the snapshot back while that flag is set. Confirm clears the flag, so
 * only a confirmed choice survives removal. With a selection, confirm also tells the tabs panel to
 * highlight this panel's tab index.
 */
package photoeditor.freestyle.panel;

import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.PhotoPathAdapter;
import photoeditor.listener.load.FitViewLoadListener;
import app.photo.editor.ui.panel.PanelListener;

import java.util.List;

public class ImageBgPanel implements View.OnClickListener, PanelListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreestyleTabsPanel freestyleTabs;
    /**
     * -1 means nothing is selected; the adapter reads this through getSelected to draw the
     * highlight.
     */
    private int selectedIndex = -1;
    /**
     * Index given to selectSticker on confirm so the resource page highlights this entry.
     */
    private int tabIndex;
    private List<String> imagePaths;
    private View panelView;
    private PhotoPathAdapter imageAdapter;
    private boolean hasSavedParams;
    private BgParams savedParams;

    public ImageBgPanel(FreestyleActivity activity, FreeStyleView freeStyleView, FreestyleTabsPanel freestyleTabs, int tabIndex, List<String> paths, String title) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.freestyleTabs = freestyleTabs;
        this.tabIndex = tabIndex;
        this.imagePaths = paths;
        this.panelView = activity.getLayoutInflater().inflate(LayoutIds.imageBgPanel, null);
        // Consume touches so they don't reach the views below the panel.
        panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.cancelButton).setOnClickListener(this);
        panelView.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
        ((TextView) panelView.findViewById(ResourceIds.titleText)).setText(title);
        RecyclerView recyclerView = (RecyclerView) panelView.findViewById(ResourceIds.imageList);
        int dimenUtils = DimenUtils.dp2px(this.activity, 4.0f);
        recyclerView.addItemDecoration(new SpaceItemDecoration(dimenUtils, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.imageAdapter = new PhotoPathAdapter(this.activity, this.imagePaths, new PhotoPathAdapter.OnPathSelectListener() {
            @Override
            public int getSelected() {
                return ImageBgPanel.this.selectedIndex;
            }

            @Override
            public void onSelect(int position, String path) {
                // The bitmap is loaded through a listener that fits it to the view, and the path
                // is recorded on the view separately.
                ImageLoader.loadBitmap(ImageBgPanel.this.activity, path, new FitViewLoadListener(freeStyleView));
                freeStyleView.setImagePath(path);
                ImageBgPanel.this.selectedIndex = position;
            }
        });
        recyclerView.setAdapter(this.imageAdapter);
    }

    @Override
    public void onPanelRemoved() {
        // With the flag cleared by confirm, or never set because attach was not called, removal
        // keeps the current background.
        if (hasSavedParams) {
            freeStyleView.setBgParams(savedParams);
        }
    }

    public void attach(SlotPanel slotPanel) {
        slotPanel.attachView(this, panelView);
        // A new snapshot is taken on every attach, so each session reverts to the state it opened
        // with.
        savedParams = freeStyleView.getBgParams();
        hasSavedParams = true;
        if (freeStyleView.getBgObject() instanceof Bitmap) {
            // indexOf gives -1 for a path not in this list, leaving no highlight; when the
            // background is not a Bitmap, selectedIndex keeps its previous value.
            selectedIndex = imagePaths.indexOf(freeStyleView.getImagePath());
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ResourceIds.cancelButton) {
            // Cancel leaves the flag set, so onPanelRemoved restores the snapshot.
            activity.onBackPressed();
        } else if (id != ResourceIds.confirmButton) {
        } else {
            // Cleared before going back so the previewed image is kept when the panel is removed.
            hasSavedParams = false;
            // Confirming without any pick skips the tab highlight and just goes back.
            if (selectedIndex >= 0) {
                freestyleTabs.selectSticker(tabIndex);
            }
            activity.onBackPressed();
        }
    }
}
