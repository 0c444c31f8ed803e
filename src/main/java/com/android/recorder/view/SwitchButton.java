/*
 * Keeps the on/off state in the view's selected flag and draws it from a thumb position between 0
 * and 1. The view is its own click listener, and an outside click listener is stored instead of
 * replacing it. A click with no outside listener flips the state with animation and then reports
 * the new value. setSelected either jumps the thumb or slides it over 200 ms, depending on a
 * one-shot flag set just before.
 */
package com.android.recorder.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lb.library.DimenUtils;

/**
 * An on/off switch drawn as a rounded track with a round thumb. The state is the view's selected
 * state; a click flips it and tells the OnCheckedChangeListener, unless an OnClickListener was
 * set, which then handles the click itself.
 */
public class SwitchButton extends View implements View.OnClickListener {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SwitchButton view, boolean isChecked);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    /**
     * Track colours for the on and off states; only the on colour has a setter.
     */
    private int checkedColor = Color.parseColor("#FF4CAF50");
    private int uncheckedColor = Color.parseColor("#FFBDBDBD");
    /**
     * Told only about changes made by a click, not about direct setSelected calls.
     */
    private OnCheckedChangeListener checkedChangeListener;
    private OnClickListener clickListener;
    /**
     * One-shot flag: it lets only the next setSelected animate, and is cleared after every call.
     */
    private boolean animateNext;
    private ValueAnimator animator;
    /** Thumb position, 0 = off (left) to 1 = on (right). */
    private float fraction;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The base listener is set to this view and never changed, because the override below only
        // stores outside listeners.
        super.setOnClickListener(this);
    }

    public void setBackgroundColorChecked(int color) {
        checkedColor = color;
        invalidate();
    }

    /** The next change of state slides the thumb instead of jumping. */
    public void enableAnimation() {
        animateNext = true;
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // An outside listener takes over clicks completely, so the switch no longer flips by
        // itself.
        clickListener = listener;
    }

    @Override
    public void onClick(View v) {
        // With an outside listener the state stays unchanged and no checked callback is fired;
        // that listener must call setSelected itself.
        if (clickListener != null) {
            clickListener.onClick(this);
            return;
        }
        // A user click slides the thumb, while setSelected from code jumps unless enableAnimation
        // was called first.
        enableAnimation();
        setSelected(!isSelected());
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(this, isSelected());
        }
    }

    @Override
    public void setSelected(boolean selected) {
        // The change has to be read before the base class stores the new value.
        boolean changed = selected != isSelected();
        super.setSelected(selected);
        float target = selected ? 1f : 0f;
        if (animator != null) {
            // A slide still running is stopped, so a new state never races an old animation.
            animator.cancel();
        }
        if (changed && animateNext) {
            // The slide starts from the current fraction, so reversing mid-slide carries on from
            // where the thumb is.
            animator = ValueAnimator.ofFloat(fraction, target);
            animator.setDuration(200);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    fraction = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            // An unchanged state, or no animation requested, puts the thumb straight at its end.
            fraction = target;
            invalidate();
        }
        animateNext = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Defaults to 44 by 24 dp, which resolveSize gives up when the parent's spec sets a size
        // or a smaller limit.
        int w = resolveSize(DimenUtils.dp2px(getContext(), 44f), widthMeasureSpec);
        int h = resolveSize(DimenUtils.dp2px(getContext(), 24f), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no room inside the padding nothing is drawn.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        rect.set(left, top, left + w, top + h);
        paint.setColor(isSelected() ? checkedColor : uncheckedColor);
        // The alpha is set after the colour because setColor also sets alpha; a disabled switch is
        // drawn at half opacity.
        paint.setAlpha(isEnabled() ? 255 : 128);
        canvas.drawRoundRect(rect, h / 2f, h / 2f, paint);
        // The thumb is 2 dp smaller in radius than half the track height, leaving a rim around it.
        float radius = h / 2f - DimenUtils.dp2px(getContext(), 2f);
        // The thumb centre moves across w - h: with w 44 and h 24, it sits 12 from the left when
        // off and 32 when on.
        float cx = left + h / 2f + (w - h) * fraction;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(cx, top + h / 2f, radius, paint);
    }
}
