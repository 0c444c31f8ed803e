/*
 * An EmptyRecyclerView that draws a draggable thumb along its right edge for vertical scrolling.
 * Each scroll recomputes the range and offset, maps the offset to the thumb's top, shows the thumb
 * at full alpha and schedules a fade; dispatchDraw paints the thumb over the children. A press
 * inside the visible thumb is intercepted, and the drag is converted from thumb travel back into
 * content scroll. Data changes hide the thumb at once through the onEmptyStateChanged hook.
 */
package com.prisario.photoeditor.view.recycler;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.res.DrawableIds;
import com.lb.library.DimenUtils;

public class FastScrollRecyclerView extends EmptyRecyclerView {
    private Drawable thumb;   //滚动块
    private int thumbWidth; //滚动块的宽度
    private int thumbHeight; //滚动块的高度
    private int thumbOffset = 0; //滚动块Y轴方向的偏移量
    private int thumbAlpha = 0; // 滚动块的透明度
    private long fadeDelay = 1500L;//淡出滚动条的延期时间 (1.5s)

    private Animator fadeAnimator; //淡出滚动条的动画
    private RectF thumbBounds;

    private boolean touchingThumb; //是否正在触摸thumb
    private float lastTouchY; // 上次触摸的Y轴位置
    private int scrollRange; //item的总高度。
    private int scrollOffset; // 当前滚动到的位置

    //隐藏thumb
    private final Runnable hideThumbTask = new Runnable() {
        @Override
        public void run() {
            fadeAnimator.start();
        }
    };

    //滚动监听
    private RecyclerView.OnScrollListener scrollListener =
            new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Maps content position to thumb position as offset / scrollable distance ×
                    // thumb travel; for example, range 3000, height 1000, offset 500 and a 144 px
                    // thumb give 500 / 2000 × 856 = 214.
                    scrollRange = computeVerticalScrollRange();
                    scrollOffset = computeVerticalScrollOffset();
                    thumbOffset =
                            (int)
                                    (scrollOffset
                                            * 1f
                                            / (scrollRange - getHeight())
                                            * (getHeight() - thumbHeight));
                    showThumb();
                }
            };


    public FastScrollRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initThumb();
    }

    public FastScrollRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initThumb();
    }

    /**
     * Cancels any pending fade and drops alpha to 0 immediately, so the thumb disappears on the
     * next draw.
     */
    private void hideThumb() {
        removeCallbacks(hideThumbTask);
        setThumbAlpha(0);
    }

    private void initThumb() {
        thumb = AppCompatResources.getDrawable(getContext(), DrawableIds.fastScrollThumb);
        // The sizes are converted from dp so the thumb keeps the same physical size at any screen
        // density.
        thumbWidth = DimenUtils.dp2px(getContext(), 34f);
        thumbHeight = DimenUtils.dp2px(getContext(), 48f);
        thumbBounds = new RectF();

        addOnScrollListener(scrollListener);

        // The animator finds setThumbAlpha by the property name "thumbAlpha", so that setter must
        // stay public and keep its name; the fade runs from 255 to 0 over 300 ms.
        fadeAnimator = ObjectAnimator.ofInt(this, "thumbAlpha", 255, 0);
        fadeAnimator.setInterpolator(new LinearInterpolator());
        fadeAnimator.setDuration(300L);
    }

    //展示ThumbView，然后fadeDelay时间后动画消失
    private void showThumb() {
        //只有当item总高度大于可视View的高度时才展示。
        if (getHeight() > 0 && scrollRange > getHeight()) {
            // Each new scroll cancels the pending fade and restarts the delay, so the thumb stays
            // visible while scrolling continues.
            removeCallbacks(hideThumbTask);
            setThumbAlpha(255);
            postDelayed(hideThumbTask, fadeDelay);
        }
    }

    //数据变化时，隐藏thumb
    @Override
    protected void onEmptyStateChanged() {
        hideThumb();
    }

    //绘制thumb
    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Drawn after the children so the thumb sits on top of them; at alpha 0 it is still drawn
        // but cannot be seen.
        super.dispatchDraw(canvas);
        //这里设置thumb的位置，右侧
        thumb.setBounds(
                getWidth() - thumbWidth,
                thumbOffset,
                getWidth(),
                thumbOffset + thumbHeight);
        //设置透明度
        thumb.setAlpha(thumbAlpha);
        thumb.draw(canvas);
    }

    //触摸事件是否被拦截
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        boolean handled = false;
        //按下时判断是否触摸到可见的thumb
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Copies the bounds set during the last draw, so the hit test matches where the thumb
            // was painted.
            thumbBounds.set(thumb.getBounds());
            // A thumb that has faded out to alpha 0 cannot be grabbed.
            touchingThumb = thumbBounds.contains(e.getX(), e.getY()) && thumbAlpha != 0;
        } else {
            // Other events clear the flag here, but once a down on the thumb is intercepted the
            // rest of that gesture goes straight to onTouchEvent without passing through this
            // method, so the flag stays set for the drag.
            touchingThumb = false;
        }

        if (touchingThumb || super.onInterceptTouchEvent(e)) {
            handled = true;
        }
        return handled;
    }

    /**
     * 如果触摸的是thumb，那么手指上下拖动，对滚动内容进行滚动。
     * 如果触摸不是thumb，执行父类的事件。
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean handled = false;
        if (touchingThumb) {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastTouchY = e.getY();
                    // Cancels the pending fade so the thumb stays visible while it is held.
                    removeCallbacks(hideThumbTask);
                    break;
                case MotionEvent.ACTION_MOVE:
                    final float delta = e.getY() - lastTouchY;
                    lastTouchY = e.getY();
                    scrollBy(
                            0, (int) (delta / (getHeight() - thumbHeight) * (scrollRange - getHeight())));
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    removeCallbacks(hideThumbTask);
                    // Restarts the fade countdown once the finger lifts or the gesture is
                    // cancelled.
                    postDelayed(hideThumbTask, fadeDelay);
                    break;
            }
        }
        // During a thumb drag, super.onTouchEvent is never called, so the list's own scrolling and
        // fling handling do not run.
        if (touchingThumb || super.onTouchEvent(e)) {
            handled = true;
        }
        return handled;
    }

    //设置thumb透明度
    @SuppressLint("AnimatorKeep")
    public void setThumbAlpha(int alpha) {
        // Invalidates only when the value changes, so animator frames that repeat a value do not
        // trigger redraws.
        if (thumbAlpha != alpha) {
            thumbAlpha = alpha;
            invalidate();
        }
    }
}
