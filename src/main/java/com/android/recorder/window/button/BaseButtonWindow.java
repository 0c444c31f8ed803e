/*
 * Base for a small floating overlay button that can be tapped or dragged, docks to the nearest
 * screen edge and hides itself after a pause. Subclasses supply sizes, default and saved
 * coordinates, the docked edge and how to persist them. The base keeps the window position in
 * params and pushes each change through FloatWindowController.updateView. On release it drops onto
 * the edge touch area, snaps to an edge with a 300 ms animation, or counts as a click. Three
 * seconds after the last interaction a weakly held task shrinks the button and slides it partly
 * past its edge, and the hiding and animating flags block touches while either animation runs.
 */
package com.android.recorder.window.button;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import com.android.recorder.window.FloatWindowController;
import com.lb.library.task.TaskScheduler;

import java.lang.ref.WeakReference;

public abstract class BaseButtonWindow extends RelativeLayout implements View.OnClickListener {
    /**
     * Built from the subclass name, so each subclass posts and cancels its hide task under its own
     * key; instances of the same subclass share it.
     */
    public final String tag = getClass().getSimpleName() + "_TranslucentTask";
    /**
     * True during the snap animation; onTouchEvent ignores every event then.
     */
    protected boolean animating = false;
    /**
     * True during slideOut until it ends or is cancelled; touches are ignored meanwhile.
     */
    protected boolean hiding = false;
    public WeakHideTask hideTask = new WeakHideTask(this);
    /**
     * x and y are top-left offsets, given the start|top gravity set in initWindowParams.
     */
    protected final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    // Edge the button is docked to: 0 left, 1 top, 2 right, 3 bottom
    protected int direction = getDirection();
    /**
     * Window position at touch down; moves are applied as finger offsets from it.
     */
    private int startX;
    private int startY;
    private float touchDownRawX;
    private float touchDownRawY;
    private float rawX;
    private float rawY;
    /**
     * moved means the finger passed the 20 px slop; dragging means it passed 100 px and the edge
     * touch area was activated.
     */
    private boolean moved = false;
    private boolean dragging;
    /**
     * Reused to hold the window's current bounds when testing them against the edge touch area.
     */
    private final Rect dragBounds = new Rect();

    public BaseButtonWindow(Context context) {
        this(context, null);
    }

