/*
 * Offers built-in background images in a horizontal list, previews each tap on the multi-fit view,
 * and keeps or undoes the change when closed. show stores the current background params and
 * preselects the matching entry. Cancel and save both close through the activity's back handling,
 * and onPanelRemoved puts the stored params back unless save cleared visible. A save with a
 * selection asks the tabs callback to reset its second page.
 */
package app.photoeditor.multifit.panel;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.photoeditor.R;
import photoeditor.adapter.BackgroundAdapter;
import app.photo.editor.ui.panel.PanelListener;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.entity.BgParams;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.utils.RatioUtils;
import com.lb.library.DimenUtils;

public class ImagePickerPopup implements View.OnClickListener, PanelListener
{
    private MultiFitActivity activity;
    private MultiFitListener multiFitView;
    private MultiFitTabs callback;
    private boolean visible;
    private BgParams params;
    private final View view;
    private BackgroundAdapter adapter;
    /**
     * -1 until show finds the current resource in RatioUtils.primaryIds or the user taps an entry.
     */
    private int selectedIndex = -1;

    public ImagePickerPopup(MultiFitActivity activity, MultiFitListener multiFitView, MultiFitTabs callback)
    {
        this.activity = activity;
        this.multiFitView = multiFitView;
        this.callback = callback;
        this.view = activity.getLayoutInflater().inflate(R.layout.popup_bg_image, null);
        this.view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                // Consumes all touches so they do not reach views under the popup.
                return true;
            }
        });
        this.view.findViewById(R.id.cancel).setOnClickListener(this);
        this.view.findViewById(R.id.save).setOnClickListener(this);

        RecyclerView recyclerView = view.findViewById(R.id.image_list);
        int space = DimenUtils.dp2px(activity, 4.0F);
        recyclerView.addItemDecoration(new SpaceItemDecoration(space, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        adapter = new BackgroundAdapter(activity, new BackgroundAdapter.ItemSelectListener()
        {
            @Override
            public int getSelected()
            {
                return selectedIndex;
            }

            @Override
            public void onSelect(int position, int resId)
            {
                // Applied at once as a preview; the params stored by show still allow undoing it.
                multiFitView.setBgResource(resId);
                activity.refreshPreview();
                selectedIndex = position;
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

        params = multiFitView.getBgParams();
        visible = true;
        // An entry is preselected only for a Drawable background whose resource id is listed in
        // RatioUtils.primaryIds. The loop does not stop early, so a later duplicate id wins.
        if (multiFitView.getBg() instanceof Drawable)
        {
            for (int i = 0; i < RatioUtils.primaryIds.length; i++)
            {
                if (RatioUtils.primaryIds[i] == multiFitView.getBgResource())
                {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            default:
                // Clicks from other views neither save nor close.
                return;

            case R.id.cancel:
                break;

            case R.id.save:
                // Cleared first so onPanelRemoved keeps the new image.
                visible = false;
                if (selectedIndex >= 0)
                    callback.resetSecondPage();
                break;
        }
        activity.onBackPressed();
    }
}
