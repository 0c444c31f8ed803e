/*
 * Timeline control for choosing part of a video as fractions from 0 to 1 of a track. Two handles
 * bound the selection, the parts outside it are masked, and a line marks the play position. Until
 * setScrollPaintBitmap installs the thumbnail strip as background, three pulsing indicators
 * animate and all touches are swallowed. Pressing a handle drags that bound, and pressing
 * elsewhere drags the playhead. Each change goes to OnViewRangeChangedListener with a fromUser
 * flag. onSizeChanged reserves one handle width at each side, and rangeRect is the track between
 * them that every fraction maps onto.
 */
package com.android.recorder.videoeditor;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.android.recorder.StyleAttrIds;
import com.lb.library.StateSets;
import com.lb.library.ViewUtils;

public class VideoCutRangeView extends View {
	public interface OnViewRangeChangedListener {
		void onRangeChanged(VideoCutRangeView view, boolean fromUser, float leftRange, float rightRange);
		void onPlayPositionChanged(VideoCutRangeView view, boolean fromUser, float playPosition);
	}

	/**
	 * Playhead mode is also entered by setPlayPosition. Only the two handle modes are ever reset
	 * to NONE, so once the playhead line appears it stays.
	 */
	private static final int TOUCH_MODE_NONE = 0;
	private static final int TOUCH_MODE_DRAG_PLAYHEAD = 1;
	private static final int TOUCH_MODE_DRAG_LEFT = 2;
	private static final int TOUCH_MODE_DRAG_RIGHT = 3;

	private Rect leftHandleRect, rightHandleRect, rangeRect;

	private Drawable leftHandle, rightHandle;
	private int touchMode;

	/**
	 * Fractions of rangeRect's width: 0 is its left edge and 1 its right.
	 */
	private float leftRange = 0, rightRange = 1;
	/**
	 * Size and gap of the scroll indicators only. onSizeChanged sizes the drag handles with a
	 * local variable of the same name.
	 */
	private int handleWidth, handleSpacing;
	private float borderWidth = 2;
	private float playheadWidth = 2;
	private Paint paint;

	private int maskColor = 0x4d000000;
	private int borderColor = 0xffffffff;
	private int playheadColor = 0xff00ff00;

	private OnViewRangeChangedListener listener;

	private float playPosition;

	private Drawable scrollHandle;

	/**
	 * Smallest allowed gap between the bounds while dragging; it is 0 until set.
	 */
	private float minRange;

	/**
	 * True until a thumbnail bitmap is set. While true, indicators are drawn and touches are
	 * ignored.
	 */
	private boolean animating = true;
	private int frameIndex;

