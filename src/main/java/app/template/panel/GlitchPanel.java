/*
 * Runs a bottom slide panel that picks a glitch filter for the collage and sets its strength. A
 * horizontal RecyclerView lists the filters from RatioUtils.createAdjustItems, with index 0 drawn
 * as the "none" entry. Tapping a row makes that filter currentFilter, resets its progress to the
 * default and hands it to the CollageView. show() picks the starting filter from the selected
 * photo or the collage, and hide() allows photo swapping again and hides the controls. The seek
 * bar and value label belong to the activity layout: progress changes are written into
 * currentFilter, and the collage is updated once a drag ends.
 */
package app.template.panel;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.collage.CollageView;
import com.lb.library.DimenUtils;

import app.res.ColorIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ResourceIds2;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;
import app.photoselect.panel.SlidePanel;

import java.util.List;

/*故障*/
public class GlitchPanel implements SlidePanel, View.OnClickListener {
    private TemplateActivity activity;
    private View rootView;
    private LinearLayout controlsLayout;
    private SeekBar intensitySeekBar;
    private TextView intensityText;
    private List<Filter> filters;
    private RecyclerView glitchList;
    private GlitchAdapter glitchAdapter;
    private CollageView templateView;
    /**
     * The filter that is highlighted and edited. show() and row taps assign it, and the seek bar
     * listener and the adapter read it to mark the checked row.
     */
    private Filter currentFilter;

    public GlitchPanel(TemplateActivity activity, CollageView templateViewGroup) {
        this.activity = activity;
        templateView = templateViewGroup;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.glitchPanel, null);
        rootView.findViewById(ResourceIds.glitchConfirm).setOnClickListener(this);

