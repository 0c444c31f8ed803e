/*
 * Page that tunes color adjustments on the current bitmap sticker. A horizontal list shows one
 * item per adjustment filter, and picking one makes it the target of a shared seek bar. Seek bar
 * moves write the value straight into that filter object, and releasing the bar applies the whole
 * AdjustFilter to the sticker through StickerView.setStickerAdjust. refresh binds the page to the
 * sticker, reusing its AdjustFilter or building a fresh filter set, and must run before the seek
 * bar is used, since params starts null.
 */
package app.collage.panel2;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ToolMenuAdapter;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;
import app.filter.adjust.util.AdjustValues;
import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.sticker.BitmapSticker;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

public class CollageStickerFilterPanel extends BasePanel2 implements SeekBarListener {
	private CollageActivity activity;
	private StickerView stickerView;
	private ToolMenuAdapter filterAdapter;
	private SeekBar filterSeekBar;
	private List<Filter> params;
	private LinearLayout controlsLayout;
	private RecyclerView recyclerView;
	/**
	 * Index into params of the filter the seek bar edits; it starts at 0 and is kept across
	 * refresh calls.
	 */
	private int selectedIndex;
	private TextView valueText;
	/**
	 * Wraps params, and the seek bar edits these same filter objects in place, so applying
	 * paramHolder carries every current value.
	 */
	private AdjustFilter paramHolder;

	public CollageStickerFilterPanel(CollageActivity activity, StickerView stickerView) {
		super(activity);
		this.activity = activity;
		this.stickerView = stickerView;
		initView();
	}

	private void initView() {
		this.contentView = activity.getLayoutInflater().inflate(LayoutIds.layout_sticker_filter, null);

		// Looked up on the activity rather than on contentView, and read by child position: 0
		// reset, 1 seek bar, 2 value label.
		this.controlsLayout = this.activity.findViewById(ResourceIds.filter_controls);
		// The first child resets the selected filter to its default value.
		this.controlsLayout.getChildAt(0).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reset applies at once, because otherwise the apply step runs only in
				// onStopTrackingTouch at the end of a drag.
				CollageStickerFilterPanel.this.filterSeekBar.setProgress(AdjustValues.getDefaultProgress(CollageStickerFilterPanel.this.params.get(CollageStickerFilterPanel.this.selectedIndex)));
				CollageStickerFilterPanel.this.stickerView.setStickerAdjust(CollageStickerFilterPanel.this.activity, CollageStickerFilterPanel.this.stickerView.getCurrentBitmapSticker(), CollageStickerFilterPanel.this.paramHolder);
			}
		});
		this.valueText = (TextView) this.controlsLayout.getChildAt(2);

		this.filterSeekBar = (SeekBar) this.controlsLayout.getChildAt(1);
		this.filterSeekBar.setOnSeekBarChangeListener(this);

		this.recyclerView = this.contentView.findViewById(ResourceIds.filter_recycler);
		this.recyclerView.setHasFixedSize(true);

		LinearLayoutManager layoutManager = new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
		this.recyclerView.setLayoutManager(layoutManager);

		this.filterAdapter = new ToolMenuAdapter(this.activity, new ToolMenuAdapter.OnToolClickListener() {
			@Override
			public int getSelected() {
				return CollageStickerFilterPanel.this.selectedIndex;
			}

			@Override
			public void onToolClick(int position, Filter filterParam) {
				// Selecting a filter only retargets the seek bar from the filter's stored value;
				// nothing is applied to the sticker.
				CollageStickerFilterPanel.this.selectedIndex = position;
				int progress = AdjustValues.getProgress(filterParam);
				boolean isDoubleOri = AdjustValues.isDoubleOri(filterParam);
				CollageStickerFilterPanel.this.filterSeekBar.setDoubleOri(isDoubleOri);
				CollageStickerFilterPanel.this.filterSeekBar.setProgress(progress);
				// Hue and color temperature get a gradient track with type 1; every other filter
				// falls through to type 0.
				if (filterParam instanceof HueAdjustItem) {
					CollageStickerFilterPanel.this.filterSeekBar.setGradientColor(CollageStickerFilterPanel.this.filterSeekBar.getHueColors());
					CollageStickerFilterPanel.this.filterSeekBar.setType(1);
					return;
				} else if (filterParam instanceof ColorTemperatureAdjustItem) {
					CollageStickerFilterPanel.this.filterSeekBar.setGradientColor(CollageStickerFilterPanel.this.filterSeekBar.getColorTemperatureColors());
					CollageStickerFilterPanel.this.filterSeekBar.setType(1);
					return;
				}
				CollageStickerFilterPanel.this.filterSeekBar.setType(0);
			}
		});
		this.recyclerView.setAdapter(this.filterAdapter);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// The whole filter set is applied once per drag, on release.
		this.stickerView.setStickerAdjust(this.activity, this.stickerView.getCurrentBitmapSticker(), this.paramHolder);
	}

	@Override
	public void refresh() {
		// Requires a current bitmap sticker.
		BitmapSticker sticker = this.stickerView.getCurrentBitmapSticker();
		// A sticker without an AdjustFilter gets a fresh filter list; otherwise the list the
		// sticker already holds is reused, keeping its earlier values.
		if (sticker.getAdjustFilter() == null) {
			this.params = RatioUtils.createEffectItems(this.activity);
			// The cast requires createEffectItems() to return an ArrayList.
			this.paramHolder = new AdjustFilter((ArrayList<Filter>) this.params);
		} else {
			this.paramHolder = (AdjustFilter) sticker.getAdjustFilter();
			this.params = this.paramHolder.getFilters();
		}
		this.filterAdapter.setItems(this.params);
		// selectedIndex is kept from earlier use, so it must be lower than the size of the new
		// list.
		Filter filter = this.params.get(this.selectedIndex);
		int progress = AdjustValues.getProgress(filter);
		boolean isDoubleOri = AdjustValues.isDoubleOri(filter);
		this.filterSeekBar.setDoubleOri(isDoubleOri);
		this.filterSeekBar.setProgress(progress);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		synchronized (this) {
			// The selected filter is edited in place, and only its list item is refreshed.
			Filter filterParam = this.params.get(this.selectedIndex);
			AdjustValues.setProgress(filterParam, progress);
			this.filterAdapter.notifyItemChanged(this.selectedIndex);
			// The label text comes from formatProgress together with the filter's isDoubleOri
			// flag.
			this.valueText.setText(AdjustValues.formatProgress(progress, AdjustValues.isDoubleOri(filterParam)));
		}
	}

	public void setControlsVisible(boolean visible) {
		this.controlsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
