/*
 * Custom-drawn seek bar measured in milliseconds. setTime sets the length and resets the thumb to
 * 0, updateProgress moves it from the player, and touches move it and report through
 * onProgressListener. While a finger is down, isTracking makes updateProgress a no-op, so player
 * ticks don't pull the thumb from under the finger; the thumb is drawn yellow during that time.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Plain playback seek bar of the trim library, in milliseconds from 0 to the time given to
 * setTime. Player updates are ignored while the user drags.
 */
public class VTCustomSeekbar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius and track height are 8 dp and 3 dp. The track is inset by one radius at each
     * end, so the thumb never leaves the view.
     */
    private final float mThumbRadius;
    private final float mTrackHeight;

    private long mTotalTime;
    private long mProgress;
    private boolean isTracking;
    private onProgressListener mListener;

    public VTCustomSeekbar(Context context) {
        this(context, null);
    }

    public VTCustomSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VTCustomSeekbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mThumbRadius = 8 * density;
        mTrackHeight = 3 * density;
    }

    public void setTime(long totalTime) {
        mTotalTime = Math.max(0, totalTime);
        mProgress = 0;
        invalidate();
    }

    public void updateProgress(long progress) {
        if (isTracking) return;
        // Clamped to 0 through the total, so a late tick past the end still draws the thumb at the
        // end of the track.
        mProgress = Math.max(0, Math.min(mTotalTime, progress));
        invalidate();
    }

    public void setOnProgressListener(onProgressListener listener) {
        mListener = listener;
    }

    private float trackWidth() {
        // At least 1, so the progress math never divides by zero on a view that has not been laid
        // out yet.
        return Math.max(1, getWidth() - 2 * mThumbRadius);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getHeight() / 2f;
        float left = mThumbRadius;
        float right = getWidth() - mThumbRadius;
        // A zero length keeps the thumb at the start instead of dividing by zero.
        float x = mTotalTime <= 0 ? left : left + mProgress * trackWidth() / mTotalTime;
        mPaint.setColor(Color.GRAY);
        canvas.drawRect(left, cy - mTrackHeight / 2, right, cy + mTrackHeight / 2, mPaint);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(left, cy - mTrackHeight / 2, x, cy + mTrackHeight / 2, mPaint);
        mPaint.setColor(isTracking ? Color.YELLOW : Color.WHITE);
        canvas.drawCircle(x, cy, mThumbRadius, mPaint);
    }

    private long xToProgress(float x) {
        // Example: width 316 px at density 1 gives radius 8 and a 300 px track; x = 158 gives 0.5,
        // which is 30,000 of 60,000 ms. Touches past either end clamp to 0 or to the full length.
        float fraction = (x - mThumbRadius) / trackWidth();
        fraction = Math.max(0, Math.min(1, fraction));
        return (long) (fraction * mTotalTime);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a scrolling parent from taking over the drag.
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                isTracking = true;
                if (mListener != null) mListener.onStartTrackingTouch();
                // The press jumps the thumb, but onProgress fires only on MOVE; the final value
                // arrives with onStopTrackingTouch.
                mProgress = xToProgress(event.getX());
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                mProgress = xToProgress(event.getX());
                invalidate();
                if (mListener != null) mListener.onProgress(mProgress);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTracking = false;
                invalidate();
                if (mListener != null) mListener.onStopTrackingTouch(mProgress);
                return true;
        }
        return super.onTouchEvent(event);
    }

    public interface onProgressListener {
        void onProgress(long progress);

        void onStartTrackingTouch();

        void onStopTrackingTouch(long progress);
    }
}
