/*
 * Shows a bottom panel where the user picks a glitch filter for the stitched image and sets its
 * strength. The filter list is built once, and its first entry stands for "no filter". Each time
 * the panel opens, it picks its starting filter from the selected photo if there is one, otherwise
 * from the stitch view, otherwise the first entry. Picking an item applies it to the stitch view
 * at once. The shared seek bar changes the filter's progress live, but the stitch view only gets
 * the filter when the drag ends.
 */
package editor.stitch.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.entity.StitchPhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DimenUtils;

import java.util.List;

public class GlitchPanel implements SlidePanel, View.OnClickListener {
    private StitchActivity activity;
    private StitchView stitchView;
    private View rootView;
    private List<Filter> filters;
    private FilterAdapter adapter;
    /**
     * Filled in by show() and by item clicks. Selection marks find their item by comparing it with
     * equals against this value, so it must be set before any row is bound.
     */
    private Filter currentFilter;
    private TextView valueText;
    private SeekBar seekBar;
    private LinearLayout seekBarContainer;
    private RecyclerView filterList;

    public GlitchPanel(StitchActivity activity, StitchView stitchView) {
        this.activity = activity;
        this.stitchView = stitchView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.glitchPanel, null);
        rootView.findViewById(ResourceIds.glitchCloseButton).setOnClickListener(this);
        filters = RatioUtils.createAdjustItems(this.activity);
        // The seek bar row belongs to the activity's layout, not to this panel's view. The code
        // relies on the seek bar being child 0 and the value label child 1.
        seekBarContainer = this.activity.findViewById(ResourceIds.seekBarContainer);
        valueText = (TextView) seekBarContainer.getChildAt(1);
        seekBar = (SeekBar) seekBarContainer.getChildAt(0);
        // A drag updates the filter and the label on every step, but hands the filter to the
        // stitch view only in onStopTrackingTouch. That way the image is applied once per drag
        // rather than on every step.
        seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                stitchView.setGlitchFilter(currentFilter);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only adjustable filters carry a progress; for any other filter the seek bar
                // changes nothing.
                if (currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) currentFilter).setProgress(progress);
                    valueText.setText(String.valueOf(progress));
                }
            }
        });
        // The 2 dp spacing is converted to pixels once and used for the item gaps and the edge
        // gaps alike.
        int space = DimenUtils.dp2px(this.activity, 2);
        filterList = rootView.findViewById(ResourceIds.filterRecyclerView);
        filterList.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        filterList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        adapter = new FilterAdapter();
        filterList.setAdapter(adapter);
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(activity, 152f);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {
        activity.showTopBar();
        setControlsVisible(false);
    }

    /**
     * The row is hidden with INVISIBLE rather than GONE, so it keeps its space in the layout. It
     * shows only when asked and the current filter is adjustable.
     */
    public void setControlsVisible(boolean visible) {
        seekBarContainer.setVisibility(
                (visible && currentFilter instanceof AdjustableFilter) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View view) {
        activity.closeCurrentTool();
    }

    @Override
    public void show() {
        // Example: with no photo selected and no filter on the stitch view, this falls back to
        // filters.get(0), the "no filter" entry.
        StitchPhoto photo = stitchView.getCurrentPhoto();
        if (photo == null) {
            if (stitchView.getGlitchFilter() != null) {
                currentFilter = stitchView.getGlitchFilter();
            } else {
                currentFilter = filters.get(0);
            }
        } else {
            if (photo.getGlitchFilter() != null) {
                currentFilter = photo.getGlitchFilter();
            } else {
                currentFilter = filters.get(0);
            }
        }
        // The selection marks are refreshed before the seek bar is moved, so the list already
        // reflects the filter whose progress is then loaded.
        adapter.refresh();
        if (currentFilter instanceof AdjustableFilter) {
            valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getProgress()));
            seekBar.setProgress(((AdjustableFilter) currentFilter).getProgress());
        }
        setControlsVisible(true);
    }

    class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
        /**
         * The "check" payload makes each visible row take the partial bind, which only redraws the
         * selection mark and leaves the thumbnail and name alone.
         */
        private void refresh() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full bind is needed, so the call goes through the
            // default path to bindItem.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.glitchFilterItem, parent, false));
        }
    }

    class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbView;
        private TextView nameView;
        private ImageView selectedView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            thumbView = itemView.findViewById(ResourceIds.filterThumb);
            nameView = itemView.findViewById(ResourceIds.filterName);
            selectedView = itemView.findViewById(ResourceIds.filterSelectedMark);
            itemView.setOnClickListener(this);
        }

        /**
         * Position 0 gets fixed "none" artwork and text, while the other rows take the icon and
         * name from their filter. The selection mark is then set the same way a partial refresh
         * sets it.
         */
        public void bindItem(int position) {
            // the first item stands for "no filter"
            if (position == 0) {
                thumbView.setImageResource(DrawableIds.filterNoneThumb);
                nameView.setText(StringIds.filterNone);
            } else {
                Filter filter = filters.get(position);
                thumbView.setImageResource(filter.getIconRes());
                nameView.setText(filter.getName());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The mark is GONE for rows that are not selected. The selected "no filter" row gets a
            // transparent background and its own image, and other selected rows get the mask
            // colour.
            selectedView.setVisibility(currentFilter.equals(filters.get(position)) ? View.VISIBLE : View.GONE);
            if (currentFilter.equals(filters.get(position))) {
                if (position == 0) {
                    selectedView.setBackgroundColor(Color.TRANSPARENT);
                    selectedView.setImageResource(DrawableIds.filterNoneSelected);
                } else {
                    selectedView.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.selectedMaskColor));
                    selectedView.setImageResource(DrawableIds.filterSelected);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Tapping the row that is already selected returns early, so its progress is not
            // reset.
            int position = getAdapterPosition();
            if (currentFilter.equals(filters.get(position))) {
                return;
            }
            currentFilter = filters.get(position);
            adapter.refresh();
            // Every entry after the first is cast to AdjustableFilter, so the list must hold only
            // adjustable filters past index 0. A new pick starts at its default progress, and the
            // seek bar and label are moved to match.
            if (position != 0) {
                ((AdjustableFilter) currentFilter).setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                seekBar.setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                valueText.setText(String.valueOf(((AdjustableFilter) currentFilter).getDefaultProgress()));
            }
            // Unlike a seek bar drag, a click applies the filter to the stitch view straight away.
            stitchView.setGlitchFilter(currentFilter);
            setControlsVisible(true);
        }
    }
}
