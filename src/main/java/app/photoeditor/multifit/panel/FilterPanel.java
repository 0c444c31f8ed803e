/*
 * Shows a horizontal list of adjustment filters plus one shared seek bar that edits the value of
 * the selected filter. The constructor builds the filter list and wraps it in one AdjustFilter,
 * which is the object handed to the listener whenever an edit is committed. It then wires the
 * views and syncs the seek bar through onRefresh. selectedIndex is the shared state: seek bar
 * callbacks write into filters.get(selectedIndex), and the view holders read it to colour rows and
 * to decide which value labels show. Dragging updates the filter and labels on every step, but the
 * preview is re-rendered only when the touch ends or the row control is clicked.
 */
package app.photoeditor.multifit.panel;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.util.AdjustValues;
import app.filter.adjust.base.AdjustFilter;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

public class FilterPanel extends BasePanel2 implements SeekBarListener {
   private LinearLayout filterContainer;
   private TextView valueText;
   private SeekBar seekBar;
   private RecyclerView filterList;
   private FilterAdapter filterAdapter;
   /**
    * Index into filters of the filter the seek bar edits. It starts at 0, so the first filter is
    * selected when the panel is built, and the row click handler replaces it.
    */
   private int selectedIndex;
   private MultiFitActivity activity;
   private MultiFitListener listener;
   private List<Filter> filters;
   /**
    * Built once from filters in the constructor; this is the object passed to applyFilter on every
    * commit.
    */
   private AdjustFilter filterSet;

   public FilterPanel(MultiFitActivity activity, MultiFitListener listener) {
      super(activity);
      this.activity = activity;
      this.listener = listener;
      // Order matters: filters must exist before initViews, because the adapter's item count and
      // updateState read it. onRefresh needs the seekBar and valueText that initViews looks up.
      filters = RatioUtils.createEffectItems(activity);
      filterSet = new AdjustFilter(filters);
      initViews();
      onRefresh();
   }

