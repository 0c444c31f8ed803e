/*
 * Shows a row of pen icons taken from RatioUtils.getIconIdsC, pairing icon i with pen
 * items.get(i), and frames the pen that equals the listener's selection with a stroke foreground.
 * The icon array sets the row count, so items must hold at least that many pens or get throws
 * during bind. A click hands the row's pen to the listener, then refresh rebinds every row with a
 * payload, which only re-evaluates the frame.
 */
package photoeditor.adapter;

import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.draw.pen.DrawPen;
import com.prisario.photoeditor.view.square.SquareFrameLayout;
import com.lb.library.DimenUtils;

import java.util.List;

public class GradientItemAdapter extends RecyclerView.Adapter<GradientItemAdapter.GradientViewHolder> {
    private GradientListener listener;
    private List<DrawPen> items;
    /**
     * Holds drawable resource ids passed to setImageResource; its length is the item count.
     */
    private final int[] colors;
    private AppCompatActivity activity;
    private GradientDrawable strokeDrawable;

    public GradientItemAdapter(AppCompatActivity activity, List<DrawPen> items, GradientListener listener) {
        this.activity = activity;
        this.items = items;
        this.listener = listener;
        colors = RatioUtils.getIconIdsC();
        // Built once and shared as the foreground of whichever row is selected: a 2dp line in the
        // highlight color with 4dp corners.
        strokeDrawable = new GradientDrawable();
        strokeDrawable.setStroke(DimenUtils.dp2px(activity, 2.0F), ContextCompat.getColor(activity, ColorIds.highlight));
        strokeDrawable.setCornerRadius(DimenUtils.dp2px(activity, 4.0F));
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    public void refresh() {
        // The payload sends every row through updateSelection instead of reloading its icon.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }


    @Override
    public void onBindViewHolder(@NonNull GradientViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull GradientViewHolder holder, int position, @NonNull List<Object> payloads) {
        if (payloads.isEmpty()) {
            // No payload means a full bind through the two-argument onBindViewHolder.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateSelection(position);
        }
    }

    @NonNull
    @Override
    public GradientViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int type) {
        return new GradientViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.itemPen, parent, false));
    }

    public interface GradientListener {
        DrawPen getSelected();

        void onSelect(DrawPen pen);
    }

    class GradientViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private SquareFrameLayout frame;
        private ImageView image;
        private DrawPen item;

        public GradientViewHolder(View view) {
            super(view);
            frame = view.findViewById(ResourceIds.itemContainer);
            image = view.findViewById(ResourceIds.itemImage);
            view.setOnClickListener(this);
        }

        public void bind(int position) {
            // Icon and pen are fetched by the same index from two separate lists, so their orders
            // must correspond.
            image.setImageResource(colors[position]);
            item = items.get(position);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            // The position is unused; the pen cached by bind decides whether the frame is shown.
            frame.setForeground(item.equals(listener.getSelected()) ? strokeDrawable : null);
        }

        @Override
        public void onClick(View view) {
            listener.onSelect(item);
            // Called after the listener so the rebind reads the new selection and clears the old
            // frame.
            refresh();
        }
    }
}
