/*
 * Shows a horizontal list of glitch effects for the freestyle editor, treating item 0 as "none"
 * and casting every other tapped item to an adjustable filter. show reads the glitch filter of the
 * selected photo, or of the view when no photo is selected, falls back to the first list item, and
 * syncs the intensity bar. Tapping an item resets it to its default progress and sends it to the
 * view at once. Dragging the bar changes progress and sends the filter again when the drag ends.
 * hide returns to the edit panel and clears the selected photo.
 */
package photoeditor.freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import photoeditor.R;
import app.photoselect.panel.SlidePanel;
import app.photo.editor.model.filter.base.Filter;
import app.photo.editor.model.filter.effect.glitch.AdjustableFilter;

import java.util.List;

public class GlitchPanel implements SlidePanel, View.OnClickListener {
    private FreestyleActivity activity;
    private GlitchListAdapter adapter;
    /**
     * Item list built once in the constructor. The adapter and the fallback in show both index
     * into it.
     */
    private List<Filter> filters;
    private FreeStyleView freeStyleView;
    private LinearLayout mFilterIntensityLayout;
    private SeekBar mFilterIntensitySeekBar;
    private TextView mFilterIntensityTextView;
    private RecyclerView recycler;
    /**
     * Set by show and by item taps. updateSelection and onClick call equals on it to mark and
     * compare the selection.
     */
    private Filter selectFilter;
    private View view;

