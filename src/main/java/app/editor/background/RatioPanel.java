/*
 * Builds a horizontal list of aspect ratios that the canvas fragment both reads and changes.
 * Through the listener, the adapter asks the fragment whether each entry equals its current ratio,
 * and forwards a tap to applyRatio. The fragment therefore holds the only selection state. The
 * panel view stays detached until attachTo adds it to a container.
 */
package app.editor.background;

import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.frame.CanvasFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.entity.RatioEntity;
import com.prisario.photoeditor.utils.RatioUtils;

import photoeditor.adapter.RatioAdapter;

public class RatioPanel {
    private PhotoEditorActivity activity;
    private CanvasFragment callback;
    private View panelView;

    public RatioPanel(PhotoEditorActivity editorActivity, final CanvasFragment fragment) {
        this.activity = editorActivity;
        callback = fragment;
        // Inflated with a null parent, so the layout's root params are dropped and the container's
        // defaults apply once it is attached.
        panelView = this.activity.getLayoutInflater().inflate(LayoutIds.ratioPanel, null);
        RecyclerView recyclerView = panelView.findViewById(ResourceIds.ratioRecyclerView);
        // Orientation 0 is the library's horizontal constant, and false keeps normal item order.
        recyclerView.setLayoutManager(new LinearLayoutManager(editorActivity, 0, false));
        recyclerView.setAdapter(new RatioAdapter(editorActivity,
                RatioUtils.getRatiosWithPositiveWidth(editorActivity), new RatioAdapter.RatioListener() {
            @Override
            public boolean isSelected(RatioEntity entity) {
                return fragment.getRatio().equals(entity);
            }

            @Override
            public void onSelect(RatioEntity entity) {
                fragment.applyRatio(entity);
            }
        }));
    }

    public void attachTo(FrameLayout container) {
        container.addView(panelView);
    }

    public void bringToFront(FrameLayout container) {
        container.bringChildToFront(panelView);
    }
}