	public VideoCutRangeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrIds.VIDEO_CUT_RANGE_VIEW);
			// Each index points into the StyleAttrIds.VIDEO_CUT_RANGE_VIEW array; missing values
			// keep the field defaults, or 24 and 12 px for the indicator sizes.
			int leftHandleResId = a.getResourceId(0, 0);
			if (leftHandleResId != 0) {
				leftHandle = AppCompatResources.getDrawable(context, leftHandleResId);
			}
			int rightHandleResId = a.getResourceId(9, 0);
			if (rightHandleResId != 0) {
				rightHandle = AppCompatResources.getDrawable(context, rightHandleResId);
			}
			int scrollBgResId = a.getResourceId(1, 0);
			if (scrollBgResId != 0) {
				scrollHandle = AppCompatResources.getDrawable(context, scrollBgResId);
			}
			maskColor = a.getColor(4, maskColor);
			borderColor = a.getColor(7, borderColor);
			playheadColor = a.getColor(5, playheadColor);
			borderWidth = a.getDimension(8, borderWidth);
			playheadWidth = a.getDimension(6, playheadWidth);
			handleWidth = a.getDimensionPixelOffset(2, 24);
			handleSpacing = a.getDimensionPixelOffset(3, 12);
			a.recycle();
		}

		leftHandleRect = new Rect();
		rightHandleRect = new Rect();
		rangeRect = new Rect();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	}

	// Cycles the highlighted scroll indicator through -1, 0, 1 every 200 ms
	private final Runnable frameRunnable = new Runnable() {
		@Override
		public void run() {
			frameIndex++;
			// The sequence runs -1, 0, 1, -1 and so on. The runnable reposts itself until
			// onDetachedFromWindow removes it.
			if (frameIndex == 2) {
				frameIndex = -1;
			}
			postInvalidate();
			postDelayed(this, 200);
		}
	};

	private void drawScrollIndicator(Canvas canvas) {
		if (!animating || scrollHandle == null) {
			return;
		}
		// Each indicator is a handleWidth square centred vertically in the track. Centres are
		// spaced handleSpacing + handleWidth apart around the track centre; for example, 24 and 12
		// give centres at -36, 0 and +36.
		int top = rangeRect.top + (rangeRect.height() - handleWidth) / 2;
		int bottom = top + handleWidth;
		int boundInset = (int) (handleWidth * 0.1f);
		for (int i = -1; i < 2; i++) {
			int center = rangeRect.centerX() + i * (handleSpacing + handleWidth);
			scrollHandle.setBounds(center - handleWidth / 2, top, center + handleWidth / 2, bottom);
			if (i == frameIndex) {
				scrollHandle.setAlpha(255);
			} else {
				// getBounds returns the drawable's live rect, so the inset shrinks it by 10% of
				// handleWidth on each side. These unselected indicators draw at alpha 102 of 255.
				Rect bounds = scrollHandle.getBounds();
				bounds.inset(boundInset, boundInset);
				scrollHandle.setAlpha(102);
			}
			scrollHandle.draw(canvas);
		}
	}

	private void drawPlayhead(Canvas canvas) {
		// The line is drawn only in playhead mode.
		if (TOUCH_MODE_DRAG_PLAYHEAD != touchMode) {
			return;
		}
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(playheadWidth);
		paint.setColor(playheadColor);
		// Shifted by half the stroke so the line's left edge sits on the position.
		float lineX = rangeRect.left + rangeRect.width() * playPosition + playheadWidth / 2f;
		canvas.drawLine(lineX, rangeRect.top, lineX, rangeRect.bottom, paint);
	}

	private void drawRange(Canvas canvas) {
		float lRightX = rangeRect.left + rangeRect.width() * leftRange;
		float rLeftX = rangeRect.left + rangeRect.width() * rightRange;
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// The masks run to the view edges, so they also cover the handle margins outside the
		// track.
		canvas.drawRect(0, rangeRect.top, lRightX, rangeRect.bottom, paint);
		canvas.drawRect(rLeftX, rangeRect.top, getWidth(), rangeRect.bottom, paint);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		float offset = borderWidth / 2f;
		// The border is inset by half the stroke at top and bottom so it stays inside the view,
		// and widened by half at the sides to sit under the handles.
		canvas.drawRect(lRightX - offset, rangeRect.top + offset, rLeftX + offset, rangeRect.bottom - offset, paint);
	}

	private void drawHandles(Canvas canvas) {
		// The left handle sits just left of the left bound and the right handle just right of the
		// right bound. At leftRange 0 the left handle fills the margin from x 0. These rects also
		// serve as the touch targets in onTouchEvent.
		int left = (int) (rangeRect.left + rangeRect.width() * leftRange - leftHandleRect.width());
		int right = (int) (rangeRect.left + rangeRect.width() * rightRange);
		leftHandleRect.offsetTo(left, rangeRect.top);
		rightHandleRect.offsetTo(right, rangeRect.top);
		if (leftHandle != null) {
			leftHandle.setBounds(leftHandleRect);
			leftHandle.setState(touchMode == TOUCH_MODE_DRAG_LEFT ? StateSets.PRESSED : StateSets.DEFAULT);
			leftHandle.draw(canvas);
		}
		if (rightHandle != null) {
			rightHandle.setBounds(rightHandleRect);
			rightHandle.setState(touchMode == TOUCH_MODE_DRAG_RIGHT ? StateSets.PRESSED : StateSets.DEFAULT);
			rightHandle.draw(canvas);
		}
	}

	private void dragHandle(float x) {
		// Touches outside the track are ignored, so drags keep values within 0 to 1.
		if (x < rangeRect.left || x > rangeRect.right) {
			return;
		}
		if (TOUCH_MODE_DRAG_LEFT == touchMode) {
			// The left bound stays minRange below the right one. For example, with right 0.8 and
			// minRange 0.05, a drag to 0.9 gives 0.75.
			setLeftRange(Math.min((x - rangeRect.left) / rangeRect.width(), rightRange - minRange), true);
		} else {
			float range = (x - rangeRect.left) / rangeRect.width();
			if (TOUCH_MODE_DRAG_RIGHT == touchMode) {
				// The right bound is pushed to at least leftRange + minRange.
				setRightRange(Math.max(range, leftRange + minRange), true);
			} else {
				setPlayPosition(range, true);
			}
		}
	}

	public float getLeftRange() {
		return leftRange;
	}

	public float getRightRange() {
		return rightRange;
	}

	public void setLeftRange(float leftRange, boolean fromUser) {
		// The value is stored as given; the minRange clamp happens only in dragHandle.
		this.leftRange = leftRange;
		postInvalidate();
		if (listener != null)
			listener.onRangeChanged(this, fromUser, this.leftRange, this.rightRange);
	}

	public void setPlayPosition(float playPosition, boolean fromUser) {
		this.playPosition = playPosition;
		// A position update with no touch active switches to playhead mode so the line becomes
		// visible.
		if (touchMode == TOUCH_MODE_NONE) {
			touchMode = TOUCH_MODE_DRAG_PLAYHEAD;
		}
		postInvalidate();
		if (listener != null)
			listener.onPlayPositionChanged(this, fromUser, playPosition);
	}

	public void setRightRange(float rightRange, boolean fromUser) {
		this.rightRange = rightRange;
		postInvalidate();
		if (listener != null)
			listener.onRangeChanged(this, fromUser, this.leftRange, this.rightRange);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The indicator loop starts only if no bitmap has been set yet.
		if (animating) {
			post(frameRunnable);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frameRunnable);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Drawing order puts the mask and border at the bottom, then the playhead, then the
		// handles, with the indicators on top.
		drawRange(canvas);
		drawPlayhead(canvas);
		drawHandles(canvas);
		drawScrollIndicator(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Handle width keeps the left drawable's aspect ratio at the view's height; for example,
		// intrinsic 30x90 with h 180 gives 60. It is 2 without a drawable, and the right handle
		// uses the same width.
		int handleWidth = 2;
		if (leftHandle != null) {
			handleWidth = (int) ((float) (leftHandle.getIntrinsicWidth() * h) / leftHandle.getIntrinsicHeight());
		}
		leftHandleRect.set(0, 0, handleWidth, h);
		rightHandleRect.set(0, 0, handleWidth, h);
		rangeRect.set(handleWidth, 0, w - handleWidth, h);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed, so nothing reaches the parent, but nothing is dragged while
		// animating or disabled.
		if (animating || !isEnabled()) {
			return true;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_UP:
				// Applies the final x, then leaves handle modes. Playhead mode stays so the line
				// remains drawn.
				dragHandle(event.getX());
				if (TOUCH_MODE_DRAG_LEFT == touchMode || TOUCH_MODE_DRAG_RIGHT == touchMode) {
					touchMode = TOUCH_MODE_NONE;
				}
				break;
			case MotionEvent.ACTION_DOWN:
				int x = (int) event.getX();
				int y = (int) event.getY();
				// Hit tests use the handle positions from the last draw, and the left handle wins
				// where the two overlap.
				if (leftHandleRect.contains(x, y)) {
					touchMode = TOUCH_MODE_DRAG_LEFT;
				} else if (rightHandleRect.contains(x, y)) {
					touchMode = TOUCH_MODE_DRAG_RIGHT;
				} else {
					// A press outside both handles only selects playhead mode; the position moves
					// on the first MOVE or UP.
					touchMode = TOUCH_MODE_DRAG_PLAYHEAD;
				}
				postInvalidate();
				break;
			case MotionEvent.ACTION_MOVE:
				dragHandle(event.getX());
				break;
			case MotionEvent.ACTION_CANCEL:
				if (TOUCH_MODE_DRAG_LEFT == touchMode || TOUCH_MODE_DRAG_RIGHT == touchMode) {
					touchMode = TOUCH_MODE_NONE;
				}
				postInvalidate();
				break;
		}
		return true;
	}

	public void setMinRange(float minRange) {
		this.minRange = minRange;
	}

	public void setOnViewRangeChangedListener(OnViewRangeChangedListener listener) {
		this.listener = listener;
	}

	public void setScrollPaintBitmap(Bitmap bitmap) {
		// Stops the indicators and enables touch. The strip becomes the view background, stretched
		// to the view bounds.
		animating = false;
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
		ViewUtils.setBackground(this, bitmapDrawable);
	}
}
