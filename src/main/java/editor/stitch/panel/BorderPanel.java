/*
 * Shows a horizontal list of border colour swatches, led by a "no border" item, and a ratio seek
 * bar that sets the border width of the stitched image. The constructor reads the colour table,
 * finds which item matches the view's current border colour, and wires the seek bar. The
 * constructor, the view holders and the adapter all share `selectedIndex`. A tap stores the new
 * colour in `StitchView` and then asks the adapter for a partial "check" rebind, so only the check
 * marks are redrawn.
 */
package editor.stitch.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.res.ArrayIds;
import app.res.DrawableIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.photoselect.panel.SlidePanel;
import com.prisario.photoeditor.activity.StitchActivity;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.prisario.photoeditor.view.stitch.StitchView;
import com.lb.library.DimenUtils;

import java.util.List;

public class BorderPanel implements SlidePanel, View.OnClickListener, SeekBarListener {

    private StitchActivity activity;
    private StitchView stitchView;
    private View panelView;
    private RecyclerView list;
    private int[] colors;
    /**
     * Adapter position of the checked item: 0 means no border and n means `colors[n - 1]`. The
     * constructor writes it, tap handlers change it, and `updateCheck` reads it.
     */
    private int selectedIndex;
    private BorderAdapter adapter;
    private CenterLayoutManager layoutManager;
    private SeekBar ratioBar;

    public BorderPanel(StitchActivity activity, StitchView stitchView) {
        this.activity = activity;
        this.stitchView = stitchView;
        panelView = activity.getLayoutInflater().inflate(LayoutIds.borderPanel, null);
        panelView.findViewById(ResourceIds.borderClose).setOnClickListener(this);
        list = panelView.findViewById(ResourceIds.colorRecycler);

        // The swatch colours come from a resource int array, and positions 1 to `colors.length`
        // map onto it.
        colors = activity.getResources().getIntArray(ArrayIds.borderColors);

        int space = DimenUtils.dp2px(activity, 16);
        list.setHasFixedSize(true);
        list.addItemDecoration(new SpaceItemDecoration(RecyclerView.HORIZONTAL, true, false, space, space));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        list.setLayoutManager(layoutManager);
        adapter = new BorderAdapter();
        list.setAdapter(adapter);

        // Item 0 is "no border", so colour items are offset by one.
        for (int i = 0; i < colors.length; i++) {
            // If no colour matches, `selectedIndex` stays at its default of 0, so the "no border"
            // item is checked. If a colour appears twice, the later index wins. For example, a
            // border colour equal to `colors[2]` gives `selectedIndex` 3.
            if (stitchView.getBorderColor() == colors[i]) {
                selectedIndex = i + 1;
            }
        }
        adapter.refreshChecks();

        // The ratio bar is looked up in the activity's layout, not in `panelView`. That is why
        // `show` and `hide` switch its visibility when the panel appears or goes.
        ratioBar = activity.findViewById(ResourceIds.borderSeekBar);
        ratioBar.setOnSeekBarChangeListener(this);
        ratioBar.setProgress(stitchView.getBorderRatio());
        ratioBar.setEnabled(false);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekbar) {

    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public View getView() {
        return panelView;
    }

    @Override
    public int getHeight() {
        return DimenUtils.dp2px(activity, 152);
    }

    @Override
    public boolean isSwipeable() {
        return true;
    }

    @Override
    public boolean isAnimated() {
        return false;
    }

    @Override
    public void hide() {
        ratioBar.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        activity.closeCurrentTool();
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
        // Each step of the bar is pushed straight to the view, so the border width updates live
        // while dragging.
        stitchView.setBorderRatio(progress);
    }

    @Override
    public void show() {
        ratioBar.setVisibility(View.VISIBLE);
    }

    private class BorderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView check;

        public BorderViewHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(ResourceIds.itemCheck);
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            if (position == 0) {
                itemView.setBackgroundResource(DrawableIds.colorNone);
            } else {
                // Positions after 0 are shifted back by one to index the colour array.
                itemView.setBackgroundColor(colors[position - 1]);
            }
            updateCheck(position);
        }


        public void updateCheck(int position) {
            check.setVisibility(selectedIndex == position ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {

            int position = getAdapterPosition();
            if (position == 0) {
                // Choosing "no border" stores colour 0 and disables the ratio bar, because there
                // is no border whose width could be changed.
                stitchView.setBorderColor(0);
                ratioBar.setEnabled(false);
            } else {
                stitchView.setBorderColor(colors[position - 1]);
                ratioBar.setEnabled(true);
            }

            // The new selection is stored before the refresh, because `updateCheck` compares each
            // row against `selectedIndex`.
            selectedIndex = position;
            adapter.refreshChecks();
        }
    }

    private class BorderAdapter extends RecyclerView.Adapter<BorderViewHolder> {

        public BorderAdapter() {
        }

        private void refreshChecks() {
            // The "check" payload makes the three-argument `onBindViewHolder` take the partial
            // path, which only toggles check marks and does not repaint backgrounds.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One extra item for the leading "no border" entry.
            return colors.length + 1;
        }

        @Override
        public void onBindViewHolder(BorderViewHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(BorderViewHolder holder, int position, List<Object> payloads) {
            // With no payload the call goes through `super`, which runs the two-argument
            // `onBindViewHolder` and does a full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateCheck(position);
            }

        }

        @Override
        public BorderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BorderViewHolder(LayoutInflater.from(activity).inflate(LayoutIds.colorItem, parent, false));
        }
    }
}
