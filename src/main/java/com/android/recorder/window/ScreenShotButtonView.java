/*
 * Provides a 72 dp drop target overlay centered at the bottom of the screen for dragged floating
 * buttons. It starts below the screen and fully transparent. `moveUp` slides it up in 70 px steps
 * to a resting y of 70% of screen height. While it rests, `updateHoverState` tests whether a
 * dragged window's rectangle overlaps it, vibrates on entry, and shows the dragged button's icon
 * or the close layout. `animateHide` slides it back below the screen and fades it over 300 ms.
 * Overriding `setAlpha` ties visibility to alpha, and screen size comes from
 * `FloatWindowController` for the current orientation.
 */
package com.android.recorder.window;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;

import com.android.recorder.capture.RecordManager;
import com.android.recorder.window.button.BrushButtonWindow;
import com.android.recorder.window.button.MenuButtonWindow;
import com.android.recorder.window.button.ScreenshotButtonWindow;

import com.lb.library.DimenUtils;

import tool.video.screen.recorder.R;

public class ScreenShotButtonView extends RelativeLayout {
    private final int viewWidth;
    private final int viewHeight;
    private WindowManager.LayoutParams layoutParams;
    private View closeLayout;
    private View iconLayout;
    /**
     * Remembers whether the previous check was inside, so the vibration fires once per entry and
     * not on every move.
     */
    private boolean wasInside;
    private AppCompatImageView icon;

    public ScreenShotButtonView(Context context) {
        super(context);
        viewWidth = DimenUtils.dp2px(context, 72);
        viewHeight = DimenUtils.dp2px(context, 72);
        initViews();
        initLayoutParams();
        // Through the overridden `setAlpha`, this also makes the view `GONE`.
        setAlpha(0);
    }

    private void initLayoutParams() {
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.width = viewWidth;
        layoutParams.height = viewHeight;
        // x centers the view horizontally. For example, a 1080 px wide screen and a 216 px view
        // give 540 - 108 = 432.
        int[] screenSize = getScreenSize();
        // start hidden below the bottom edge of the screen
        layoutParams.x = screenSize[0] / 2 - viewWidth / 2;
        layoutParams.y = screenSize[1] + 200;
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.screen_shot_btn_layout_2, this);
        closeLayout = findViewById(R.id.layout_close);
        iconLayout = findViewById(R.id.layout_icon);
        icon = findViewById(com.prisario.ffmpegtrimlib.R.id.icon);
    }

    public boolean updateHoverState(Rect showRect, String tag) {
        int[] screenSize = getScreenSize();
        boolean inside;
        // only reacts once the view has fully slid up into place
        if (layoutParams.y != (int) (screenSize[1] * 0.7f)) {
            // Leaving the target, or the target not resting, resets `wasInside` so the next entry
            // vibrates again.
            inside = false;
            wasInside = false;
        } else if (showRect.right < layoutParams.x || showRect.left > layoutParams.x + viewWidth || showRect.bottom < layoutParams.y || showRect.top > layoutParams.y + viewHeight) {
            inside = false;
            wasInside = false;
        } else {
            inside = true;
            if (!wasInside) {
                wasInside = true;
                RecordManager.getInstance().vibrate();
            }
            updateForTarget(tag);
        }
        // Any result other than inside switches the view back to the close layout.
        if (!inside) {
            updateForTarget("Close");
        }
        return inside;
    }

    public void animateHide() {
        int[] screenSize = getScreenSize();
        // Animates y from wherever the view is now to 200 px below the bottom edge.
        ValueAnimator valueAnimator = ValueAnimator.ofInt(layoutParams.y, screenSize[1] + 200);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.y = ((Integer) animation.getAnimatedValue());
                FloatWindowController.getInstance().updateView(ScreenShotButtonView.this, layoutParams);
                // Alpha falls linearly with play time, so at 150 ms of the 300 ms run it is 0.5.
                setAlpha(1 - animation.getCurrentPlayTime() / (float) animation.getDuration());
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                setAlpha(1);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                setAlpha(0);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                setAlpha(0);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        valueAnimator.start();
    }

    public void updateForTarget(String tag) {
        // Tags are compared with the simple class names of the button windows. The recorder icon
        // sets no color filter, so a white filter set by an earlier screenshot or brush case stays
        // on.
        if (MenuButtonWindow.class.getSimpleName().equals(tag)) {
            closeLayout.setVisibility(View.GONE);
            iconLayout.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.vector_recorder);
        } else if (ScreenshotButtonWindow.class.getSimpleName().equals(tag)) {
            closeLayout.setVisibility(View.GONE);
            iconLayout.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.vector_camera);
            icon.setColorFilter(0xFFFFFFFF);
        } else if (BrushButtonWindow.class.getSimpleName().equals(tag)) {
            closeLayout.setVisibility(View.GONE);
            iconLayout.setVisibility(View.VISIBLE);
            icon.setImageResource(R.drawable.vector_brush);
            icon.setColorFilter(0xFFFFFFFF);
        } else {
            closeLayout.setVisibility(View.VISIBLE);
            iconLayout.setVisibility(View.GONE);
        }
    }

    public void moveUp() {
        setAlpha(1);
        int[] screenSize = getScreenSize();
        int y = layoutParams.y;
        // Each call rises 70 px but never above the resting line. With a 2000 px screen the view
        // rests at 1400, which is the exact value `updateHoverState` compares against. From 2200
        // it takes 12 calls, the last one clamped.
        layoutParams.y = Math.max(y - 70, (int) (screenSize[1] * 0.7f));
        FloatWindowController.getInstance().updateView(this, layoutParams);

    }

    public WindowManager.LayoutParams getParams() {
        return layoutParams;
    }

    /**
     * Screen size is looked up for the current orientation, so width and height follow rotation.
     */
    public int[] getScreenSize() {
        return FloatWindowController.getInstance().getScreenSize(getResources().getConfiguration().orientation);
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        int[] screenSize = getScreenSize();
        layoutParams.x = screenSize[0] / 2 - viewWidth / 2;
        layoutParams.y = screenSize[1] + 200;
        FloatWindowController.getInstance().updateView(this, layoutParams);
    }

    @Override
    public void setAlpha(float alpha) {
        super.setAlpha(alpha);
        setVisibility(alpha <= 0 ? View.GONE : View.VISIBLE);
    }

}