    public GlitchPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.view = activity.getLayoutInflater().inflate(R.layout.freestyle_glitch_panel, (ViewGroup) null);
        this.view.findViewById(R.id.glitch_done).setOnClickListener(this);
        this.filters = RatioUtils.createAdjustItems(this.activity);
        // The intensity bar lives in the activity layout. Child 0 is the seek bar and child 1 is
        // the value label.
        this.mFilterIntensityLayout = (LinearLayout) this.activity.findViewById(R.id.glitch_intensity_layout);
        this.mFilterIntensityTextView = (TextView) this.mFilterIntensityLayout.getChildAt(1);
        this.mFilterIntensitySeekBar = (SeekBar) this.mFilterIntensityLayout.getChildAt(0);
        this.mFilterIntensitySeekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The view receives the filter only when the drag ends.
                GlitchPanel.this.freeStyleView.setGlitchFilter(GlitchPanel.this.selectFilter);
            }

            @Override // com.prisario.photoeditor.view.seekbar.SeekBarListener
            public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
                // For the "none" item, nothing is adjusted and the label stays as it was.
                if (GlitchPanel.this.selectFilter instanceof AdjustableFilter) {
                    ((AdjustableFilter) GlitchPanel.this.selectFilter).setProgress(i);
                    GlitchPanel.this.mFilterIntensityTextView.setText(String.valueOf(i));
                }
            }
        });
        int space = DimenUtils.dp2px(this.activity, 2.0f);
        this.recycler = (RecyclerView) this.view.findViewById(R.id.glitch_recycler);
        this.recycler.addItemDecoration(new SpaceItemDecoration(space, true, false, space, space));
        this.recycler.setLayoutManager(new LinearLayoutManager(this.activity, 0, false));
        this.adapter = new GlitchListAdapter();
        this.recycler.setAdapter(this.adapter);
    }

    @Override // app.photoselect.panel.SlidePanel
    public View getView() {
        return this.view;
    }

    @Override // app.photoselect.panel.SlidePanel
    public int getHeight() {
        // A fixed 152 dp, converted to pixels for the device.
        return DimenUtils.dp2px(this.activity, 152.0f);
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isAnimated() {
        return true;
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isSwipeable() {
        return false;
    }

    @Override // app.photoselect.panel.SlidePanel
    public void hide() {
        // Closing returns to the edit panel, hides the bar and clears the selected photo in the
        // view.
        this.activity.showEditPanel();
        setFilterIntensityVisible(false);
        this.freeStyleView.setCurrentPhoto(null);
    }

    @Override // app.photoselect.panel.SlidePanel
    public boolean isFullScreen() {
        return false;
    }

    class GlitchListAdapter extends RecyclerView.Adapter<GlitchHolder> {
        public GlitchListAdapter() {
        }

        @Override
        public GlitchHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new GlitchHolder(LayoutInflater.from(GlitchPanel.this.activity).inflate(R.layout.item_glitch, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(GlitchHolder glitchHolder, int i) {
            glitchHolder.bind(i);
        }

        @Override
        public void onBindViewHolder(GlitchHolder glitchHolder, int i, List<Object> list) {
            if (list.isEmpty()) {
                super.onBindViewHolder(glitchHolder, i, list);
            } else {
                glitchHolder.updateSelection(i);
            }
        }

        @Override
        public int getItemCount() {
            // With no list, the adapter shows nothing.
            if (GlitchPanel.this.filters == null) {
                return 0;
            }
            return GlitchPanel.this.filters.size();
        }

        private void notifyChecked() {
            // The "check" payload makes onBindViewHolder redraw only the selection mark.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    public void setFilterIntensityVisible(boolean visible) {
        // The bar shows only when asked for and only if the selected filter is adjustable, so it
        // stays hidden for "none".
        this.mFilterIntensityLayout.setVisibility((!visible || !(this.selectFilter instanceof AdjustableFilter)) ? View.INVISIBLE : View.VISIBLE);
    }

    class GlitchHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView filterCheck;
        private TextView filterName;
        private ImageView filterThumb;

        public GlitchHolder(View view) {
            super(view);
            this.filterThumb = (ImageView) view.findViewById(R.id.glitch_thumb);
            this.filterName = (TextView) view.findViewById(R.id.glitch_name);
            this.filterCheck = (ImageView) view.findViewById(R.id.glitch_check);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 uses a fixed "none" thumbnail and label instead of the item's own.
            if (position == 0) {
                this.filterThumb.setImageResource(R.drawable.glitch_none);
                this.filterName.setText(R.string.glitch_none);
            } else {
                Filter item = GlitchPanel.this.filters.get(position);
                this.filterThumb.setImageResource(item.getIconRes());
                this.filterName.setText(item.getName());
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            ImageView imageView;
            int i;
            // A selected item 0 gets a transparent background with a border image. Any other
            // selected item gets a coloured background with a check mark. Unselected items hide
            // the mark with GONE (8), and selected ones show it with VISIBLE (0).
            if (GlitchPanel.this.selectFilter.equals(GlitchPanel.this.filters.get(position))) {
                if (position == 0) {
                    this.filterCheck.setBackgroundColor(0);
                    this.filterCheck.setImageResource(R.drawable.item_selected_border);
                } else {
                    this.filterCheck.setBackgroundColor(ContextCompat.getColor(GlitchPanel.this.activity, R.color.glitch_check_background));
                    this.filterCheck.setImageResource(R.drawable.glitch_check);
                }
                imageView = this.filterCheck;
                i = 0;
            } else {
                imageView = this.filterCheck;
                i = 8;
            }
            imageView.setVisibility(i);
        }

        @Override // android.view.View.OnClickListener
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // Tapping the current item does nothing. A new item replaces selectFilter before the
            // seek bar moves, so a change reported by setProgress lands on the new filter.
            if (!GlitchPanel.this.selectFilter.equals(GlitchPanel.this.filters.get(adapterPosition))) {
                GlitchPanel.this.selectFilter = GlitchPanel.this.filters.get(adapterPosition);
                GlitchPanel.this.adapter.notifyChecked();
                // Items other than 0 are cast to AdjustableFilter and restarted at their default
                // progress. Item 0 is sent as is, and the bar stays hidden for it.
                if (adapterPosition != 0) {
                    ((AdjustableFilter) GlitchPanel.this.selectFilter).setProgress(((AdjustableFilter) GlitchPanel.this.selectFilter).getDefaultProgress());
                    GlitchPanel.this.mFilterIntensitySeekBar.setProgress(((AdjustableFilter) GlitchPanel.this.selectFilter).getDefaultProgress());
                    GlitchPanel.this.mFilterIntensityTextView.setText(String.valueOf(((AdjustableFilter) GlitchPanel.this.selectFilter).getDefaultProgress()));
                }
                GlitchPanel.this.freeStyleView.setGlitchFilter(GlitchPanel.this.selectFilter);
                GlitchPanel.this.setFilterIntensityVisible(true);
            }
        }
    }

    @Override // app.photoselect.panel.SlidePanel
    public void show() {
        // With no photo selected, this takes the view's glitch filter; with one selected, the
        // photo's. Either way, it takes the first list item when none is set.
        this.selectFilter = this.freeStyleView.getCurrentPhoto() == null ? this.freeStyleView.getGlitchFilter() != null ? this.freeStyleView.getGlitchFilter() : this.filters.get(0) : this.freeStyleView.getCurrentPhoto().getGlitchFilter() != null ? this.freeStyleView.getCurrentPhoto().getGlitchFilter() : this.filters.get(0);
        this.adapter.notifyChecked();
        // The bar and label are synced to the stored progress only for an adjustable filter. For
        // "none", setFilterIntensityVisible keeps the bar hidden.
        if (this.selectFilter instanceof AdjustableFilter) {
            this.mFilterIntensityTextView.setText(String.valueOf(((AdjustableFilter) this.selectFilter).getProgress()));
            this.mFilterIntensitySeekBar.setProgress(((AdjustableFilter) this.selectFilter).getProgress());
        }
        setFilterIntensityVisible(true);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View view) {
        // The done button closes the panel through the activity.
        this.activity.hideOperation();
    }
}
