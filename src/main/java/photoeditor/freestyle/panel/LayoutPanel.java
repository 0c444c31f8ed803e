/*
 * Shows a horizontal strip of layout thumbnails that match the number of photos on the
 * FreeStyleView. Tapping a thumbnail applies that layout to the view. Every item then gets a
 * payload rebind that only redraws its selection tint. refresh reloads the list only when the
 * photo count has changed. The constructor builds the views before calling refresh, because
 * refresh notifies the adapter created in initViews.
 */
package photoeditor.freestyle.panel;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.CacheDirs;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayout;
import com.prisario.photoeditor.view.freestyle.layout.FreestyleLayoutHelper;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.lb.library.DimenUtils;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import java.util.List;

public class LayoutPanel extends BasePanel2 {
    private FreestyleActivity activity;
    private RecyclerView layoutList;
    private LayoutAdapter layoutAdapter;
    private FreeStyleView freeStyleView;
    private List<FreestyleLayout> layouts;
    /**
     * Last photo count the list was loaded for; it starts at 0, so a view reporting 0 photos
     * leaves layouts null and the list empty.
     */
    private int layoutCount;

    public LayoutPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        initViews();
        refresh();
    }

    private void initViews() {
        // contentView is the field inherited from BasePanel2 that holds this panel's view.
        this.contentView = activity.getLayoutInflater().inflate(LayoutIds.panel_freestyle_layout, null);
        this.layoutList = this.contentView.findViewById(ResourceIds.layout_recycler);
        this.layoutList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        // The 8dp spacing is converted to pixels once and passed to the decoration for every
        // spacing argument.
        int margin = DimenUtils.dp2px(this.activity, 8.0F);
        this.layoutList.addItemDecoration(new SpaceItemDecoration(margin, true, false, margin, margin));
        this.layoutAdapter = new LayoutAdapter();
        this.layoutList.setAdapter(layoutAdapter);
    }

    @Override
    public void refresh() {
        // Example: the count goes from 3 to 4, so the layouts for 4 are fetched and all items
        // rebound; calling again while still at 4 does nothing.
        if (this.layoutCount != this.freeStyleView.getFreestyleCount()) {
            this.layoutCount = this.freeStyleView.getFreestyleCount();
            this.layouts = FreestyleLayoutHelper.get().getLayouts(layoutCount);
            this.layoutAdapter.notifyDataSetChanged();
        }
    }

    class LayoutAdapter extends RecyclerView.Adapter<LayoutViewHolder> {
        @Override
        public LayoutViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new LayoutViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_freestyle_layout, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(LayoutViewHolder holder, int position, List<Object> payloads) {
            // An empty payload list falls back to the full two-argument bind; the only payload
            // sent here is the "check" from refreshSelection.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                // a payload only means the selection changed
                holder.updateSelection();
            }
        }

        @Override
        public void onBindViewHolder(LayoutViewHolder layoutViewHolder, int i) {
            layoutViewHolder.bind(i);
        }

        @Override
        public int getItemCount() {
            // layouts is null until refresh first finds a nonzero count.
            return layouts == null ? 0 : layouts.size();
        }

        private void refreshSelection() {
            // Sends a payload to every item so only the tint is recomputed and thumbnails are not
            // reloaded.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    class LayoutViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set in bind; updateSelection and onClick rely on bind having run for this holder.
         */
        private FreestyleLayout layout;

        public LayoutViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Stores the layout so that later selection updates and clicks refer to the layout
            // this holder shows.
            layout = layouts.get(position);
            // The thumb path is relative to CacheDirs.ROOT.
            ImageLoader.loadImage(activity, CacheDirs.ROOT.concat(layout.getThumb()), (ImageView) itemView);
            updateSelection();
        }

        public void updateSelection() {
            // The holder counts as selected when its layout equals the view's current layout.
            // Selected items get the colorSelected tint and all others a fixed color constant,
            // both in SRC_IN mode.
            if (layout.equals(freeStyleView.getFreestyleLayout())) {
                ((ImageView) itemView).setColorFilter(activity.getResources().getColor(ColorIds.colorSelected), PorterDuff.Mode.SRC_IN);
            } else {
                ((ImageView) itemView).setColorFilter(0xFF8E8E8E, PorterDuff.Mode.SRC_IN);
            }
        }

        @Override
        public void onClick(View view) {
            // Sets the layout, then refreshes every item so the old selection loses its tint and
            // the new one gains it.
            freeStyleView.setFreestyleLayout(layout);
            layoutAdapter.refreshSelection();
        }
    }
}