        filters = RatioUtils.createAdjustItems(this.activity);
        // The controls are looked up in the activity, not in rootView, so the activity layout must
        // contain them. Child 0 must be the seek bar and child 1 its label, as the casts below
        // require.
        controlsLayout = activity.findViewById(ResourceIds.glitchSeekLayout);
        intensityText = (TextView) controlsLayout.getChildAt(1);
        intensitySeekBar = (SeekBar) controlsLayout.getChildAt(0);
        intensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The collage gets the filter only when the drag ends; during the drag only the
                // filter's stored progress changes.
                templateView.setGlitchFilter(currentFilter);
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // For a filter that is not adjustable, nothing is stored and the label keeps its
                // old text.
                if (currentFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) currentFilter).setProgress(progress);
                    intensityText.setText(String.valueOf(progress));
                }
            }
        });

        // The same 2dp value, converted to pixels, is passed for all three sizes that the
        // decoration takes.
        int dividerSize = DimenUtils.dp2px(GlitchPanel.this.activity, 2);
        glitchList = (RecyclerView) rootView.findViewById(ResourceIds.glitchRecycler);
        glitchList.addItemDecoration(new SpaceItemDecoration(dividerSize, true, false, dividerSize, dividerSize));
        glitchList.setLayoutManager(new LinearLayoutManager(GlitchPanel.this.activity, LinearLayoutManager.HORIZONTAL, false));
        glitchAdapter = new GlitchAdapter();
        glitchList.setAdapter(glitchAdapter);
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
        return DimenUtils.dp2px(activity, 152);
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
        // Undoes show() in this order: photo swapping is allowed again, the activity is told the
        // panel is gone, the controls are hidden and the collage refreshes its selection.
        templateView.setSwapEnabled(true);
        activity.onSlidePanelHidden();
        setControlsVisible(false);
        templateView.refreshSelection();
    }

    public void setControlsVisible(boolean visible) {
        LinearLayout linearLayout;
        int visibility;
        // The controls appear only when asked and when the current filter is adjustable. Otherwise
        // they go INVISIBLE, which keeps their layout space instead of collapsing it.
        if (visible && (currentFilter instanceof AdjustableFilter)) {
            linearLayout = controlsLayout;
            visibility = View.VISIBLE;
        } else {
            linearLayout = controlsLayout;
            visibility = View.INVISIBLE;
        }
        linearLayout.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        activity.closePanel();
    }

    @Override
    public void show() {
        // Photo swapping is turned off while the panel is open and turned back on in hide().
        templateView.setSwapEnabled(false);
        CollagePhoto templatePhoto = templateView.getCurrentPhoto();
        // With no photo selected, the collage-wide glitch filter is used; with a photo, that
        // photo's own filter is used. In either case the first list entry is the fallback when no
        // filter is set.
        if (templatePhoto == null) {
            if (templateView.getGlitchFilter() != null) {
                currentFilter = templateView.getGlitchFilter();
            } else {
                currentFilter = filters.get(0);
            }
        } else if (templatePhoto.getGlitchFilter() != null) {
            currentFilter = templatePhoto.getGlitchFilter();
        } else {
            currentFilter = filters.get(0);
        }

        // The payload refresh only moves the check marks to the new currentFilter.
        glitchAdapter.refreshItems();
        // The seek bar and label are synced to the stored progress only for adjustable filters;
        // for any other filter they keep their previous values.
        if (currentFilter instanceof AdjustableFilter) {
            intensityText.setText(String.valueOf(((AdjustableFilter) currentFilter).getProgress()));
            intensitySeekBar.setProgress(((AdjustableFilter) currentFilter).getProgress());
        }
        setControlsVisible(true);
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkView;
        private ImageView iconView;
        private TextView titleView;

        public GlitchHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(ResourceIds.glitchItemImage);
            titleView = (TextView) itemView.findViewById(ResourceIds.glitchItemName);
            checkView = (ImageView) itemView.findViewById(ResourceIds.glitchItemCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Row 0 uses the fixed none icon and label instead of the filter's own resources, but
            // its selection is still judged against filters.get(0).
            if (position == 0) {
                iconView.setImageResource(DrawableIds.glitchNone);
                titleView.setText(ResourceIds2.none);
            } else {
                Filter glitchFilter = filters.get(position);
                iconView.setImageResource(glitchFilter.getIconRes());
                titleView.setText(glitchFilter.getNameRes());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            int visibility;
            // Selection is decided by equals against the list entry at the same index. The none
            // row gets a transparent background with the frame image; other rows get a coloured
            // background with the check image.
            if (currentFilter.equals(filters.get(position))) {
                visibility = View.VISIBLE;
                if (position == 0) {
                    checkView.setBackgroundColor(Color.TRANSPARENT);
                    checkView.setImageResource(DrawableIds.selectedFrame);
                } else {
                    checkView.setBackgroundColor(ContextCompat.getColor(activity, ColorIds.checkBackground));
                    checkView.setImageResource(DrawableIds.glitchCheck);
                }
            } else {
                visibility = View.GONE;
            }
            checkView.setVisibility(visibility);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Tapping the row that is already selected does nothing, so the progress the user set
            // is not reset.
            if (currentFilter.equals(filters.get(position))) {
                return;
            }
            currentFilter = filters.get(position);
            glitchAdapter.refreshItems();
            // Every entry after index 0 is cast to AdjustableFilter here, so the list must hold
            // only such filters after the first. Its progress is reset to the default, and the
            // seek bar and label follow.
            if (position != 0) {
                ((AdjustableFilter) currentFilter).setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                intensitySeekBar.setProgress(((AdjustableFilter) currentFilter).getDefaultProgress());
                intensityText.setText(String.valueOf(((AdjustableFilter) currentFilter).getDefaultProgress()));
            }
            // A tap sends the filter to the collage at once, unlike seek bar drags, which wait for
            // the drag to end.
            templateView.setGlitchFilter(currentFilter);
            setControlsVisible(true);
        }
    }

    class GlitchAdapter extends RecyclerView.Adapter<GlitchHolder> {
        public GlitchAdapter() {
        }

        // Rebinds with a payload so that only the selection state is updated.
        private void refreshItems() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            return filters == null ? 0 : filters.size();
        }

        @Override
        public void onBindViewHolder(@NonNull GlitchHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull GlitchHolder holder, int position, @NonNull List<Object> payloads) {
            // A full bind with no payload goes through super, which calls the two-argument
            // onBindViewHolder and so bind(). The "check" payload from refreshItems only updates
            // the check view.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @NonNull
        @Override
        public GlitchHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new GlitchHolder(LayoutInflater.from(activity).inflate(LayoutIds.glitchItem, parent, false));
        }

    }
}
