/*
 * Draws a stroked arc and spins it about the center of its bounds while running. An infinite,
 * linear ValueAnimator produces an integer angle from 0 to 360 once per second, stores it in
 * rotation and invalidates; draw then rotates the canvas by that angle before ArcPainter strokes
 * the arc. Drawing happens only between start and stop, and stop cancels the animator and resets
 * the angle to 0. Style setters forward to ArcPainter's fields or Paint and invalidate.
 */
package photoeditor.ui.drawable;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

/**
 * 可执行加载动画的Drawable
 */
public class SpinnerDrawable extends Drawable implements Animatable {

    private static final Interpolator INTERPOLATOR = new LinearInterpolator();  // 加载动画的插值器,固定为linear

    /**
     * Holds the paint and arc geometry; the same instance is used for the drawable's whole life.
     */
    private final ArcPainter ring;
    private Animator animator;  // 动画
    private boolean running;  // 是否正在绘制

    private float rotation;  // 旋转角度

    /**
     * Defaults: a 3px stroke, radius 11, round caps, blue, and an arc from 0 to 0.8 of a turn,
     * which is 0 to 288 degrees.
     */
    public SpinnerDrawable() {
        ring = new ArcPainter();
        setStrokeWidth(3f);
        setRadius(11f);
        setStrokeCap(Paint.Cap.ROUND);
        setColor(Color.BLUE);
        setArc(0f, 0.8f);
        setupAnimator();
    }

    private void setupAnimator() {
        ValueAnimator animator = ValueAnimator.ofInt(0, 360);  // 以时间为单位 1000ms 角度从 0 到 360
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated value is an int, so rotation advances in whole degrees.
                setRotation((int) animation.getAnimatedValue());
                invalidateSelf();
            }
        });
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.RESTART);
        animator.setInterpolator(INTERPOLATOR);
        animator.setDuration(1000);
        this.animator = animator;
    }

    void setRotation(int rotation) {
        this.rotation = rotation;
    }

    /**
     * 设置半径
     */
    public void setRadius(float radius) {
        ring.setRadius(radius);
        invalidateSelf();
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        ring.setColor(color);
        invalidateSelf();
    }

    /**
     * 设置弧线角度
     */
    public void setArc(float startAngle, float endAngle) {
        ring.setStartAngle(startAngle);
        ring.setEndAngle(endAngle);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until start sets running, whatever the bounds.
        if (running) {
            Rect bounds = getBounds();
            canvas.save();
            // Rotating about the exact center spins the arc in place. save and restore keep the
            // rotation off anything drawn later on this canvas.
            canvas.rotate(rotation, bounds.exactCenterX(), bounds.exactCenterY());
            ring.drawArc(canvas, bounds);
            canvas.restore();
        }
    }

    /**
     * 设置画笔样式
     */
    public void setStrokeCap(Paint.Cap cap) {
        ring.setStrokeCap(cap);
        invalidateSelf();
    }

    /**
     * 设置画笔的大小
     */
    public void setStrokeWidth(float strokeWidth) {
        ring.setStrokeWidth(strokeWidth);
        invalidateSelf();
    }

    @Override
    public int getAlpha() {
        return ring.getAlpha2();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public boolean isRunning() {
        // isRunning asks the animator while draw checks the running flag; start and stop change
        // both together.
        return animator.isRunning();
    }

    @Override
    public void setAlpha(int alpha) {
        ring.setAlpha2(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        ring.setColorFilter2(colorFilter);
        invalidateSelf();
    }

    @Override
    public void start() {
        // Cancelling first makes a repeated start restart the turn from 0 degrees.
        animator.cancel();
        running = true;
        animator.start();
    }

    @Override
    public void stop() {
        animator.cancel();
        running = false;
        setRotation(0);  // 停止时重置为0度
        invalidateSelf();
    }

    /**
     * 可转动的弧形线
     */
    private static class ArcPainter {

        /**
         * Reused on each draw so drawArc allocates nothing.
         */
        final RectF bounds = new RectF();  // 矩形边界
        final Paint paint = new Paint();  // 画笔

        float strokeWidth = 5.0F;  // 画笔宽度
        float startAngle = 0f;  // 开始角度
        /**
         * Both angles are fractions of a full turn, multiplied by 360 in drawArc.
         */
        float endAngle = 0.8f;  // 结束角度
        float radius;  // 半径

        ArcPainter() {
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLUE);
        }

        void drawArc(Canvas canvas, Rect bounds) {
            RectF rect = this.bounds;
            // With a positive radius, the arc box's half-size is radius plus half the stroke;
            // radius 11 with stroke 3 gives 12.5. With radius 0 or less, it fits the bounds
            // instead; 40 by 30 bounds with stroke 3 give 15 - 1.5 = 13.5.
            float arcRadius = this.radius + this.strokeWidth / 2.0F;
            if (this.radius <= 0.0F) {
                arcRadius = Math.min(bounds.width(), bounds.height()) / 2.0F - this.strokeWidth / 2.0F;
            }

            rect.set(bounds.centerX() - arcRadius, bounds.centerY() - arcRadius,
                    bounds.centerX() + arcRadius, bounds.centerY() + arcRadius);
            float startAngle = this.startAngle * 360.0F;
            float endAngle = this.endAngle * 360.0F;
            // The sweep is end minus start in degrees, so 0 and 0.8 give a sweep of 288 from 0.
            canvas.drawArc(rect, startAngle, endAngle - startAngle, false, paint);
        }

        int getAlpha2() {
            return paint.getAlpha();
        }

        void setAlpha2(int alpha) {
            paint.setAlpha(alpha);
        }

        void setRadius(float radius) {
            this.radius = radius;
        }

        void setColor(int color) {
            paint.setColor(color);
        }

        void setColorFilter2(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        void setEndAngle(float endAngle) {
            this.endAngle = endAngle;
        }

        void setStartAngle(float startAngle) {
            this.startAngle = startAngle;
        }

        void setStrokeCap(Paint.Cap cap) {
            paint.setStrokeCap(cap);
        }

        void setStrokeWidth(float strokeWidth) {
            // The field is kept for the radius math in drawArc as well as set on the paint.
            this.strokeWidth = strokeWidth;
            paint.setStrokeWidth(strokeWidth);
        }
    }
}
