/*
 * Shows a caller-supplied array of colors as tinted circle swatches and puts a check image on the
 * one equal to the listener's selected color. The listener owns the selection: both the full bind
 * and the payload path ask getSelectedColor, so the adapter keeps no selection of its own. A click
 * reports the swatch's color, then refresh rebinds every row with a payload, which routes to
 * updateSelection and only swaps the check image instead of rebuilding the swatch.
 */
package photoeditor.adapter;

import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import java.util.List;

public class ColorListAdapter extends RecyclerView.Adapter<ColorListAdapter.ColorListViewHolder> {


    private ColorListAdapter.ColorListListener listener;

    private int[] colors;
    private AppCompatActivity activity;

    public ColorListAdapter(AppCompatActivity activity, int[] colors, ColorListAdapter.ColorListListener listener) {
        this.activity = activity;
        this.colors = colors;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }


    public void refresh() {
        // Any non-empty payload takes the partial branch below; the string's value is never read.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorListViewHolder holder, int position, @NonNull List<Object> payloads) {
        // With no payload the base class falls through to the two-argument onBindViewHolder, so
        // the row is fully rebuilt by bind.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public ColorListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new ColorListViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemColorDot, parent, false));
    }

    public interface ColorListListener {
        void onColorSelected(int color);
        int getSelectedColor();
    }

    class ColorListViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView swatch;

        /**
         * Cached by bind so updateSelection and onClick need no array lookup; the payload path
         * relies on an earlier full bind having set it.
         */
        private int color;

        public ColorListViewHolder(View view) {
            super(view);
            swatch = view.findViewById(ResourceIds.colorView);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            Drawable drawable = ContextCompat.getDrawable(activity, DrawableIds.colorCircle);
            color = colors[position];
            // LightingColorFilter multiplies each channel by the color and adds nothing, so a
            // white circle comes out in exactly that color.
            drawable.setColorFilter(new LightingColorFilter(color, 0));
            swatch.setBackground(drawable);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // Exact int comparison, alpha included.
            if (color == listener.getSelectedColor()) {
                swatch.setImageResource(DrawableIds.selectedCheck);
            } else {
                swatch.setImageDrawable(null);
            }
        }
        @Override
        public void onClick(View v) {
            listener.onColorSelected(color);
            // Called after the listener so the rebind reads the new selection, and it covers every
            // row so the old check is cleared too.
            refresh();
        }
    }
}
