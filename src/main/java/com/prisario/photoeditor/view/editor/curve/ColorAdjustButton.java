/*
 * Text button implementing Checkable. Every change of state goes through setChecked, which keeps
 * the selected flag and the alpha in step with the checked flag.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A channel button of the curve panel: checked shows it selected and fully opaque, unchecked
 * dimmed.
 */
public class ColorAdjustButton extends AppCompatTextView implements Checkable {

    private boolean checked;

    public ColorAdjustButton(Context context) {
        this(context, null);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applies the unchecked look at construction, so a new button starts selected false at
        // alpha 0.5.
        setChecked(false);
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        setAlpha(checked ? 1f : 0.5f);
    }

    @Override
    public void toggle() {
        // Goes through setChecked so that toggling also updates the selected state and the alpha.
        setChecked(!checked);
    }
}
