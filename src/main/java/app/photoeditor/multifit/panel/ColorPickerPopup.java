/*
 * Shows a popup of preset background colors that previews each tap at once and then keeps or
 * undoes the change. show snapshots the current background params and marks the popup visible.
 * Each tap sets the color on the multi-fit view and refreshes the preview. Cancel and save both
 * close through the activity's back handling, and onPanelRemoved restores the snapshot unless save
 * cleared visible first. Saving with a selection asks the tabs callback to refresh its pages.
 */
package app.photoeditor.multifit.panel;

import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import app.photoeditor.R;
import photoeditor.adapter.ColorAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

public class ColorPickerPopup implements View.OnClickListener, PanelListener
{
    private MultiFitActivity activity;
    private MultiFitListener multiFitView;
    private MultiFitTabs callback;
    private boolean visible;
    private BgParams params;
    private View view;
    private RecyclerView recyclerView;
    private CenterLayoutManager layoutManager;
    private ColorAdapter adapter;
    private int[] colors;
    /**
     * -1 means no preset is selected; it stays so until show finds a match or the user taps a
     * color.
     */
    private int selectedIndex = -1;

    public ColorPickerPopup(MultiFitActivity activity, MultiFitListener multiFitView, MultiFitTabs callback)
    {
        this.activity = activity;
        this.multiFitView = multiFitView;
        this.callback = callback;
        this.view = activity.getLayoutInflater().inflate(R.layout.popup_bg_color, null);
        this.view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consumes every touch on the popup so it does not fall through to views beneath.
                return true;
            }
        });
        this.view.findViewById(R.id.cancel).setOnClickListener(this);
        this.view.findViewById(R.id.save).setOnClickListener(this);

        recyclerView = view.findViewById(R.id.color_list);

        // Preset colors come from a resource array; their array positions are the indexes held in
        // selectedIndex.
        this.colors = activity.getResources().getIntArray(R.array.bg_colors);
        int margin = DimenUtils.dp2px(activity, 16.0f);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new SpaceItemDecoration(0, true, false, margin, margin));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(this.layoutManager);
        adapter = new ColorAdapter(activity, colors, new ColorAdapter.OnColorSelectListener()
        {
            @Override
            public int getSelected()
            {
                return selectedIndex;
            }

            @Override
            public void onSelect(int position, int color)
            {
                multiFitView.setBgColor(color, false);
                activity.refreshPreview();
                // Stored before refreshSelection so the adapter's getSelected already returns the
                // new position.
                selectedIndex = position;
                adapter.refreshSelection();
            }
        });
        recyclerView.setAdapter(adapter);
    }

    // restores the previous background when closed without saving
    @Override
    public void onPanelRemoved()
    {
        if (visible)
        {
            multiFitView.setBgParams(params);
            activity.refreshPreview();
        }
    }

    public void show(PanelContainer container)
    {
        container.showPanel(this, view);

        // Snapshot taken before any tap, so onPanelRemoved can return to it.
        params = multiFitView.getBgParams();
        visible = true;
        // Only a preset color preselects an entry; a custom color or a non-color background leaves
        // selectedIndex unchanged. The loop runs to the end, so a color listed twice selects its
        // later index.
        if (multiFitView.getBg() instanceof Integer && !multiFitView.isCustomColor())
        {
            for (int i = 0; i < colors.length; i++)
            {
                if (((Integer) multiFitView.getBg()) == colors[i])
                {
                    selectedIndex = i;
                }
            }
        }
        adapter.refreshSelection();
        // Posted so the scroll runs after the list has laid out; nothing scrolls when no entry is
        // selected.
        recyclerView.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (selectedIndex != -1)
                    layoutManager.smoothScrollToPosition(recyclerView, new RecyclerView.State(), selectedIndex);
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                // Clicks from any other view are ignored and do not close the popup.
                return;

            case R.id.cancel:
                break;

            case R.id.save:
                // Cleared before closing so onPanelRemoved keeps the chosen color instead of
                // restoring the snapshot.
                visible = false;
                if (selectedIndex >= 0)
                    callback.refreshPages();
                break;
        }
        activity.onBackPressed();
    }
}
