/*
 * Runs an adjustment tab made of three parts: a horizontal list of adjust items taken from the
 * host fragment's filters, a seek bar that lives in the host's view, and a curve editor inflated
 * lazily from a ViewStub. Tapping item 0 opens the curve editor. Tapping any other item makes it
 * selectedIndex and loads its progress into the seek bar; from then on onProgressChanged writes
 * the bar value into that filter through AdjustValues and asks the host to re-render. The curve
 * editor writes its control points into the CurveAdjustItem at items index 0. The host's filter
 * list must start with that CurveAdjustItem, and the host's content view must already hold the
 * seek layout and the stub when the panel is built.
 */
package app.photoeditor.editor.curve;

import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BasePanel2;
import com.prisario.photoeditor.utils.RatioUtils;
import com.prisario.photoeditor.view.editor.curve.ColorAdjustButton;
import com.prisario.photoeditor.view.editor.curve.ColorAdjustType;
import com.prisario.photoeditor.view.editor.curve.CurveView;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBar;
import com.prisario.photoeditor.view.seekbar.SeekBarListener;
import com.lb.library.ScreenUtils;

import app.editor.frame.TabbedFilterFragment;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.ColorIds;
import app.filter.adjust.CurveAdjustItem;
import app.filter.adjust.HueAdjustItem;
import app.filter.adjust.ColorTemperatureAdjustItem;
import app.filter.adjust.util.AdjustValues;
import app.photo.editor.model.filter.base.Filter;

import java.util.List;

public class CurvePanel extends BasePanel2 implements ViewStub.OnInflateListener, View.OnClickListener, SeekBarListener {
    private TabbedFilterFragment host;
    private RecyclerView curveList;
    private AdjustItemAdapter adapter;
    private List<Filter> items;
    /**
     * -1 means nothing chosen yet: onProgressChanged ignores the bar and setSeekBarVisible keeps
     * it hidden until an item above 0 is tapped.
     */
    private int selectedIndex = -1;
    private ViewStub panelStub;
    /**
     * Null until the stub is first inflated; after that the panel is shown and hidden instead,
     * since a ViewStub can be inflated only once.
     */
    private ViewGroup inflatedPanel;
    private CurveView curveView;
    private ColorAdjustButton rgbButton;
    private ColorAdjustButton redButton;
    private ColorAdjustButton greenButton;
    private ColorAdjustButton blueButton;
    private ImageView resetButton;
    private View toggleView;
    /**
     * The curve filter at items index 0, which the curve editor's listener writes its points into.
     */
    private CurveAdjustItem selectedCurve;
    private LinearLayout seekBarLayout;
    private TextView valueText;
    private SeekBar seekBar;

    public CurvePanel(AppCompatActivity activity, TabbedFilterFragment host) {
        super(activity);
        this.host = host;
        this.items = host.getFilters();
        this.selectedCurve = (CurveAdjustItem) items.get(0);
        initViews();
    }

