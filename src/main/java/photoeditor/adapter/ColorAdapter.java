/*
 * Lists color swatches from an int array supplied by the caller, painting each row with its color
 * and showing a check view on the row the listener reports as selected. setColors swaps the array
 * and rebinds all rows. A tap only calls onSelect, so check marks change only when the caller
 * invokes refreshSelection or the rows are rebound.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.res.LayoutIds;
import app.res.ResourceIds;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ColorViewHolder> {

    private AppCompatActivity activity;
    /**
     * Packed ARGB color ints given to setBackgroundColor. getItemCount reads its length, so it
     * must be non-null from construction on.
     */
    private int[] colors;
    private OnColorSelectListener listener;

    public ColorAdapter(AppCompatActivity activity, int[] colors, OnColorSelectListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemColor, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bindColor(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind through super. Any payload only updates the
        // check's visibility.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        notifyDataSetChanged();
    }

    public void refreshSelection() {
        // The "check" payload limits the redraw to updateSelection on each row.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    public interface OnColorSelectListener {
        int getSelected();

        void onSelect(int position, int color);
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView swatch;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.swatch = itemView.findViewById(ResourceIds.colorCheck);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            // The color fills the whole row, and the check view drawn on top shows the selection.
            itemView.setBackgroundColor(colors[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Visibility is set on every bind, so a recycled row never keeps a check from its
            // previous position.
            swatch.setVisibility(listener.getSelected() == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Unlike the onClick methods in the other adapters, this one does not call
            // refreshSelection after the listener.
            listener.onSelect(position, colors[position]);
        }
    }
}
