/*
 * Shows the adjust color categories from an AdjustManager as a list of items, each with an icon, a
 * name and a color swatch, and marks the selected one with a foreground drawable. Selection state
 * lives in the ColorSelectListener: the adapter only asks it for the selected index and reports
 * clicks to it. A full bind fills the icon, the text and the color. The "check" payload sent by
 * refreshSelection goes through the payload overload and redraws just the foreground. Position 0
 * is treated as the "no color" entry.
 */
package photoeditor.adapter;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import photoeditor.R;
import app.photo.editor.model.filter.group.ColorItem;
import photoeditor.model.adjust.manager.AdjustManager;

import java.util.List;

public class ColorAdapter2 extends RecyclerView.Adapter<ColorAdapter2.ColorViewHolder> {
    /**
     * Taken from dataSource.getCategories() once, in the constructor; the adapter keeps that list
     * reference, so its size drives getItemCount.
     */
    private final List<ColorItem> colors; // color config entity
    /**
     * One drawable instance, loaded once, is set as the foreground of whichever item matches the
     * selected index.
     */
    private final Drawable selectedForeground; // selected foreground for current item
    private AppCompatActivity activity;
    private ColorSelectListener listener; // color select listener

    public ColorAdapter2(AppCompatActivity activity, AdjustManager dataSource, ColorSelectListener selectListener) {
        this.activity = activity;
        this.colors = dataSource.getCategories(); // get color configs
        this.listener = selectListener;
        this.selectedForeground = ContextCompat.getDrawable(activity, R.drawable.color_select);
    }

    @Override
    public int getItemCount() {
        return colors.size();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull ColorViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full rebind, which the base class routes to the
        // two-argument onBindViewHolder; any payload, such as "check", only updates the
        // foreground.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateForeground(position);
        }
    }

    @NonNull
    @Override
    public ColorViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ColorViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_adjust_color, parent, false));
    }

    class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon; // color icon
        private TextView label; // color name
        private ColorItem color; // color config

        public ColorViewHolder(@NonNull View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            icon = itemView.findViewById(R.id.adjust_color_icon);
            label = itemView.findViewById(R.id.adjust_color_text);
        }

        public void bind(int position) {
            color = colors.get(position);
            icon.setImageResource(color.getIconRes()); // set icon
            label.setText(color.getName()); // set name
            label.setBackgroundColor(color.getColor()); // set color
            updateForeground(position);
        }

        /**
         * The layout root must be a FrameLayout for this cast to work. For example, with selected
         * index 3, item 3 gets selectedForeground and every other bound item gets null.
         */
        public void updateForeground(int position) {
            ((FrameLayout) itemView).setForeground(listener.getSelectedIndex() == position ? selectedForeground : null);
        }

        @Override
        public void onClick(View view) {
            // Clicking item 0 while it is already selected does nothing; otherwise selectNone runs
            // and every item is redrawn so the old mark disappears. Other items pass their adapter
            // position to selectColor, and this class requests no refresh for them.
            if (getAdapterPosition() == 0) { // first item stands for no color
                if (listener.getSelectedIndex() == 0) { // current none
                    return;
                }
                listener.selectNone(); // select none
                refreshSelection();
            } else {
                listener.selectColor(getAdapterPosition()); // select color which is clicked
            }
        }
    }

    /**
     * Color select listener interface
     */
    public interface ColorSelectListener {

        /**
         * Get selected color index
         *
         * @return selected index
         */
        int getSelectedIndex();

        /**
         * Select none color
         */
        void selectNone();

        /**
         * Select color by given index
         *
         * @param index selected color index
         */
        void selectColor(int index);
    }
}
