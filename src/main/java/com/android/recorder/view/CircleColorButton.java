/*
 * Checkable swatch that shows either a solid color or an image inside a square bound, with a check
 * mark view whose visibility is the checked state. The merge layout inflated in initView supplies
 * the bound, the color image and the check image. setColor also tints the check mark black or
 * white according to SystemUtils.isValidColor.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.settings.SystemUtils;

import tool.video.screen.recorder.R;

public class CircleColorButton extends FrameLayout implements Checkable {
    private ViewGroup bound;
    private AppCompatImageView checkView;
    private int color;
    private AppCompatImageView colorView;
    private int replaceColor;

    public CircleColorButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleColorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with attach set to true into this FrameLayout, so the views found below are
        // this button's own content.
        LayoutInflater.from(context).inflate(R.layout.anc_merge_circle_color_button, this, true);
        this.replaceColor = -65536;
        setReplaceColor(-65536);
        this.bound = (ViewGroup) findViewById(R.id.bound);
        this.colorView = (AppCompatImageView) findViewById(R.id.anc_iv_color);
        this.checkView = (AppCompatImageView) findViewById(R.id.anc_iv_check);
    }

    public int getColor() {
        return this.color;
    }

    public int getReplaceColor() {
        return this.replaceColor;
    }

    @Override
    public boolean isChecked() {
        // The checked state lives only in the check view's visibility, and no field records it.
        return this.checkView.getVisibility() == View.VISIBLE;
    }

    /**
     * Keeps the bound area square, sized by its shorter side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = this.bound.getMeasuredWidth();
        int height = this.bound.getMeasuredHeight();
        if (width > 0 && height > 0) {
            int size = Math.min(width, height);
            // For example, a bound measured at 120 by 96 is measured again at exactly 96 by 96,
            // while this FrameLayout keeps the size from super.onMeasure.
            this.bound.measure(MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY));
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // INVISIBLE rather than GONE keeps the check view's space in the layout when unchecked.
        this.checkView.setVisibility(checked ? VISIBLE : INVISIBLE);
    }

    public void setColor(int color) {
        this.color = color;
        // The image is cleared so the background color shows. setImage does the reverse by making
        // the background transparent.
        this.colorView.setImageDrawable(null);
        this.colorView.setBackgroundColor(color);
        // Black when SystemUtils.isValidColor accepts the color, white otherwise.
        this.checkView.setColorFilter(SystemUtils.isValidColor(color) ? Color.BLACK : Color.WHITE);
    }

    public void setImage(int imageId) {
        this.colorView.setImageResource(imageId);
        this.colorView.setBackgroundColor(0);
    }

    /**
     * Only stored and returned here, and nothing in this class reads it.
     */
    public void setReplaceColor(int replaceColor) {
        this.replaceColor = replaceColor;
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }
}
