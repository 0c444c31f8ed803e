/*
 * Lays out its children along the upper half of a circle whose centre sits at the bottom middle of
 * the content area, and paints a filled circle behind them. onMeasure fixes the view to the screen
 * width and a height equal to the diagonal of a square whose side is half the screen width. It
 * also computes the centre point, the radius for placing children and the angle step between them.
 * onLayout then uses those values to place each child on the arc, so measure must run before
 * layout and draw. The fill colour is held in the shared paint and can be changed by the two
 * colour setters.
 */
package com.android.recorder.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;

/**
 * 扇形的布局
 */
public class SectorMenuView extends FrameLayout {

	/** 背景圆的半径 */
	private float centerCircleRadius;
	/** 中心点 */
	private Point center;
	/** 绘制画笔 */
	private Paint paint;
	/** 最大半径 */
	private float maxRadius;
	/** 布局半径 */
	private float layoutRadius;
	/** 内容宽度的一半 */
	private float halfWidth;
	/** 角度 */
	private double angle;
	/** EventListener */
	private OnMenuOpenedListener menuOpenedListener;
	private OnMenuClosedListener menuClosedListener;

	public SectorMenuView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SectorMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	/**
	 * 初始化
	 */
	private void init() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(0xFFFFFFFF);

		int width = getResources().getDisplayMetrics().widthPixels / 2;
		// Diagonal of a square whose side is half the screen width: for a screen 1080 pixels wide,
		// the side is 540 and this gives 763.
		maxRadius = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(width, 2));

		// FrameLayout skips onDraw by default; without this line the background circle would never
		// be painted.
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// center is created in onMeasure, which runs before any draw.
		canvas.drawCircle(center.x, center.y, centerCircleRadius, paint);
		super.onDraw(canvas);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// super lays out children first; the loop then moves each one onto the arc.
		super.onLayout(changed, l, t, r, b);

		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			// Child i sits at angle (i+1)*angle. With 3 children the step is PI/4, so the children
			// land at 135°, 90° and 45°, going from left to right across the top.
			double value = angle * (i + 1);
			// The cosine of PI minus the angle mirrors the order, so the first child is on the
			// left; y is subtracted because screen y grows downward.
			int x = (int) (center.x + layoutRadius * Math.cos(Math.PI - value));
			int y = (int) (center.y - layoutRadius * Math.sin(Math.PI - value));
			// The child is centred on the arc point, using half of its measured width and height.
			view.layout(x - view.getMeasuredWidth() / 2, y - view.getMeasuredHeight() / 2,
					x + view.getMeasuredWidth() / 2, y + view.getMeasuredHeight() / 2);
			// Because layoutRadius equals halfWidth, this alpha is 1 in the current layout.
			view.setAlpha(layoutRadius / halfWidth);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthPixels = getResources().getDisplayMetrics().widthPixels;
		int width = widthPixels / 2;
		int sRadius = (int) Math.sqrt(Math.pow(width, 2) + Math.pow(width, 2));
		// The measure specs are overridden: width is the full screen width and height is the
		// diagonal worked out above, for example 1080 by 763.
		setMeasuredDimension(widthPixels, sRadius);

		int mWidth = widthPixels - getPaddingRight() - getPaddingLeft();
		int mHeight = sRadius - getPaddingTop() - getPaddingBottom();
		// Integer division, so an odd content width loses half a pixel.
		halfWidth = mWidth / 2;
		// 子项均分上方半圆，布局半径取内容半宽。
		angle = Math.PI / (getChildCount() + 1);
		layoutRadius = halfWidth;

		int l = getPaddingLeft() + mWidth / 2;
		int t = getPaddingTop() + mHeight;
		// The centre is placed at the horizontal middle and the bottom edge of the padded content
		// area.
		center = new Point(l, t);
	}

	public void setAdapter(SectorMenuAdapter adapter) {
		throw new NullPointerException();
	}

	public void setOnMenuClosedListener(OnMenuClosedListener menuClosedListener) {
		this.menuClosedListener = menuClosedListener;
	}

	public void setOnMenuOpenedListener(OnMenuOpenedListener menuOpenedListener) {
		this.menuOpenedListener = menuOpenedListener;
	}

	/**
	 * 设置背景颜色
	 * 
	 * @param color
	 */
	public void setBackgroudColor(int color) {
		// Only the paint colour changes, so the new colour shows on the next draw.
		paint.setColor(color);
	}

	@Override
	public void setBackgroundResource(int resid) {
		// resid is resolved as a colour resource and applied to the circle paint; the view's real
		// background is not touched.
		paint.setColor(ContextCompat.getColor(getContext(), resid));
	}

	public interface OnMenuOpenedListener {
	}

	public interface OnMenuClosedListener {
	}

	public abstract static class SectorMenuAdapter extends BaseAdapter {
	}

}
