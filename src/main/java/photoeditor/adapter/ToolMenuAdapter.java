/*
 * Shows adjustment tools as rows with an icon, a label and a value hint, one per Filter given to
 * setItems. Icons and labels come from RatioUtils lists read once at construction and indexed by
 * the same position as the filters, so those lists must be at least as long as the filter list.
 * OnToolClickListener owns the selection. The selected row is tinted with the accent color and the
 * others with the normal color, and the hint shows the filter's formatted progress.
 */
package photoeditor.adapter;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.utils.RatioUtils;

import java.util.List;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.filter.adjust.util.AdjustValues;
import app.photo.editor.model.filter.base.Filter;

public class ToolMenuAdapter extends RecyclerView.Adapter<ToolMenuAdapter.ToolViewHolder> {

    private AppCompatActivity activity;
    private List<Filter> items;
    /**
     * Both lists are read once at construction and do not follow later setItems calls.
     */
    private List<Integer> iconIds;
    private List<Integer> labelIds;
    private OnToolClickListener listener;
    /**
     * Colors are resolved once so rebinds do not look them up again.
     */
    private int activeColor;
    private int inactiveColor;

    public ToolMenuAdapter(AppCompatActivity activity, OnToolClickListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.iconIds = RatioUtils.getSubToolIds(false);
        this.labelIds = RatioUtils.getToolIds(false);
        this.activeColor = ContextCompat.getColor(activity, ColorIds.accent);
        this.inactiveColor = ContextCompat.getColor(activity, ColorIds.normal);
    }

    @Override
    public ToolViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ToolViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemToolMenu, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position) {
        holder.bindData(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ToolViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // An empty payload list means a full bind with the icon and label. Any payload only
            // recomputes tint and hint.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateState(position);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(List<Filter> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Private because only a tap triggers it; the "check" payload sends every row to updateState.
     */
    private void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface OnToolClickListener {
        void onToolClick(int position, Filter filter);

        int getSelected();
    }

    class ToolViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;
        private TextView hint;

        public ToolViewHolder(View itemView) {
            super(itemView);
            this.icon = itemView.findViewById(ResourceIds.toolIcon);
            this.label = itemView.findViewById(ResourceIds.toolLabel);
            this.hint = itemView.findViewById(ResourceIds.toolHint);
            itemView.setOnClickListener(this);
        }

        private void bindData(int position) {
            icon.setImageResource(iconIds.get(position));
            label.setText(labelIds.get(position));
            updateState(position);
        }

        private void updateState(int position) {
            if (listener.getSelected() == position) {
                // SRC_IN replaces the icon's colors with one tint while keeping its alpha shape.
                icon.setColorFilter(activeColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(activeColor);
                hint.setTextColor(activeColor);
            } else {
                icon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(inactiveColor);
                hint.setTextColor(inactiveColor);
            }
            Filter info = items.get(position);
            boolean active = AdjustValues.isDefault(info);
            // the value hint stays visible on the selected item
            boolean gone = listener.getSelected() != position && active;
            // For example, the selected row at default still shows its hint, an unselected row at
            // default hides it, and an unselected row away from default shows it. INVISIBLE keeps
            // the hint's space, so row heights stay the same.
            hint.setVisibility(gone ? View.INVISIBLE : View.VISIBLE);
            if (!gone) {
                int value = AdjustValues.getProgress(info);
                boolean doubleSided = AdjustValues.isDoubleOri(info);
                // The hint text is the filter's progress formatted according to whether
                // isDoubleOri is true for it.
                hint.setText(AdjustValues.formatProgress(value, doubleSided));
            }
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            Filter info = items.get(position);
            int value = AdjustValues.getProgress(info);
            boolean doubleSided = AdjustValues.isDoubleOri(info);
            // The tapped row's hint is set right away. The refresh after the listener call then
            // recomputes every row through updateState.
            hint.setText(AdjustValues.formatProgress(value, doubleSided));
            // The listener is called before refreshSelection so getSelected returns this position
            // when the rows redraw.
            listener.onToolClick(position, info);
            refreshSelection();
        }
    }
}
