/*
 * Popup with two pen options, each an icon plus a label, that shows one of them as selected.
 * updateSelection marks the option whose label matches the first pen's name, or else the second.
 * Tapping the option that is already selected only dismisses the popup. Tapping the other option
 * calls the listener's onApply and then dismisses.
 */
package app.pen;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.base.BasePopup;
import com.prisario.photoeditor.view.PenParamsIconView;
import com.lb.library.DimenUtils;

import app.res.ColorIds;
import app.res.ExtraResourceIds;
import app.res.LayoutIds;
import app.res.ResourceIds;
import app.res.StringIds;

public class PenParamsPopup extends BasePopup implements View.OnClickListener {
    private PenParamsListener listener;
    private PenParamsIconView firstPenIcon;
    private PenParamsIconView secondPenIcon;
    private TextView firstLabel;
    private TextView secondLabel;

    /**
     * contentView is read right after super(activity), so the base constructor must already have
     * set it up from getLayoutId.
     */
    public PenParamsPopup(AppCompatActivity activity, PenParamsListener listener) {
        super(activity);
        this.listener = listener;
        setAnimationStyle(ExtraResourceIds.popup_animation);
        setupBackground();
        firstPenIcon = (PenParamsIconView) contentView.findViewById(ResourceIds.pen_icon_first);
        secondPenIcon = (PenParamsIconView) contentView.findViewById(ResourceIds.pen_icon_second);
        firstLabel = (TextView) contentView.findViewById(ResourceIds.pen_text_first);
        secondLabel = (TextView) contentView.findViewById(ResourceIds.pen_text_second);
        // Type 1 goes to the first icon and type 0 to the second.
        firstPenIcon.setType(1);
        secondPenIcon.setType(0);
        contentView.findViewById(ResourceIds.pen_layout_first).setOnClickListener(this);
        contentView.findViewById(ResourceIds.pen_layout_second).setOnClickListener(this);
    }

    private void setupBackground() {
        // Gives the content a solid fill with 5 dp rounded corners.
        GradientDrawable background = new GradientDrawable();
        background.setColor(-1);
        background.setCornerRadius(DimenUtils.dp2px(activity, 5.0f));
        contentView.setBackground(background);
    }

    @Override
    protected int getLayoutId() {
        return LayoutIds.popup_pen_params;
    }

    /**
     * Any label other than the first pen's name, as the activity's string gives it, selects the
     * second option.
     */
    public void updateSelection(String label) {
        if (label.equals(activity.getString(StringIds.pen_first_name))) {
            firstPenIcon.setSelect(true);
            secondPenIcon.setSelect(false);
            // The selected label takes the accent color and the other one the fixed color set
            // here.
            firstLabel.setTextColor(ContextCompat.getColor(activity, ColorIds.accent));
            TextView textView = secondLabel;
            textView.setTextColor(-16777216);
            return;
        }
        firstPenIcon.setSelect(false);
        secondPenIcon.setSelect(true);
        firstLabel.setTextColor(-16777216);
        secondLabel.setTextColor(ContextCompat.getColor(activity, ColorIds.accent));
    }

    public void showBelow(View anchor) {
        // The y offset of −120 dp pulls the popup up from the anchor's bottom edge, overlapping
        // it.
        showAsDropDown(anchor, 0, -DimenUtils.dp2px(activity, 120.0f));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ResourceIds.pen_layout_first) {
            // an already selected option only closes the popup
            if (this.firstPenIcon.isSelect()) {
                dismiss();
                return;
            }
        } else if (id == ResourceIds.pen_layout_second) {
            if (this.secondPenIcon.isSelect()) {
                dismiss();
                return;
            }
        } else {
            return;
        }
        // onApply takes no argument, so the listener is not told which option was picked.
        this.listener.onApply();
        dismiss();
    }

    public interface PenParamsListener {
        void onApply();
    }
}