    private void initViews() {
        contentView = activity.getLayoutInflater().inflate(LayoutIds.adjustPanel, null);
        curveList = contentView.findViewById(ResourceIds.adjustRecycler);
        curveList.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        curveList.setLayoutManager(layoutManager);
        adapter = new AdjustItemAdapter();
        curveList.setAdapter(adapter);

        // Children of the seek layout: 0 resets to the default progress, 1 is the SeekBar, 2
        // is the value text.
        seekBarLayout = host.getContentView().findViewById(ResourceIds.adjustBar);
        View child = seekBarLayout.getChildAt(0);
        child.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Needs a selection; while selectedIndex is -1 the bar layout stays invisible, so
                // this reset control cannot be tapped.
                Filter item = items.get(selectedIndex);
                seekBar.setProgress(AdjustValues.getDefaultProgress(item));
            }
        });
        valueText = (TextView) seekBarLayout.getChildAt(2);
        seekBar = (SeekBar) seekBarLayout.getChildAt(1);
        seekBar.setOnSeekBarChangeListener(this);

        toggleView = host.getContentView().findViewById(ResourceIds.adjustMainLayout);
        panelStub = host.getContentView().findViewById(ResourceIds.curveStub);
        panelStub.setOnInflateListener(this);
    }

    private void setCurvePanelVisible(boolean show) {
        if (show) {
            // The curve editor takes the place of the main adjust layout, so one is hidden
            // whenever the other is shown.
            this.toggleView.setVisibility(View.GONE);
            if (this.inflatedPanel == null) {
                // inflate calls onInflate, which sets inflatedPanel and wires the curve controls,
                // so this branch runs only once.
                this.panelStub.inflate();
            } else {
                this.inflatedPanel.setVisibility(View.VISIBLE);
            }

        } else {
            this.toggleView.setVisibility(View.VISIBLE);
            if (this.inflatedPanel != null) {
                this.inflatedPanel.setVisibility(View.GONE);
            }

        }
        // The seek bar is hidden while the curve editor is open; on close it returns only if an
        // item above 0 is selected.
        setSeekBarVisible(!show);
    }

    public void setSeekBarVisible(boolean show) {
        // Index 0 is the curve entry, which has no bar value, so only indices above 0 can show the
        // bar.
        seekBarLayout.setVisibility(show && selectedIndex > 0 ? View.VISIBLE : View.INVISIBLE);
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public boolean onBackPressed() {
        // Back closes the curve editor when it is on screen and consumes the event; otherwise the
        // caller handles it.
        if (inflatedPanel != null && inflatedPanel.isShown()) {
            setCurvePanelVisible(false);
            return true;
        }
        return false;
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.curveRgb) {
            // The four channel buttons act as a radio group: a tap on the already checked one does
            // nothing, otherwise it becomes the only checked button and the curve view switches to
            // that channel.
            if (rgbButton.isChecked()) return;
            rgbButton.setChecked(true);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setColorAdjustType(ColorAdjustType.RGB);
        } else if (id == ResourceIds.curveRed) {
            if (redButton.isChecked()) return;
            rgbButton.setChecked(false);
            redButton.setChecked(true);
            greenButton.setChecked(false);
            blueButton.setChecked(false);
            curveView.setColorAdjustType(ColorAdjustType.R);
        } else if (id == ResourceIds.curveGreen) {
            if (greenButton.isChecked()) return;
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(true);
            blueButton.setChecked(false);
            curveView.setColorAdjustType(ColorAdjustType.G);
        } else if (id == ResourceIds.curveBlue) {
            if (blueButton.isChecked()) return;
            rgbButton.setChecked(false);
            redButton.setChecked(false);
            greenButton.setChecked(false);
            blueButton.setChecked(true);
            curveView.setColorAdjustType(ColorAdjustType.B);
        } else if (id == ResourceIds.curveReset) {
            // After a reset, the button is disabled and dimmed to 0.4 alpha when the current
            // channel is back at its default curve.
            curveView.resetCurve();
            resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
            resetButton.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4F : 1.0F);
        }
    }

    /**
     * Row holder for one adjust entry: bind sets the icon and label, while updateState only
     * restyles the selection and value, so partial updates can call it alone.
     */
    class AdjustItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView icon;
        private TextView label;
        private TextView valueLabel;

        public AdjustItemHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(ResourceIds.itemIcon);
            label = itemView.findViewById(ResourceIds.itemTitle);
            valueLabel = itemView.findViewById(ResourceIds.itemValue);
            itemView.setOnClickListener(this);
        }

        private void bind(int position) {
            // icons and labels are parallel lists read at the same position as items.
            icon.setImageResource(adapter.icons.get(position));
            label.setText(adapter.labels.get(position));
            updateState(position);
        }

        private void updateState(int position) {
            if (selectedIndex == position) {
                icon.setColorFilter(adapter.selectedColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(adapter.selectedColor);
                valueLabel.setTextColor(adapter.selectedColor);
            } else {
                icon.setColorFilter(adapter.normalColor, PorterDuff.Mode.SRC_IN);
                label.setTextColor(adapter.normalColor);
                valueLabel.setTextColor(adapter.normalColor);
            }
            Filter item = items.get(position);
            // The label is hidden only for unselected items at their default.
            boolean atDefault = AdjustValues.isDefault(item);
            boolean hideValueLabel = selectedIndex != position && atDefault;
            valueLabel.setVisibility(hideValueLabel ? View.INVISIBLE : View.VISIBLE);
            if (!hideValueLabel) {
                // isDoubleOri decides whether formatProgress renders the value in its signed form.
                int value = AdjustValues.getProgress(item);
                boolean showMinus = AdjustValues.isDoubleOri(item);
                valueLabel.setText(AdjustValues.formatProgress(value, showMinus));
            }
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Position 0 opens the curve editor without touching selectedIndex, so the previously
            // selected row stays highlighted.
            if (adapterPosition == 0) {
                setCurvePanelVisible(true);
            } else {
                selectedIndex = adapterPosition;
                // Restyles every row through the "check" payload, so only the new selection is
                // highlighted.
                adapter.refreshSelection();

                Filter item = items.get(selectedIndex);
                int progress = AdjustValues.getProgress(item);
                boolean showMinus = AdjustValues.isDoubleOri(item);
                // Updates this row's label directly; the shared bar below is set to the same
                // value.
                valueLabel.setText(AdjustValues.formatProgress(progress, showMinus));
                // The bar's double-origin mode is set before its progress, so the bar is
                // configured for this item before it receives the value.
                seekBar.setDoubleOri(showMinus);
                seekBar.setProgress(progress);
                // Hue and colour temperature get a gradient track with type 1; every other item
                // uses the plain type 0.
                if (item instanceof HueAdjustItem) {
                    seekBar.setGradientColor(seekBar.getHueColors());
                    seekBar.setType(1);
                } else if (item instanceof ColorTemperatureAdjustItem) {
                    seekBar.setGradientColor(seekBar.getColorTemperatureColors());
                    seekBar.setType(1);
                } else {
                    seekBar.setType(0);
                }
                setSeekBarVisible(true);
            }
        }
    }

    @Override
    public void onInflate(ViewStub stub, View inflated) {
        // Runs once, on the first inflate from setCurvePanelVisible, and records the panel before
        // the curve controls are wired.
        inflatedPanel = (ViewGroup) inflated;
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) inflatedPanel.getLayoutParams();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Height is three quarters of the screen width, e.g. a 1080 px wide screen gives 810 px;
        // the cast above requires the stub's parent to be a FrameLayout.
        layoutParams.height = (int) (ScreenUtils.getScreenWidth(this.activity) / 4.0F * 3.0F);
        inflatedPanel.setLayoutParams(layoutParams);
        // Consuming touches keeps gestures on the curve area from reaching views beneath it.
        inflated.findViewById(ResourceIds.curveTouchLayout).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rgbButton = inflated.findViewById(ResourceIds.curveRgb);
        redButton = inflated.findViewById(ResourceIds.curveRed);
        greenButton = inflated.findViewById(ResourceIds.curveGreen);
        blueButton = inflated.findViewById(ResourceIds.curveBlue);
        rgbButton.setOnClickListener(this);
        redButton.setOnClickListener(this);
        greenButton.setOnClickListener(this);
        blueButton.setOnClickListener(this);
        resetButton = inflated.findViewById(ResourceIds.curveReset);
        resetButton.setOnClickListener(this);
        curveView = inflated.findViewById(ResourceIds.curveView);
        curveView.setOnCurveChangeListener(new CurveView.OnCurveChangeListener() {
            @Override
            public void onCurveChanged(float[] redPoints, float[] greenPoints, float[] bluePoints, float[] rgbPoints) {
                float[] settingRed = selectedCurve.getRedPoints();
                float[] settingGreen = selectedCurve.getGreenPoints();
                float[] settingBlue = selectedCurve.getBluePoints();
                float[] settingRgb = selectedCurve.getRgbPoints();
                // Only every other incoming value, starting at 0, is copied, so settingRed[i]
                // takes redPoints[2i], e.g. index 1 takes entry 2. Each incoming array needs at
                // least twice as many values as the stored red array, and all four stored arrays
                // are read at the red array's length.
                for (int i = 0; i < settingRed.length; i++) {
                    settingRed[i] = redPoints[i * 2];
                    settingGreen[i] = greenPoints[i * 2];
                    settingBlue[i] = bluePoints[i * 2];
                    settingRgb[i] = rgbPoints[i * 2];
                }
                // The stored arrays were changed in place, so updatePoints must run before the
                // host re-renders.
                selectedCurve.updatePoints();
                host.requestRender();
                resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
                resetButton.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4F : 1.0F);
            }
        });
        // Sets the reset button's initial state as soon as the editor is built.
        resetButton.setEnabled(!curveView.getCurrentAdjustIsDefault());
        resetButton.setAlpha(curveView.getCurrentAdjustIsDefault() ? 0.4F : 1.0F);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Nothing is written until an item above 0 has been chosen, since index -1 has no filter.
        if (selectedIndex < 0) return;
        // Holds this panel's monitor while the filter value, row, label and render request are
        // updated together.
        synchronized (this) {
            Filter item = items.get(selectedIndex);
            AdjustValues.setProgress(item, progress);
            // No payload is given, so the row is fully rebound and its value label shows the new
            // number.
            adapter.notifyItemChanged(selectedIndex);
            boolean showMinus = AdjustValues.isDoubleOri(item);
            valueText.setText(AdjustValues.formatProgress(progress, showMinus));
            host.requestRender();
        }
    }

    class AdjustItemAdapter extends RecyclerView.Adapter<AdjustItemHolder> {
        /**
         * Colours for highlighted and plain rows, read once from resources when the adapter is
         * built.
         */
        private int normalColor, selectedColor;
        private List<Integer> icons;
        private List<Integer> labels;

        public AdjustItemAdapter() {
            // The item count follows icons, so labels and the host's items need at least as many
            // entries.
            icons = RatioUtils.getSubToolIds(true);
            labels = RatioUtils.getToolIds(true);
            selectedColor = ContextCompat.getColor(activity, ColorIds.colorSelected);
            normalColor = ContextCompat.getColor(activity, ColorIds.colorUnselected);
        }
        @Override
        public AdjustItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new AdjustItemHolder(LayoutInflater.from(activity).inflate(LayoutIds.adjustItem, parent, false));
        }
        @Override
        public void onBindViewHolder(AdjustItemHolder holder, int position, List<Object> payloads) {
            // An empty payload list means a full rebind through bind; updates carrying a payload
            // such as "check" only restyle the row.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            holder.updateState(position);
        }

        private void refreshSelection() {
            // The "check" payload sends every row to updateState instead of a full bind.
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public void onBindViewHolder(AdjustItemHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            return icons.size();
        }
    }
}
