/*
 * Shows a horizontal list of preset colors from an integer array resource and applies each tapped
 * color straight to the collage background as a non-picker color. show adds the panel to a
 * PanelContainer, records the current params, preselects the entry matching the current color and
 * then scrolls to it. Confirm and cancel both end in the activity's back handling, and
 * onPanelRemoved decides whether the change is kept or reverted.
 */
package app.collage.panel2;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ColorAdapter;
import app.photo.editor.ui.panel.PanelListener;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.collage.CollageParentView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

/**
 * Preset color strip. It snapshots the background params on show and reapplies them in restore
 * unless confirm has cleared changed.
 */
public class CollageColorPanel implements View.OnClickListener, PanelListener
{
    /**
     * Index into colors of the current choice; -1 means none, and the adapter reads it through
     * getSelected.
     */
    private int selectedIndex = -1;
    private CollageActivity activity;
    private CollageParentView parentView;
    private CollagePanel callback;

    private View panelView;
    private RecyclerView colorList;
    private CenterLayoutManager layoutManager;
    private int colors[];
    private BgParams originalParams;
    private boolean changed;
    private ColorAdapter colorAdapter;

    public CollageColorPanel(final CollageActivity activity, final CollageParentView parentView, CollagePanel callback)
    {
        this.activity = activity;
        this.parentView = parentView;
        this.callback = callback;

        panelView = activity.getLayoutInflater().inflate(LayoutIds.collageColorPanel, null);
        // Returns true for every touch so taps on empty panel areas don't fall through to views
        // underneath.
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

        colorList = panelView.findViewById(ResourceIds.colorList);
        colors = activity.getResources().getIntArray(ArrayIds.pickerColors);
        int space = DimenUtils.dp2px(activity, 16);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, space, space));
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter(activity, colors, new ColorAdapter.OnColorSelectListener()
        {
            @Override
            public int getSelected()
            {
                return selectedIndex;
            }

            @Override
            public void onSelect(int index, int color)
            {
                // Applied with the picker flag false, so CollageBgMenu treats the result as a
                // preset color rather than a picked one.
                parentView.setColorBg(color, false);
                selectedIndex = index;
                // The adapter is refreshed after selectedIndex changes because it reads the
                // selection back through getSelected.
                colorAdapter.refreshSelection();
            }
        });
        colorList.setAdapter(colorAdapter);
    }

    public void show(PanelContainer container)
    {
        container.addPanel(this, panelView);

        originalParams = parentView.getBgParams();
        // changed starts true on every show, so any exit other than confirm reverts to
        // originalParams.
        changed = true;
        // A picker color is skipped even if it equals a preset. The loop doesn't break, so with
        // duplicate presets the last match wins; with no match selectedIndex keeps its previous
        // value.
        if (parentView.getBgObject() instanceof Integer && !parentView.isPickerColor())
        {
            for (int i = 0; i < colors.length; i++)
            {
                if ((Integer) parentView.getBgObject() == colors[i])
                {
                    selectedIndex = i;
                }
            }
        }
        colorAdapter.refreshSelection();
        // The scroll is posted to a later main-thread pass instead of running inside show, and is
        // skipped when nothing is selected.
        colorList.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (selectedIndex != -1)
                {
                    layoutManager.smoothScrollToPosition(colorList, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == ResourceIds.confirmButton)
        {
            changed = false;
            // resetBackground runs only when a preset was chosen or preselected; confirming with
            // nothing selected just closes.
            if (selectedIndex >= 0)
            {
                callback.resetBackground();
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
