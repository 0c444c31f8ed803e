/*
 * Lists aspect-ratio choices as rows of icon and name, and tints the row that the listener reports
 * as selected. The selection state lives outside the adapter. A click passes the row's RatioEntity
 * to RatioListener.onSelect, then refresh rebinds every row with a "check" payload so each row
 * asks isSelected again. Payload rebinds only recolour, while full binds also set the icon and the
 * name.
 */
package photoeditor.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ColorIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import com.prisario.photoeditor.entity.RatioEntity;

import java.util.List;

public class RatioAdapter extends RecyclerView.Adapter<RatioAdapter.RatioViewHolder> {
    public interface RatioListener {
        void onSelect(RatioEntity entity);

        boolean isSelected(RatioEntity entity);
    }

    private int selectedColor;
    private int normalColor;
    private AppCompatActivity activity;
    private List<RatioEntity> ratios;
    private RatioListener listener;

    public RatioAdapter(AppCompatActivity activity, List<RatioEntity> ratios, RatioListener listener) {
        this.activity = activity;
        this.ratios = ratios;
        this.listener = listener;
        this.selectedColor = ContextCompat.getColor(activity, ColorIds.highlight);
        // Fixed color int for unselected rows, used both as the icon color filter and as the text
        // color.
        this.normalColor = -7434610;
    }

    @Override
    public int getItemCount() {
        return ratios.size();
    }

    public void refresh() {
        // The non-empty payload sends every row through the recolour-only branch below instead of
        // reloading icon and text.
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(RatioViewHolder ratioViewHolder, int i) {
        ratioViewHolder.bind(i);
    }

    @Override
    public void onBindViewHolder(RatioViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            // With no payload the base class falls through to the two-argument onBindViewHolder,
            // which is a full bind.
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateColor(position);
        }
    }

    @Override
    public RatioViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new RatioViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.item_ratio, viewGroup, false));
    }



    class RatioViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;
        private TextView nameView;
        /**
         * Set by bind and read by updateColor and onClick, so it matches the last position bound
         * to this holder.
         */
        private RatioEntity ratio;

        public RatioViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(ResourceIds.ratio_icon);
            nameView = itemView.findViewById(ResourceIds.ratio_name);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            ratio = ratios.get(position);

            imageView.setImageResource(ratio.getDrawableId());
            nameView.setText(ratio.getRatioName());
            updateColor(position);
        }

        /**
         * The position argument is unused; the colour comes from the ratio field, so a full bind
         * must already have run on this holder.
         */
        public void updateColor(int position) {
            if (listener.isSelected(ratio)) {
                imageView.setColorFilter(selectedColor);
                nameView.setTextColor(selectedColor);
            } else {
                imageView.setColorFilter(normalColor);
                nameView.setTextColor(normalColor);
            }
        }

        @Override
        public void onClick(View v) {
            // The listener records the new choice before refresh, so the rebind sees it; selecting
            // row 2 highlights row 2 and returns the previously chosen row to the normal colour.
            listener.onSelect(ratio);
            RatioAdapter.this.refresh();
        }

    }

}
