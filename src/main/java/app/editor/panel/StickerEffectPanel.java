/*
 * Lets the user pick an effect for the first sticker in a StickerView and tune its strength. The
 * constructor builds the effect list from RatioUtils.createAdjustItems and shows it in a
 * horizontal RecyclerView through TemplateAdapter. It wires a SeekBar found in the adjust layout,
 * then restores the selection from the sticker's existing effect filter. currentItem is shared by
 * the adapter callbacks, the seek bar listener and setAdjustVisible. Every applied change goes to
 * stickerView.setStickerEffect on the sticker at index 0, so the view must already hold a
 * BitmapSticker there when the panel is built.
 */
package app.editor.panel;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.lb.library.DimenUtils;

import app.res.ResourceIds;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photo.editor.model.filter.base.Filter;
import photoeditor.adapter.TemplateAdapter;

import java.util.List;

public class StickerEffectPanel implements View.OnClickListener {
    private ViewGroup panelContainer;
    private PhotoEditorActivity activity;
    private List<Filter> stickers;
    private StickerView stickerView;
    private Filter currentItem;
    private RecyclerView effectList;
    private TemplateAdapter effectAdapter;
    private LinearLayout adjustLayout;
    private TextView valueText;
    private SeekBar seekBar;

    public StickerEffectPanel(PhotoEditorActivity activity, View rootView, StickerView stickerView) {
        this.activity = activity;
        this.stickerView = stickerView;
        // 素材
        stickers = RatioUtils.createAdjustItems(activity);
        // Item 0 is only a provisional selection until the sticker's own effect is read at the end
        // of the constructor; an empty list from createAdjustItems would throw here.
        this.currentItem = stickers.get(0);
        panelContainer = rootView.findViewById(ResourceIds.stickerEffectLayout);
        // Consuming every touch keeps taps on the panel from reaching views underneath it.
        panelContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        panelContainer.findViewById(ResourceIds.stickerEffectClose).setOnClickListener(this);

        // 调整
        adjustLayout = rootView.findViewById(ResourceIds.stickerEffectSeekLayout);
        // Child order in the adjust layout matters: index 0 must be the SeekBar and index 1 the
        // value label, or these casts fail.
        valueText = (TextView) adjustLayout.getChildAt(1);
        seekBar = (SeekBar) adjustLayout.getChildAt(0);
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress applies only to AdjustableFilter items; for any other item a drag
                // changes nothing and the label is left as it was.
                if (currentItem instanceof AdjustableFilter) {
                    AdjustableFilter filter = (AdjustableFilter) currentItem;
                    filter.setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The effect is rendered onto the sticker only when the drag ends, so the progress
                // set on each step is applied once per gesture.
                stickerView.setStickerEffect(activity, (BitmapSticker) stickerView.getStickers().get(0), currentItem);
            }
        });

        // 素材
        final int spacing = DimenUtils.dp2px(activity, 2.0F);
        effectList = rootView.findViewById(ResourceIds.stickerEffectList);
        effectList.addItemDecoration(new SpaceItemDecoration(spacing, true, false, spacing, spacing));
        effectList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        effectAdapter = new TemplateAdapter(activity, stickers, new TemplateAdapter.TemplateListener() {
            @Override
            public void onItemSelected(int pos, Filter item) {
                currentItem = item;
                // Position 0 is treated as the entry with no progress to reset; any other position
                // must hold an AdjustableFilter, which is restarted at its default, e.g. a default
                // of 50 sets the filter, the bar and the label all to 50.
                if (pos != 0) {
                    AdjustableFilter filter = (AdjustableFilter) currentItem;
                    filter.setProgress(filter.getDefaultProgress());
                    seekBar.setProgress(((AdjustableFilter) currentItem).getDefaultProgress());
                    valueText.setText(String.valueOf(((AdjustableFilter) currentItem).getDefaultProgress()));
                }
                stickerView.setStickerEffect(activity, (BitmapSticker) stickerView.getStickers().get(0), currentItem);
                // setAdjustVisible still hides the bar when the chosen item is not an
                // AdjustableFilter.
                setAdjustVisible(true);
            }

            @Override
            public Filter getSelectedItem() {
                return currentItem;
            }
        });
        effectList.setAdapter(effectAdapter);
        BitmapSticker sticker = (BitmapSticker) stickerView.getStickers().get(0);
        // Restores the sticker's existing effect so reopening the panel shows what was applied; a
        // null effect falls back to the first list item.
        currentItem = sticker.getEffectFilter() == null ? stickers.get(0) : sticker.getEffectFilter();
        // Must follow the restore above, because the adapter reads the selection back through
        // getSelectedItem.
        effectAdapter.refreshSelection();
        if (currentItem instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) currentItem).getProgress()));
            seekBar.setProgress(((AdjustableFilter) currentItem).getProgress());
        }
    }

    public boolean isPanelShown() {
        // isShown is false when the container or any of its ancestors is hidden, not only the
        // container itself.
        return panelContainer != null && panelContainer.isShown();
    }

    public void setPanelVisible(boolean show) {
        panelContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        setAdjustVisible(show);
    }

    public void setAdjustVisible(boolean show) {
        // INVISIBLE keeps the bar's space in the layout, so the list does not shift when the bar
        // toggles.
        adjustLayout.setVisibility(show && currentItem instanceof AdjustableFilter ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The close button defers to the activity's back handling rather than hiding the panel
        // itself.
        activity.onBackPressed();
    }
}
