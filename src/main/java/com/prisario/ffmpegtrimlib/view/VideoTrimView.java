/*
 * Trim strip. Thumbnails are drawn side by side, the kept range from mMinRange to mMaxRange is
 * framed with a handle outside each end and dimmed beyond, and the playhead is drawn inside that
 * range. timeToX and xToTime convert between times and x over a track inset by one handle width on
 * each side, so both handles stay on screen. A press picks what to drag from where it lands, moves
 * report through onSeekToProgressListener, and the release reports the playhead. upDateData may
 * run on any thread, because mFrames is guarded by its own lock.
 */
package com.prisario.ffmpegtrimlib.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Thumbnail strip of the trim screen with two handles (the kept range) and a playhead. All
 * positions are milliseconds on the timeline given to setTime. Thumbnails may be added from a
 * background thread.
 */
public class VideoTrimView extends View {

    /**
     * The target of the current drag. It is TOUCH_NONE outside a gesture, and it also decides
     * which handle is drawn yellow.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_LEFT = 1;
    private static final int TOUCH_RIGHT = 2;
    private static final int TOUCH_SEEK = 3;

    private final List<Bitmap> mFrames = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mDst = new Rect();
    private final RectF mRect = new RectF();
    /**
     * Handle width is 14 dp and line width 2 dp, converted with the screen density.
     */
    private final float mHandleWidth;
    private final float mLineWidth;

    private int mMode;
    /**
     * mStartTime to mEndTime is the whole timeline. The kept range always lies inside it, with
     * mMinRange never above mMaxRange; updateProgress may put the playhead anywhere, and drawing
     * clamps it into the range.
     */
    private long mStartTime;
    private long mEndTime;
    private long mMinRange;
    private long mMaxRange;
    private long mCurProgress;
    private boolean isPlay;
    private boolean isTouchMode;
    private int mTouchTarget = TOUCH_NONE;
    private onSeekToProgressListener mListener;

    public VideoTrimView(Context context) {
        this(context, null);
    }

