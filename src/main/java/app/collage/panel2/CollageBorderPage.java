/*
 * Border settings page for a CollageView: the seek bar sets the border ratio, and the swatch list
 * sets the border color, with the activity's color picker behind the custom swatch. The swatch
 * highlight and the custom flag are read back from collageView, so the view holds the current
 * state, not this page. A border color of 0 disables the width bar on each path that sets a color.
 */
package app.collage.panel2;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.CollageActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.collage.CollageView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;
import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ColorSwatchAdapter;

public class CollageBorderPage extends BasePanel2 implements SeekBarListener {
    private CollageActivity activity;
    private CollageView collageView;
    private RecyclerView colorList;
    private SeekBar seekBar;

    private ColorSwatchAdapter adapter;

    public CollageBorderPage(CollageActivity activity, CollageView collageView) {
        super(activity);
        this.activity = activity;
        this.collageView = collageView;
        initViews();
        refresh();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.collage_border_page, null);
        seekBar = (SeekBar) contentView.findViewById(ResourceIds.border_seekbar);
        // Progress is set before the listener is attached, so this starting value is not written
        // back to collageView through onProgressChanged.
        seekBar.setProgress(collageView.getBorderRatio());
        // The width bar is disabled whenever the border color is 0. The same rule is repeated in
        // onColorSelected and setPickedBorderColor.
        seekBar.setEnabled(collageView.getBorderColor() != 0);
        seekBar.setOnSeekBarChangeListener(this);
        colorList = (RecyclerView) contentView.findViewById(ResourceIds.color_recycler);
        int[] colors = activity.getResources().getIntArray(ArrayIds.border_colors);
        int dp16 = DimenUtils.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, dp16, dp16));
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        // The swatch adapter asks collageView for the selected color and the custom flag each
        // time, so it needs no state of its own here.
        adapter = new ColorSwatchAdapter(activity, colors, new ColorSwatchAdapter.SwatchListener() {
            @Override
            public int getSelectedColor() {
                return collageView.getBorderColor();
            }

            @Override
            public void onColorSelected(int color) {
                // A swatch pick closes the color picker, then applies the color with false, the
                // opposite flag from setPickedBorderColor.
                activity.onColorPickerClosed();
                collageView.setBorderColor(color, false);
                seekBar.setEnabled(color != 0);
            }

            @Override
            public boolean isCustomSelected() {
                return collageView.isCustomBorderColor();
            }

            @Override
            public void onCustomClick() {
                // Only opens the picker; the picked color is not applied here.
                activity.showColorPicker();
            }
        });
        colorList.setAdapter(adapter);
    }

    /**
     * Only the progress value matters, so touch start and stop need no handling.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Every progress change, whether from the user or from code once the listener is set, goes
        // straight to setBorderRatio; the fromUser flag is ignored.
        collageView.setBorderRatio(i);
    }

    /**
     * The color is passed to setBorderColor with true, where swatch picks pass false. It toggles
     * the seek bar the same way a swatch pick does.
     */
    public void setPickedBorderColor(int color) {
        seekBar.setEnabled(color != 0);
        collageView.setBorderColor(color, true);
        // Redraws the swatches so the highlight and custom state follow the new color.
        adapter.refresh();
    }


}
