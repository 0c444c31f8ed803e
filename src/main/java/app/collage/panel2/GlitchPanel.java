/*
 * Bottom panel for choosing a glitch effect for the current collage photo, or for the whole
 * collage when no photo is selected. An intensity bar in the host activity appears for adjustable
 * effects. The effect list is built once, and its item 0 stands for "no effect". show disables
 * photo swapping, loads the effect in use (item 0 if none) and syncs the list and bar; hide
 * re-enables swapping, clears the view's selection and hides the bar. Tapping an effect resets it
 * to its default progress and applies it through setGlitchFilter. Dragging the bar changes the
 * progress live and re-applies the effect when the drag ends.
 */
package app.collage.panel2;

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

import app.res.DrawableIds;
import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photo.editor.model.filter.base.Filter;
import app.photoselect.panel.SlidePanel;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import java.util.List;

public class GlitchPanel implements SlidePanel, View.OnClickListener {

    private CollageActivity activity;
    private CollageView collageView;
    private View rootView;
    private LinearLayout panelLayout;
    private TextView intensityText;
    private SeekBar intensitySeekBar;
    private RecyclerView filterList;
    private GlitchAdapter adapter;

    private List<Filter> filters;
    /**
     * Assigned in show and by item taps; the adapter compares it with equals when binding rows.
     */
    private Filter selectedFilter;

    public GlitchPanel(CollageActivity activity, CollageView collageView) {
        this.activity = activity;
        this.collageView = collageView;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.glitchPanel, null);
        rootView.findViewById(ResourceIds.glitchConfirm).setOnClickListener(this);
        // Position 0 of this list is treated as "no effect" by both the holder and the list.
        filters = RatioUtils.createAdjustItems(this.activity);

        // The bar layout is looked up in the host activity. Child 0 must be the seek bar and child
        // 1 its text, or the casts fail.
        panelLayout = activity.findViewById(ResourceIds.glitchSeekLayout);
        intensityText = (TextView) panelLayout.getChildAt(1);
        intensitySeekBar = (SeekBar) panelLayout.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Effects that are not AdjustableFilter ignore the bar, and the text is left
                // unchanged.
                if (selectedFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) selectedFilter).setProgress(progress);
                    intensityText.setText(String.valueOf(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view only re-renders when the drag ends, using the progress already written
                // into the filter.
                collageView.setGlitchFilter(selectedFilter);
            }
        });

        int padding = DimenUtils.dp2px(this.activity, 2f);
        filterList = rootView.findViewById(ResourceIds.glitchRecycler);
        filterList.addItemDecoration(new SpaceItemDecoration(padding, true, false, padding, padding));
        filterList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        adapter = new GlitchAdapter();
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
        // Fixed height of 152dp, converted to pixels.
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
        collageView.setSwapEnabled(true);
        collageView.invalidate();
        collageView.clearSelection();
        setPanelVisible(false);
    }

    public void setPanelVisible(boolean show) {
        // The bar shows only for adjustable effects. INVISIBLE keeps its space in the activity
        // layout.
        panelLayout.setVisibility(show && (selectedFilter instanceof AdjustableFilter) ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        activity.clearEditor();
    }

    @Override
    public void show() {
        // Swapping photos is turned off while an effect is being chosen, and invalidate redraws
        // the collage for that mode.
        collageView.setSwapEnabled(false);
        collageView.invalidate();

        CollagePhoto photo = collageView.getCurrentPhoto();
        Filter filter;
        if (photo == null) {
            // With no photo selected the collage-wide effect is edited. In both branches a missing
            // effect falls back to list item 0.
            filter = collageView.getGlitchFilter() != null ? collageView.getGlitchFilter() : filters.get(0);
        } else {
            filter = photo.getGlitchFilter() != null ? photo.getGlitchFilter() : filters.get(0);
        }
        selectedFilter = filter;
        adapter.refreshCheckState();
        // For effects that are not adjustable the bar keeps its old values, but setPanelVisible
        // hides it.
        if (selectedFilter instanceof AdjustableFilter) {
            intensityText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getProgress()));
            intensitySeekBar.setProgress(((AdjustableFilter) selectedFilter).getProgress());
        }
        setPanelVisible(true);
    }

    class GlitchAdapter extends RecyclerView.Adapter<GlitchHolder> {

        public GlitchAdapter() {
        }

        @Override
        public GlitchHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new GlitchHolder(LayoutInflater.from(activity).inflate(LayoutIds.glitchItem, parent, false));
        }

        @Override
        public void onBindViewHolder(GlitchHolder holder, int position) {
            holder.bindItem(position);
        }

        @Override
        public void onBindViewHolder(GlitchHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        private void refreshCheckState() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView thumbnail;
        private TextView nameText;
        private ImageView checkIcon;

        public GlitchHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(ResourceIds.glitchItemImage);
            nameText = itemView.findViewById(ResourceIds.glitchItemName);
            checkIcon = itemView.findViewById(ResourceIds.glitchItemCheck);
            itemView.setOnClickListener(this);
        }

        public void bindItem(int position) {
            // The first item stands for "no glitch effect"
            if (position == 0) {
                thumbnail.setImageResource(DrawableIds.glitchNone);
                nameText.setText(ResourceIds2.none);
            } else {
                Filter filter = filters.get(position);
                thumbnail.setImageResource(filter.getIconRes());
                nameText.setText(filter.getName());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The selected "none" item gets a transparent background with the frame drawable. Any
            // other selected item gets a check icon on a colored background.
            if (selectedFilter.equals(filters.get(position))) {
                checkIcon.setVisibility(View.VISIBLE);
                if (position == 0) {
                    checkIcon.setBackgroundColor(Color.TRANSPARENT);
                    checkIcon.setImageResource(DrawableIds.selectedFrame);
                } else {
                    checkIcon.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.checkBackground));
                    checkIcon.setImageResource(DrawableIds.glitchCheck);
                }
            } else {
                checkIcon.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the effect that is already selected does nothing.
            if (selectedFilter.equals(filters.get(position))) {
                return;
            }
            selectedFilter = filters.get(position);
            adapter.refreshCheckState();
            // This assumes every filter after position 0 is an AdjustableFilter, or the casts
            // fail. The chosen effect restarts at its default progress, and the bar and text are
            // set to the same value.
            if (position != 0) {
                ((AdjustableFilter) selectedFilter).setProgress(((AdjustableFilter) selectedFilter).getDefaultProgress());
                intensitySeekBar.setProgress(((AdjustableFilter) selectedFilter).getDefaultProgress());
                intensityText.setText(String.valueOf(((AdjustableFilter) selectedFilter).getDefaultProgress()));
            }
            // Unlike bar drags, a tap applies the effect immediately.
            collageView.setGlitchFilter(selectedFilter);
            setPanelVisible(true);
        }
    }
}
