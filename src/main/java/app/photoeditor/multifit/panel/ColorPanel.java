/*
 * Builds a border panel with a seek bar for border width and a horizontal strip of colour swatches
 * read from a resource array. Both controls write straight to the host listener and then ask the
 * activity to refresh the border, so changes apply live with no confirm step. ColorHolder and
 * ColorAdapter share the panel's colors array and selectedIndex. A tap stores the new index, then
 * asks the adapter to rebind check marks with a payload, which skips redrawing the swatch colours.
 * The caller attaches the view with addTo and raises it with bringToFront.
 */
package app.photoeditor.multifit.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;

import com.prisario.photoeditor.activity.MultiFitActivity;
import com.prisario.photoeditor.view.multifit.MultiFitListener;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import java.util.List;

public class ColorPanel {

    private MultiFitActivity activity;
    private MultiFitListener host;
    private View view;
    private SeekBar seekBar;
    private TextView valueText;
    private RecyclerView recycler;
    private ColorAdapter adapter;
    /**
     * Swatch colours; their count sets getItemCount, and each holder's position indexes into this
     * array.
     */
    private int[] colors;
    /**
     * Starts at 1, so the second swatch shows the check mark before any tap; the host's actual
     * border colour is not consulted.
     */
    private int selectedIndex = 1;

    public ColorPanel(MultiFitActivity activity, MultiFitListener host) {
        this.activity = activity;
        this.host = host;
        this.view = activity.getLayoutInflater().inflate(LayoutIds.panel_border, null);
        this.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Consume touches so they don't reach the views below.
                return true;
            }
        });
        this.seekBar = (SeekBar) this.view.findViewById(ResourceIds.seek_bar);
        this.valueText = (TextView) this.view.findViewById(ResourceIds.seek_value);
        this.seekBar.setOnSeekBarChangeListener(new SeekBarListener() {
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean fromUser) {
                // The progress value i is shown as text and used unchanged as the border width.
                ColorPanel.this.valueText.setText(String.valueOf(i));
                host.setBorderWidth(i);
                ColorPanel.this.activity.refreshBorder();
            }
        });
        this.colors = activity.getResources().getIntArray(ArrayIds.border_colors);
        int spacing = DimenUtils.dp2px(activity, 16.0f);
        this.recycler = (RecyclerView) this.view.findViewById(ResourceIds.color_list);
        this.recycler.setHasFixedSize(true);
        this.recycler.addItemDecoration(new SpaceItemDecoration(0, true, false, spacing, spacing));
        this.recycler.setLayoutManager(new LinearLayoutManager(activity, 0, false));
        this.adapter = new ColorAdapter();
        this.recycler.setAdapter(this.adapter);
    }

    public void addTo(FrameLayout parent) {
        parent.addView(this.view);
    }

    public void bringToFront(FrameLayout parent) {
        parent.bringChildToFront(this.view);
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView checkView;

        public ColorHolder(View view) {
            super(view);
            checkView = (ImageView) view.findViewById(ResourceIds.check);
            view.setOnClickListener(this);
        }

        /**
         * Full bind: paints the swatch from colors[i], then shows or hides the check for position
         * i.
         */
        public void bindColor(int i) {
            this.itemView.setBackgroundColor(ColorPanel.this.colors[i]);
            updateSelection(i);
        }

        public void updateSelection(int i) {
            boolean selected = ColorPanel.this.selectedIndex == i;
            // GONE rather than INVISIBLE, so a hidden check takes no layout space.
            this.checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The holder's current adapter position picks the colour, so a recycled holder applies
            // the swatch it is showing now.
            int adapterPosition = getAdapterPosition();
            host.setBorderColor(ColorPanel.this.colors[adapterPosition]);
            ColorPanel.this.activity.refreshBorder();
            // The index is updated before refreshSelection so the payload rebind sees the new
            // selection; in the other order the old check would stay visible.
            ColorPanel.this.selectedIndex = adapterPosition;
            ColorPanel.this.adapter.refreshSelection();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        public ColorAdapter() {
        }

        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(ColorPanel.this.activity).inflate(LayoutIds.item_border_color, parent, false));
        }

        @Override
        public void onBindViewHolder(ColorHolder colorHolder, int i) {
            colorHolder.bindColor(i);
        }

        @Override
        public void onBindViewHolder(ColorHolder colorHolder, int i, List<Object> list) {
            // An empty payload list means a full rebind, which the base class routes to the
            // two-argument onBindViewHolder. Any payload, such as "check", only toggles the check
            // mark.
            if (list.isEmpty()) {
                super.onBindViewHolder(colorHolder, i, list);
            } else {
                colorHolder.updateSelection(i);
            }
        }

        @Override
        public int getItemCount() {
            return ColorPanel.this.colors.length;
        }

        // Rebinds only the check marks via the "check" payload.
        private void refreshSelection() {
            // Covers every item because the previously checked position is not tracked; this way
            // both the old and the new swatch get updated.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