    public VideoTrimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoTrimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        mHandleWidth = 14 * density;
        mLineWidth = 2 * density;
    }

    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    /**
     * Sets the timeline and selects all of it, with the playhead at the start.
     */
    public void setTime(long startTime, long endTime) {
        mStartTime = startTime;
        // An end before the start collapses the timeline to one point, and every time then maps to
        // the left edge of the track.
        mEndTime = Math.max(startTime, endTime);
        mMinRange = mStartTime;
        mMaxRange = mEndTime;
        mCurProgress = mStartTime;
        invalidate();
    }

    /**
     * Adds the next thumbnail; thumbnails share the strip in the order they arrive.
     */
    public void upDateData(Bitmap bitmap) {
        if (bitmap == null) return;
        // Adds under the list's lock without redrawing, so a new thumbnail appears on the next
        // invalidate.
        synchronized (mFrames) {
            mFrames.add(bitmap);
        }
    }

    public long getMinRange() {
        return mMinRange;
    }

    public long getMaxRange() {
        return mMaxRange;
    }

    public long getCurProgress() {
        return mCurProgress;
    }

    public void updateProgress(long progress) {
        mCurProgress = progress;
        invalidate();
    }

    public boolean isTouchMode() {
        return isTouchMode;
    }

    public void setPlay(boolean play) {
        isPlay = play;
        invalidate();
    }

    public void setOnSeekToProgressListener(onSeekToProgressListener listener) {
        mListener = listener;
    }

    private float trackWidth() {
        // At least 1, so the conversions never divide by zero before layout.
        return Math.max(1, getWidth() - 2 * mHandleWidth);
    }

    private float timeToX(long time) {
        long span = mEndTime - mStartTime;
        if (span <= 0) return mHandleWidth;
        // Example: width 328 px at density 1 gives 14 px handles and a 300 px track; on a timeline
        // from 0 to 60,000 ms, 15,000 maps to 14 + 75 = 89.
        return mHandleWidth + (time - mStartTime) * trackWidth() / span;
    }

    private long xToTime(float x) {
        float fraction = (x - mHandleWidth) / trackWidth();
        fraction = Math.max(0, Math.min(1, fraction));
        return mStartTime + (long) (fraction * (mEndTime - mStartTime));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        float left = mHandleWidth;
        float right = getWidth() - mHandleWidth;
        List<Bitmap> frames;
        synchronized (mFrames) {
            // Copies under the lock, so drawing never holds it while a background thread adds
            // frames.
            frames = new ArrayList<>(mFrames);
        }
        if (!frames.isEmpty()) {
            // Each thumbnail gets an equal slice of the track, stretched to full height: 10 frames
            // over 300 px are 30 px wide.
            float slot = (right - left) / frames.size();
            for (int i = 0; i < frames.size(); i++) {
                Bitmap frame = frames.get(i);
                // A recycled bitmap can't be drawn, so its slot stays empty.
                if (frame.isRecycled()) continue;
                mDst.set((int) (left + slot * i), 0, (int) (left + slot * (i + 1)), height);
                canvas.drawBitmap(frame, null, mDst, null);
            }
        }
        float minX = timeToX(mMinRange);
        float maxX = timeToX(mMaxRange);
        // Outside the kept range is dimmed.
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x99000000);
        canvas.drawRect(left, 0, minX, height, mPaint);
        canvas.drawRect(maxX, 0, right, height, mPaint);
        // Frame and handles of the kept range.
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(minX, 0, maxX, mLineWidth, mPaint);
        canvas.drawRect(minX, height - mLineWidth, maxX, height, mPaint);
        mPaint.setColor(mTouchTarget == TOUCH_LEFT ? Color.YELLOW : Color.WHITE);
        // The handles sit outside the range, left of minX and right of maxX, which is why the
        // track is inset by a handle width.
        mRect.set(minX - mHandleWidth, 0, minX, height);
        canvas.drawRect(mRect, mPaint);
        mPaint.setColor(mTouchTarget == TOUCH_RIGHT ? Color.YELLOW : Color.WHITE);
        mRect.set(maxX, 0, maxX + mHandleWidth, height);
        canvas.drawRect(mRect, mPaint);
        // Playhead: full white while playing, grey when paused.
        float curX = timeToX(Math.max(mMinRange, Math.min(mMaxRange, mCurProgress)));
        mPaint.setColor(isPlay ? Color.WHITE : Color.LTGRAY);
        canvas.drawRect(curX - mLineWidth / 2, 0, curX + mLineWidth / 2, height, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                isTouchMode = true;
                // Distances from the centres of the two handles. Within one handle width the
                // nearer handle wins and a tie goes to the right one; a press anywhere else seeks.
                float dl = Math.abs(x - (timeToX(mMinRange) - mHandleWidth / 2));
                float dr = Math.abs(x - (timeToX(mMaxRange) + mHandleWidth / 2));
                if (Math.min(dl, dr) <= mHandleWidth) {
                    mTouchTarget = dl < dr ? TOUCH_LEFT : TOUCH_RIGHT;
                } else {
                    mTouchTarget = TOUCH_SEEK;
                }
                // The listener hears of the touch before the first seek the press causes.
                if (mListener != null) mListener.onProgressTouch();
                // A press off the handles jumps the playhead at once; a press on a handle waits
                // for movement.
                if (mTouchTarget == TOUCH_SEEK) moveTo(x);
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                // The target stays fixed from the press, even if the finger crosses the other
                // handle.
                moveTo(x);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                isTouchMode = false;
                mTouchTarget = TOUCH_NONE;
                invalidate();
                // Reported on every release, whether a handle or the playhead moved.
                if (mListener != null) mListener.onProgressStopTouch(mCurProgress);
                return true;
        }
        return super.onTouchEvent(event);
    }

    private void moveTo(float x) {
        long time = xToTime(x);
        switch (mTouchTarget) {
            case TOUCH_LEFT:
                // Clamped at the right handle, and the playhead jumps to the new left edge.
                mMinRange = Math.min(time, mMaxRange);
                mCurProgress = mMinRange;
                invalidate();
                if (mListener != null) mListener.onLeftProgress(mMinRange);
                break;
            case TOUCH_RIGHT:
                mMaxRange = Math.max(time, mMinRange);
                // The playhead only moves if the range now ends before it.
                if (mCurProgress > mMaxRange) mCurProgress = mMaxRange;
                invalidate();
                if (mListener != null) mListener.onRightProgress(mMaxRange);
                break;
            case TOUCH_SEEK:
                // Seeking is held inside the kept range.
                mCurProgress = Math.max(mMinRange, Math.min(mMaxRange, time));
                invalidate();
                if (mListener != null) mListener.onSeekProgress(mCurProgress);
                break;
        }
    }

    public interface onSeekToProgressListener {
        void onSeekProgress(long progress);

        void onLeftProgress(long progress);

        void onRightProgress(long progress);

        void onProgressTouch();

        void onProgressStopTouch(long progress);
    }
}