    public BaseButtonWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initSize runs before initWindowParams because the params take their width and height from
     * the subclass getters. The abstract getters called here and in field initializers run before
     * the subclass's own fields are initialized. The hide timer starts as soon as the button is
     * built.
     */
    public BaseButtonWindow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSize();
        initWindowParams();
        setOnClickListener(this);
        scheduleAutoHide();
    }

    private void animateTo(final float targetX, final float targetY) {
        // The start point is read once; each frame sets fromX + (targetX - fromX) * factor, e.g.
        // 500 to 0 at factor 0.5 gives 250, and moveTo clamps it to the screen.
        final float fromX = params.x;
        final float fromY = params.y;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                animating = true;
                float factor = (float) animation.getAnimatedValue();
                BaseButtonWindow.this.moveTo((int) (fromX + (targetX - fromX) * factor), (int) (fromY + (targetY - fromY) * factor));
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            // Runs on both end and cancel, so the window always lands on the target, the
            // coordinates are saved and the hide timer restarts.
            private void finishMove() {
                animating = false;
                BaseButtonWindow.this.moveTo((int) targetX, (int) targetY);
                saveX();
                saveY();
                scheduleAutoHide();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                finishMove();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                finishMove();
            }

            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                animating = true;
            }
        });
        valueAnimator.start();
    }

    /**
     * Docks to the edge nearest the window centre by comparing its distance to the nearer side
     * with its distance to the nearer top or bottom; a tie docks vertically. On a 1080 x 1920
     * screen, centre (540, 100) gives 540 against 100, so it docks to the top at y 0. Right and
     * bottom targets are the full screen size, and moveTo pulls them back by the window size.
     */
    private void snapToEdge() {
        int[] screenBounds = getScreenSize();
        int touchX = (int) (params.x + getWindowWidth() / 2f);
        int touchY = (int) (params.y + getWindowHeight() / 2f);
        int distToHorizontal = Math.min(touchX, screenBounds[0] - touchX);
        int distToVertical = Math.min(touchY, screenBounds[1] - touchY);
        if (distToHorizontal >= distToVertical && touchY < screenBounds[1] / 2f) {
            // 靠顶部
            direction = 1;
            animateTo(params.x, 0);
        }
        if (distToHorizontal >= distToVertical && touchY >= screenBounds[1] / 2f) {
            // 靠底部
            direction = 3;
            animateTo(params.x, screenBounds[1]);
        }
        if (distToHorizontal < distToVertical && touchX < screenBounds[0] / 2f) {
            // 靠左部
            direction = 0;
            animateTo(0, params.y);
        }
        if (distToHorizontal < distToVertical && touchX > screenBounds[0] / 2f) {
            // 靠右部
            direction = 2;
            animateTo(screenBounds[0], params.y);
        }
        // The direction is saved at once, while x and y are saved only when the animation
        // finishes.
        saveDirection();
    }

    private void initWindowParams() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.START | Gravity.TOP;
        params.width = getWindowWidth();
        params.height = getWindowHeight();
        params.dimAmount = 0.64f;
        restorePosition();
    }

    /**
     * The docked edge pins one coordinate to that edge; the other comes from the saved value, or
     * from getDefaultXY when it is -1. Both are then capped so the window stays within the right
     * and bottom edges.
     */
    private void restorePosition() {
        int x = getWindowX();
        int y = getWindowY();
        int[] screenBounds = getScreenSize();
        switch (direction) {
            case 0:
                params.x = 0;
                params.y = y == -1 ? getDefaultXY() : y;
                break;
            case 2:
                params.x = screenBounds[0] - getWindowWidth();
                params.y = y == -1 ? getDefaultXY() : y;
                break;
            case 1:
                params.x = x == -1 ? getDefaultXY() : x;
                params.y = 0;
                break;
            case 3:
                params.x = x == -1 ? getDefaultXY() : x;
                params.y = screenBounds[1] - getWindowHeight();
                break;
        }
        params.x = Math.min(params.x, screenBounds[0] - getWindowWidth());
        params.y = Math.min(params.y, screenBounds[1] - getWindowHeight());
    }

    /**
     * Does nothing until the view is attached. Otherwise it caps x and y at the screen size minus
     * the window size.
     */
    private void moveTo(int x, int y) {
        if (isAttachedToWindow()) {
            int[] screenBounds = getScreenSize();
            params.x = Math.min(screenBounds[0] - getWindowWidth(), x);
            params.y = Math.min(screenBounds[1] - getWindowHeight(), y);
            FloatWindowController.getInstance().updateView(this, params);
        }
    }

    /**
     * Follows the finger by its offset since touch down, e.g. start x 0, down at raw 50, now at
     * 130 gives x 80, with no clamping.
     */
    private void moveWithTouch() {
        params.x = (int) (startX + rawX - touchDownRawX);
        params.y = (int) (startY + rawY - touchDownRawY);
        FloatWindowController.getInstance().updateView(this, params);
    }

    /**
     * Shrinks to 0.8 scale and translates by getAnimationTranslation past the docked edge:
     * negative for left or top, positive for bottom, and positive x for right or any other value.
     * onHidden runs only when the animation ends, not when it is cancelled.
     */
    protected void slideOut() {
        hiding = true;
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                hiding = false;
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                hiding = false;
                onHidden();
            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                hiding = true;
            }
        });
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(this, "scaleX", 1f, 0.8f);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(this, "scaleY", 1f, 0.8f);
        int translation = getAnimationTranslation();
        ObjectAnimator translationAnimator;
        switch (direction) {
            case 0:
                translationAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, -translation);
                break;
            case 1:
                translationAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, -translation);
                break;
            case 3:
                translationAnimator = ObjectAnimator.ofFloat(this, "translationY", 0, translation);
                break;
            default:
                translationAnimator = ObjectAnimator.ofFloat(this, "translationX", 0, translation);
                break;
        }
        animatorSet.play(scaleXAnimator).with(scaleYAnimator).with(translationAnimator);
        animatorSet.start();
    }

    /**
     * Empty hook, run first in the constructor before the window parameters are sized.
     */
    public void initSize() {
        
    }

    /**
     * True when alpha, scale or translation differs from the untouched state that fadeOut and
     * slideOut change.
     */
    public boolean isTransformed() {
        return !(getAlpha() == 1f && getScaleX() == 1 && getScaleY() == 1f && getTranslationX() == 0 && getTranslationY() == 0);
    }

    public WindowManager.LayoutParams getParams() {
        return params;
    }

    /**
     * Index 0 is the width used for x and index 1 the height used for y, for the current
     * orientation.
     */
    public int[] getScreenSize() {
        return FloatWindowController.getInstance().getScreenSize(getResources().getConfiguration().orientation);
    }

    public abstract float getAnimationAlpha();

    public abstract int getAnimationTranslation();

    public abstract int getDefaultXY();

    public abstract int getDirection();

    public abstract int getWindowHeight();

    public abstract int getWindowWidth();

    public abstract int getWindowX();

    public abstract int getWindowY();

    /**
     * Returns the button to its saved docked spot, undoes any hide transform and restarts the
     * timer.
     */
    public void resetAndShow() {
        restorePosition();
        FloatWindowController.getInstance().updateView(this, params);
        cancelAnimation();
        scheduleAutoHide();
    }

    public void onHidden() {
    }

    public abstract void saveDirection();

    public abstract void saveX();

    public abstract void saveY();

    public abstract void onDroppedOnTrash();

    /**
     * Each click restarts the auto-hide timer.
     */
    @Override
    public void onClick(View v) {
        scheduleAutoHide();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        // The countdown is updated now and again 250 ms later under a fixed task tag.
        super.onConfigurationChanged(newConfig);
        FloatWindowController.getInstance().updateCountdown();
        TaskScheduler.postDelayed("CountdownWindowConfigurationChanged", new Runnable() {
            @Override
            public void run() {
                FloatWindowController.getInstance().updateCountdown();
            }
        }, 250L);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels a pending hide task so it does not run after the view leaves the window.
        TaskScheduler.cancel(tag);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events during a hide or snap animation are dropped, and every event is consumed by
        // returning true.
        if (!hiding && !animating) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Cancels the pending hide and restores the full-size look before recording
                    // the start point.
                    cancelAnimation();
                    moved = false;
                    dragging = false;
                    startX = params.x;
                    startY = params.y;
                    touchDownRawX = event.getRawX();
                    touchDownRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    // Movement is handled only when isTouchDisabled returns true. Within 20 px on
                    // both axes nothing moves, and past that the window follows the finger. Past
                    // 100 px on either axis it becomes a drag: the edge touch area is activated
                    // and the button turns fully transparent while its bounds are inside that
                    // area.
                    if (FloatWindowController.getInstance().isTouchDisabled()) {
                        if (!(Math.abs(rawX - touchDownRawX) < 20 && Math.abs(rawY - touchDownRawY) < 20)) {
                            moved = true;
                            if (Math.abs(rawX - touchDownRawX) >= 100 || Math.abs(rawY - touchDownRawY) >= 100) {
                                dragging = true;
                                FloatWindowController.getInstance().setEdgeTouchActive(true);
                                dragBounds.set(params.x, params.y, params.x + getWindowWidth(), params.y + getWindowHeight());
                                if (FloatWindowController.getInstance().isInEdgeTouchArea(dragBounds, getClass().getSimpleName())) {
                                    setAlpha(0f);
                                } else {
                                    setAlpha(1f);
                                }
                            }
                            moveWithTouch();
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    rawX = event.getRawX();
                    rawY = event.getRawY();
                    boolean dragged = false;
                    // A drag released inside the edge touch area calls onDroppedOnTrash and skips
                    // snapping; the area is switched off after every drag either way.
                    if (dragging) {
                        dragBounds.set(params.x, params.y, params.x + getWindowWidth(), params.y + getWindowHeight());
                        if (FloatWindowController.getInstance().isInEdgeTouchArea(dragBounds, getClass().getSimpleName())) {
                            onDroppedOnTrash();
                            dragged = true;
                        }
                        FloatWindowController.getInstance().setEdgeTouchActive(false);
                    }
                    if (!dragged) {
                        // A moved button becomes opaque again and docks. Otherwise the release
                        // counts as a tap when the offset is under 20 px on at least one axis, and
                        // the hide timer restarts.
                        if (moved) {
                            setAlpha(1f);
                            snapToEdge();
                        } else {
                            if (Math.abs(rawX - touchDownRawX) < 20 || Math.abs(rawY - touchDownRawY) < 20) {
                                performClick();
                            }
                            scheduleAutoHide();
                        }
                    }
                    moved = false;
                    break;
            }
        }
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Cancels the pending hide task and undoes any hide transform; untransformed views are left as
     * they are.
     */
    public void cancelAnimation() {
        TaskScheduler.cancel(tag);
        if (isTransformed()) {
            setAlpha(1f);
            setTranslationX(0);
            setTranslationY(0);
            setScaleX(1);
            setScaleY(1);
        }
    }

    /**
     * Dims to the subclass's alpha before sliding out.
     */
    public void fadeOut() {
        setAlpha(getAnimationAlpha());
        slideOut();
    }

    /**
     * Posts the hide task three seconds out under this class's tag, where cancelAnimation and
     * onDetachedFromWindow can cancel it.
     */
    public void scheduleAutoHide() {
        TaskScheduler.postDelayed(tag, hideTask, 3000L);
    }

    /**
     * Holds the button through a weak reference, so a pending task does not keep a removed button
     * alive; once it has been collected the task does nothing.
     */
    private static class WeakHideTask implements Runnable {
        private final WeakReference<BaseButtonWindow> menuButtonWindowWeakReference;

        WeakHideTask(BaseButtonWindow menuButtonWindow) {
            this.menuButtonWindowWeakReference = new WeakReference<>(menuButtonWindow);
        }

        @Override
        public void run() {
            BaseButtonWindow menuButtonWindow = menuButtonWindowWeakReference.get();
            if (menuButtonWindow == null) {
                return;
            }
            menuButtonWindow.fadeOut();
        }
    }
}
