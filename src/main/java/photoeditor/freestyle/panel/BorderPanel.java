/*
 * Builds the border panel: a slider for the border ratio and a horizontal row of color swatches
 * read from the border color array, both writing straight to the shared FreeStyleView. Preset
 * swatches call setBorderColor with false. The custom swatch opens the activity's color picker,
 * whose result comes back through onColorPicked, which calls setBorderColor with true. Every color
 * path enables the slider only for a non-zero color. All views and the adapter are created in
 * setupViews from the constructor, so the other methods rely on it having run.
 */
package photoeditor.freestyle.panel;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreestyleActivity;
import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.decoration.SpaceItemDecoration;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.DimenUtils;

import app.res.ArrayIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import photoeditor.adapter.ColorSwatchAdapter;

public class BorderPanel extends BasePanel2 implements SeekBarListener {
    private FreestyleActivity activity;
    private FreeStyleView freeStyleView;
    private SeekBar seekBar;
    private RecyclerView colorList;
    private ColorSwatchAdapter colorAdapter;

    public BorderPanel(FreestyleActivity activity, FreeStyleView freeStyleView) {
        super(activity);
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        setupViews();
    }

    private void setupViews() {
        // contentView is the inherited panel root; inflating with a null parent leaves the layout
        // to whoever attaches it.
        this.contentView = activity.getLayoutInflater().inflate(LayoutIds.freestyleBorderPanel, null);
        seekBar = (SeekBar) contentView.findViewById(ResourceIds.borderSeekBar);
        // Starts the slider at the view's stored ratio, so reopening the panel shows the current
        // border width.
        seekBar.setProgress(freeStyleView.getBorderRatio());
        // The width slider only applies while a border color is set.
        seekBar.setEnabled(freeStyleView.getBorderColor() != 0);
        // The listener is attached after setProgress, so the initial progress is not echoed back
        // to setBorderRatio.
        seekBar.setOnSeekBarChangeListener(this);
        colorList = (RecyclerView) contentView.findViewById(ResourceIds.colorList);
        int[] intArray = activity.getResources().getIntArray(ArrayIds.borderColors);
        // 16dp converted to pixels for the current density and passed twice to the spacing
        // decoration.
        int dimenUtils = DimenUtils.dp2px(activity, 16.0f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new SpaceItemDecoration(0, true, false, dimenUtils, dimenUtils));
        // Orientation 0 is horizontal, and the items are not reversed.
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(activity, 0, false);
        colorList.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorSwatchAdapter(activity, intArray, new ColorSwatchAdapter.SwatchListener() {
            @Override
            public int getSelectedColor() {
                return freeStyleView.getBorderColor();
            }

            @Override
            public void onColorSelected(int i) {
                activity.onColorPickerClosed();
                freeStyleView.setBorderColor(i, false);
                seekBar.setEnabled(i != 0);
            }

            @Override
            public boolean isCustomSelected() {
                // The custom swatch is highlighted according to isBorderEnabled rather than by
                // matching a color value.
                return freeStyleView.isBorderEnabled();
            }

            @Override
            public void onCustomClick() {
                activity.showColorPicker();
            }
        });
        colorList.setAdapter(colorAdapter);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    public void onColorPicked(int color) {
        seekBar.setEnabled(color != 0);
        freeStyleView.setBorderColor(color, true);
        // Refreshing makes the swatches re-query getSelectedColor and isCustomSelected, so the
        // highlight moves to the picked color.
        colorAdapter.refresh();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // The fromUser flag is ignored, so any progress change, by touch or in code, is written to
        // the view unchanged.
        freeStyleView.setBorderRatio(i);
    }
}
