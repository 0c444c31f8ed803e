/*
 * Shows a list of filters as templates, each with an icon, a name and a selection mark, and draws
 * index 0 as a "none" entry. The TemplateListener holds the selected filter, and each item's mark
 * compares its filter against it with equals. A tap on another item reports that item and pushes a
 * "check" payload that redraws every mark.
 */
package photoeditor.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import photoeditor.R;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.TemplateViewHolder> {
    private List<Filter> items; // filter list
    private AppCompatActivity activity;
    private TemplateListener listener; // filter listener

    public TemplateAdapter(AppCompatActivity activity, List<Filter> items, TemplateListener listener) {
        this.activity = activity;
        // The list is held as given, and index 0 must exist, since both the "none" entry and its
        // selection test read items.get(0).
        this.items = items;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void refreshSelection() {
        notifyItemRangeChanged(0, getItemCount(), "check");
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    public void onBindViewHolder(@NonNull TemplateViewHolder holder, int position, @NonNull List<Object> payloads) {
        // Any payload only redraws the mark; an empty list runs bind, which also resets the icon
        // and the label.
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads);
        } else {
            holder.updateCheck(position);
        }
    }

    @NonNull
    @Override
    public TemplateViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateViewHolder(LayoutInflater.from(activity).inflate(R.layout.layout_template_item, parent, false));
    }

    class TemplateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;// filter icon
        private TextView label; // filter name
        private ImageView check; // selected mark

        public TemplateViewHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.template_icon);
            label = itemView.findViewById(R.id.template_text);
            check = itemView.findViewById(R.id.template_check);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            // Position 0 ignores its item's icon and name and shows the fixed none icon and label;
            // its filter is still used for the selection test.
            if (position == 0) {
                icon.setImageResource(R.drawable.ic_filter_none);
                label.setText(R.string.l_none);
            } else {
                Filter data = items.get(position);
                icon.setImageResource(data.getIconRes());
                label.setText(data.getName());
            }
            updateCheck(position);
        }

        /**
         * Update selected mark
         *
         * @param position update position
         */
        public void updateCheck(int position) {
            // getSelectedItem must return a non-null filter, since equals is called on it. When
            // selected, the first item's mark is the color_select drawable on a transparent
            // background and the others get a check icon on the c_e01717 color; unselected items
            // hide the mark.
            if (listener.getSelectedItem().equals(items.get(position))) { // selected
                check.setVisibility(View.VISIBLE);
                if (position == 0) {
                    check.setBackgroundColor(Color.TRANSPARENT); // transparent background for the first item
                    check.setImageResource(R.drawable.color_select);
                } else {
                    check.setBackgroundColor(ContextCompat.getColor(activity, R.color.c_e01717));
                    check.setImageResource(R.drawable.ic_item_check);
                }
            } else {
                check.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // Tapping the item that is already selected does nothing, so the listener hears only
            // changes.
            if (listener.getSelectedItem().equals(items.get(position))) { // already selected
                return;
            }
            listener.onItemSelected(position, items.get(position)); // notify selected item
            // Redraws all marks so the old one hides and the new one shows. The listener must
            // update its selected item before this call, since updateCheck reads it again.
            refreshSelection(); // refresh selection
        }
    }

    /**
     * Filter listener interface
     */
    public interface TemplateListener {

        /**
         * Get selected filter item
         *
         * @return selected filter item
         */
        Filter getSelectedItem();

        /**
         * Select filter item which in the given position
         *
         * @param position position of filter item
         * @param item     filter item
         */
        void onItemSelected(int position, Filter item);
    }
}
