/*
 * Shows a horizontal list of gradient backgrounds from BackgroundAdapter and applies each tapped
 * entry through setGradientBg with its resource id. show adds the panel to a PanelContainer,
 * snapshots the background params and marks the matching entry as selected. Confirm keeps the
 * change and calls callback.resetImage when something is selected; onPanelRemoved restores the
 * snapshot whenever changed is still true.
 */
package app.collage.panel2;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.BackgroundAdapter;
import app.photo.editor.ui.panel.PanelListener;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

public class CollageGradientPanel implements View.OnClickListener, PanelListener
{
    private final CollageActivity activity;
    private final CollageParentView parentView;
    /**
     * -1 means no entry is selected; the adapter reads this through getSelected.
     */
    private int selectedIndex = -1;

    private final View panelView;
    private CollagePanel callback;
    private BackgroundAdapter gradientAdapter;
    private BgParams originalParams;
    private boolean changed;

    public CollageGradientPanel(CollageActivity activity, final CollageParentView parentView, CollagePanel callback)
    {
        this.activity = activity;
        this.parentView = parentView;
        this.callback = callback;

        panelView = activity.getLayoutInflater().inflate(LayoutIds.collageGradientPanel, null);
        // Consumes every touch so it is not passed to views behind the panel.
        panelView.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return true;
            }
        });
        panelView.findViewById(ResourceIds.confirmButton).setOnClickListener(this);
        panelView.findViewById(ResourceIds.cancelButton).setOnClickListener(this);

        RecyclerView gradientList = panelView.findViewById(ResourceIds.gradientList);
        int space = DimenUtils.dp2px(activity, 4);
        gradientList.addItemDecoration(new SpaceItemDecoration(space, true, false));
        gradientList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        gradientAdapter = new BackgroundAdapter(activity, new BackgroundAdapter.ItemSelectListener()
        {
            @Override
            public int getSelected()
            {
                return selectedIndex;
            }

            @Override
            public void onSelect(int index, int idRes)
            {
                // Applied at once, so the collage previews each choice before confirm.
                parentView.setGradientBg(idRes);
                selectedIndex = index;
            }
        });
        gradientList.setAdapter(gradientAdapter);
    }

    public void show(PanelContainer container)
    {
        container.addPanel(this, panelView);

        originalParams = parentView.getBgParams();
        // Set on every show so cancel, back or any removal without confirm reverts to
        // originalParams.
        changed = true;
        // Only a Drawable background is looked up, by comparing getGradientDrawableId with each
        // entry of RatioUtils.primaryIds; the last match wins and no match leaves selectedIndex
        // unchanged.
        if (parentView.getBgObject() instanceof Drawable)
        {
            for (int i = 0; i < RatioUtils.primaryIds.length; i++)
            {
                if (RatioUtils.primaryIds[i] == parentView.getGradientDrawableId())
                {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResourceIds.confirmButton)
        {
            changed = false;
            if (selectedIndex >= 0)
            {
                callback.resetImage();
            }
        } else if (id != ResourceIds.cancelButton)
        {
            return;
        }
        activity.onBackPressed();
    }

    @Override
    public void onPanelRemoved()
    {
        if (changed)
        {
            parentView.setBgParams(originalParams);
        }
    }
}