   private void initViews() {
      // contentView is the inherited panel view; it is inflated without a parent and holds only
      // the filter list.
      contentView = activity.getLayoutInflater().inflate(LayoutIds.filterPanel, null);
      // The seek bar row is looked up in the activity layout, not in the inflated panel view. Its
      // children are used by position: 0 is the clickable control, 1 the SeekBar and 2 the
      // value text.
      filterContainer = activity.findViewById(ResourceIds.filterSeekLayout);
      filterContainer.getChildAt(0).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // Moves the seek bar to the selected filter's getProgress(), then applies and refreshes
            // the preview immediately instead of waiting for onStopTrackingTouch.
            Filter filter = filters.get(selectedIndex);
            seekBar.setProgress(AdjustValues.getProgress(filter));
            listener.applyFilter(filterSet);
            activity.refreshFilter();
         }
      });
      valueText = (TextView) filterContainer.getChildAt(2);
      seekBar = (SeekBar) filterContainer.getChildAt(1);
      // The panel itself receives the progress and touch callbacks for the shared bar.
      seekBar.setOnSeekBarChangeListener(this);

      filterList = contentView.findViewById(ResourceIds.filterRecyclerView);
      // Row rebinds never change the list's own size, so the RecyclerView can skip relayout of
      // itself when notifyItemChanged runs.
      filterList.setHasFixedSize(true);
      LinearLayoutManager manager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
      filterList.setLayoutManager(manager);
      filterAdapter = new FilterAdapter();
      filterList.setAdapter(filterAdapter);
   }

   @Override
   public void onStartTrackingTouch(SeekBar seekBar) {

   }

   @Override
   public void onStopTrackingTouch(SeekBar seekBar) {
      // Commits the whole filter set only when the finger lifts; onProgressChanged stores the
      // intermediate values without rendering them.
      listener.applyFilter(filterSet);
      activity.refreshFilter();
   }

   @Override
   public void onRefresh() {
      // Re-reads the selected filter and pushes the same doubleOri flag into both the label
      // formatting and the seek bar, so text and bar agree on the value's range.
      Filter filter = filters.get(selectedIndex);
      int value = AdjustValues.getProgress(filter);
      boolean doubleOri = AdjustValues.isDoubleOri(filter);
      valueText.setText(AdjustValues.formatProgress(value, doubleOri));
      seekBar.setDoubleOri(doubleOri);
      seekBar.setProgress(value);
   }

   @Override
   public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
      // Holds the panel's monitor while the progress is written into the selected filter and its
      // row and label are updated.
      synchronized (this) {
         Filter filter = filters.get(selectedIndex);
         AdjustValues.setProgress(filter, progress);
         // Has no payload, so the row gets a full rebind through bindItem, which also redraws its
         // value label with the new progress.
         filterAdapter.notifyItemChanged(selectedIndex);
         boolean doubleOri = AdjustValues.isDoubleOri(filter);
         valueText.setText(AdjustValues.formatProgress(progress, doubleOri));
      }
   }

   public void setPanelVisible(boolean visible) {
      // Only the shared seek bar row in the activity layout is toggled; the filter list inside
      // contentView keeps its visibility.
      filterContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
   }

   /**
    * Rows are indexed by position into filters, and the icon and name lists from RatioUtils use
    * the same positions, so those lists must be at least as long as filters.
    */
   class FilterAdapter extends RecyclerView.Adapter<FilterViewHolder> {
      private List<Integer> filterIcons;
      private List<Integer> filterNames;
      private int selectedColor;
      private int normalColor;

      public FilterAdapter() {
         filterIcons = RatioUtils.getSubToolIds(false);
         filterNames = RatioUtils.getToolIds(false);
         selectedColor = ContextCompat.getColor(activity, ColorIds.filterSelected);
         normalColor = ContextCompat.getColor(activity, ColorIds.filterNormal);
      }

      private void refreshSelection() {
         // Any non-empty payload, such as "check", routes to updateState alone, so a selection
         // change recolours every row without reloading icons or names.
         notifyItemRangeChanged(0, getItemCount(), "check");
      }

      @Override
      public int getItemCount() {
         // A null list yields an empty adapter.
         return filters == null ? 0 : filters.size();
      }

      @Override
      public void onBindViewHolder(FilterViewHolder holder, int position) {
         holder.bindItem(position);
      }

      @Override
      public void onBindViewHolder(FilterViewHolder holder, int position, List<Object> payloads) {
         if (payloads.isEmpty()) {
            // With no payload the base implementation calls the two-argument onBindViewHolder,
            // which performs the full bindItem.
            super.onBindViewHolder(holder, position, payloads);
            return;
         }
         holder.updateState(position);
      }

      @Override
      public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // Inflating against the parent without attaching lets the row take its layout params from
         // the RecyclerView.
         return new FilterViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.filterItem, parent, false));
      }
   }

   class FilterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private ImageView iconView;
      private TextView nameView;
      private TextView valueView;

      public FilterViewHolder(View view) {
         super(view);
         this.iconView = view.findViewById(ResourceIds.filterItemIcon);
         this.nameView = view.findViewById(ResourceIds.filterItemName);
         this.valueView = view.findViewById(ResourceIds.filterItemValue);
         view.setOnClickListener(this);
      }

      private void bindItem(int index) {
         iconView.setImageResource(filterAdapter.filterIcons.get(index));
         nameView.setText(filterAdapter.filterNames.get(index));
         updateState(index);
      }

      private void updateState(int index) {
         if (selectedIndex == index) {
            // SRC_IN paints the icon in the given colour while keeping its alpha shape.
            iconView.setColorFilter(filterAdapter.selectedColor, PorterDuff.Mode.SRC_IN);
            nameView.setTextColor(filterAdapter.selectedColor);
            valueView.setTextColor(filterAdapter.selectedColor);
         } else {
            iconView.setColorFilter(filterAdapter.normalColor, PorterDuff.Mode.SRC_IN);
            nameView.setTextColor(filterAdapter.normalColor);
            valueView.setTextColor(filterAdapter.normalColor);
         }
         Filter filter = filters.get(index);
         boolean locked = AdjustValues.isDefault(filter);
         // A filter at its default shows its value only while it is selected.
         boolean hidden = selectedIndex != index && locked;
         valueView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);
         if (!hidden) {
            int value = AdjustValues.getProgress(filter);
            boolean doubleOri = AdjustValues.isDoubleOri(filter);
            valueView.setText(AdjustValues.formatProgress(value, doubleOri));
         }
      }

      @Override
      public void onClick(View view) {
         int index = getAdapterPosition();
         // The new index is stored before refreshSelection, so each row's updateState compares
         // against the new selection.
         selectedIndex = index;
         filterAdapter.refreshSelection();

         Filter filter = filters.get(index);
         int value = AdjustValues.getProgress(filter);
         boolean doubleOri = AdjustValues.isDoubleOri(filter);
         // Only the clicked row's label is set here; the other rows get theirs through the payload
         // rebind.
         valueView.setText(AdjustValues.formatProgress(value, doubleOri));
         seekBar.setDoubleOri(doubleOri);
         seekBar.setProgress(value);

            // Picks the bar style by filter class. Hue and colour temperature load a gradient and
            // fall through to setType(1). Any other filter resets to type 0 and returns, so a
            // gradient from an earlier selection is not kept.
            if (filter instanceof HueAdjustItem) {
               seekBar.setGradientColor(seekBar.getHueColors());
            } else if (filter instanceof ColorTemperatureAdjustItem) {
               seekBar.setGradientColor(seekBar.getColorTemperatureColors());
            } else {
                  seekBar.setType(0);
               return;
            }

              // gradient seek bar for hue and color temperature
              seekBar.setType(1);

      }
   }
}
