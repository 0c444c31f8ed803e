/*
 * Lists a color palette read from resources behind one leading picker item, so the count is the
 * palette length plus one and a swatch at position p shows colors[p - 1]; with 12 palette colors
 * there are 13 rows and position 3 shows colors[2]. Selection lives in the listener: a swatch is
 * selected only when the listener reports no custom color and an equal color, while the picker
 * shows the listener's color only when it is custom. Clicks pass the adapter position and a color
 * to onColorSelected, and the adapter never refreshes itself, so redrawing after a change is left
 * to whoever calls refresh.
 */
package photoeditor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.view.ColorButton;
import com.prisario.photoeditor.view.ColorPickerButton;

import java.util.List;

public class ColorPickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ColorPickerAdapter.ColorPickerListener listener;
    private int[] colors;
    private AppCompatActivity activity;

    public ColorPickerAdapter(AppCompatActivity activity, ColorPickerAdapter.ColorPickerListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Read once at construction; every swatch index is an offset into this array.
        colors = activity.getResources().getIntArray(ArrayIds.colorPalette);
    }

    @Override
    public int getItemCount() {
        return colors.length + 1;
    }

    // Position 0 is the color picker, the rest are preset colors.
    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    public void refresh() {
        // The payload sends every row through the partial branch, which only re-evaluates the
        // picker color and swatch selection.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            ((PickerViewHolder) holder).bind(position);
        } else {
            ((ColorSwatchViewHolder) holder).bind(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // Without a payload the base class forwards to the two-argument onBindViewHolder,
            // which dispatches by view type.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            if (getItemViewType(position) == 0) {
                ((PickerViewHolder) holder).updatePickerColor();
            } else {
                ((ColorSwatchViewHolder) holder).updateSelection();
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 0 appears only at position 0, so exactly one picker row is created per binding
        // pass.
        return viewType == 0 ? new PickerViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemColorPicker, parent, false)) :
                new ColorSwatchViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemColorButton, parent, false));
    }

    public interface ColorPickerListener {
        boolean isCustomColor();

        int getColor();

        void onColorSelected(int position, int color);
    }

    class ColorSwatchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ColorButton colorButton;

        public ColorSwatchViewHolder(View view) {
            super(view);
            colorButton = view.findViewById(ResourceIds.colorButton);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Minus one skips the picker row at position 0.
            colorButton.setColor(colors[position - 1]);
            updateSelection();
        }

        public void updateSelection() {
            // A custom selection clears every swatch, even one whose color equals the custom
            // color.
            colorButton.setSelected(!listener.isCustomColor() && (listener.getColor() == colorButton.getColor()));
        }

        @Override
        public void onClick(View v) {
            // Read at click time rather than saved at bind, so position minus one indexes the
            // palette entry this row currently shows.
            int position = getAdapterPosition();
            listener.onColorSelected(position, colors[position - 1]);
        }
    }

    class PickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ColorPickerButton picker;

        public PickerViewHolder(View view) {
            super(view);
            picker = view.findViewById(ResourceIds.colorPickerButton);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            updatePickerColor();
        }

        public void updatePickerColor() {
            // Without a custom color the picker is drawn with Color.TRANSPARENT.
            int color = listener.isCustomColor() ? listener.getColor() : Color.TRANSPARENT;
            picker.setPickerColor(color);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The color argument is 0 here; the listener tells a picker click apart by its
            // position.
            listener.onColorSelected(position, 0);
        }
    }
}
