/*
 * Draws a horizontal time bar from minValue to maxValue minutes (0 to 1440 by default). Each
 * stored interval is painted over the bar in a second colour, its start is labelled and, where
 * room allows, its end, and the first and last scale labels go below. Intervals live in an
 * IntervalList, and the add and remove calls update it and invalidate the view. onSizeChanged must
 * run with a positive size before real drawing, since it sets the text size and fills the x and y
 * arrays through initXY. onDraw paints into a fresh bitmap, then copies it onto the canvas.
 */
package com.midaren.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import com.midaren.ui.view.Interval;

/**
 * 
 * 时间区间选择控件
 * 
 */
public class IntervalBar extends View {

	// fields
	public static final int DEFAULT_WIDTH = 400;// 控件默认宽度
	public static final int DEFAULT_HEIGHT = 80;// 控件默认高度
	/**
	 * Only the first and last entries are ever drawn as text; the count sets how many x positions
	 * initXY computes.
	 */
	public static final String[] DEFAULT_SCRIPTS = { "0:00", "3:00", "6:00",
			"9:00", "12:00", "15:00", "18:00", "21:00", "23:59" };// 底部刻度
	private int backColor = 0xff009bff;// 控件背景色
	private int intervalColor = 0xffff5b75;// 区间颜色
	private String[] subscripts = DEFAULT_SCRIPTS;// 坐标刻度
	private int minValue = 0;// 最小值
	private int maxValue = 24 * 60;
	private IntervalList mIntervalList = new IntervalList(minValue, maxValue);// 时间单位：分钟
	/**
	 * y[0] and y[1] are the bar's top and bottom, y[2] the top edge used by the start labels; all
	 * are set in initXY.
	 */
	private int[] y = new int[3];// 直线的位置，将控件分为上下两部分，上部分用于显示区间，下部分用来显示策画坐标
	/**
	 * x[0] and the last entry bound the area onto which minutes are mapped.
	 */
	private int[] x = new int[subscripts.length];
	private int mWidth = 0;// 控件宽度
	private int mHeight = 0;// 控件高度
	private Paint textPaint = new Paint();
	private int barHeight = 10;// 直线高度=10dp
	private int textSize = 8;// 字体大小=8sp
	private float density = 0;// 1dp所占像素
	private float scaleDensity;// 1sp所占像素

	private int status = 1;// 默认是可点状态，0：不可点击

	// 使用默认刻度的构造方法
	public IntervalBar(Context context, AttributeSet attrs) {
		this(context, attrs, DEFAULT_SCRIPTS);
	}

	// 使用底部刻度的构造方法
	public IntervalBar(Context context, AttributeSet attrs, String[] subscripts) {
		super(context, attrs);
		this.subscripts = subscripts;
		// Reallocated so there is one x position per supplied subscript, since the field
		// initializer sized it for DEFAULT_SCRIPTS.
		x = new int[subscripts.length];
	}

	// 设置坐标最小值、最大值的构造方法
	public IntervalBar(Context context, AttributeSet attrs, String[] subscripts,
			int minValue, int maxValue) {
		this(context, attrs, subscripts);

		setBarScope(minValue, maxValue);
	}

	/**
	 * 设置区间
	 */
	public void setBarScope(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		// A new list is built, so intervals already added are dropped; minValue >= maxValue throws
		// here, after both fields have already changed.
		mIntervalList = new IntervalList(minValue, maxValue);

		postInvalidate();
	}

	/**
	 * onDraw
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		// A new bitmap, sp2px(5) larger than the view each way, is created on every draw.
		super.onDraw(canvas);

		// 创建缓存bitmap，用来缓存所有绘制元素
		Bitmap cacheBitmap = Bitmap.createBitmap(mWidth + sp2px(5), mHeight
				+ sp2px(5), Bitmap.Config.ARGB_8888);
		// 创建缓存bitmap的canvas对象
		Canvas cacheCanvas = new Canvas(cacheBitmap);
		// 创建画笔
		Paint p = new Paint();
		// This one Paint is reused for the bar, the fills and the outlines, so its colour, style
		// and stroke width are reset before each use.
		p.setColor(backColor);
		p.setStyle(Paint.Style.FILL);

		// Disabled state: a grey bar with only the first and last scale labels and no intervals.
		if (status == 0) {
			p.setColor(Color.parseColor("#bbbbbb"));
			// 绘制矩形
			cacheCanvas.drawRect(new Rect(x[0], y[0], x[subscripts.length - 1],
					y[1]), p);

			// 绘制文字刻度
			textPaint.setColor(Color.parseColor("#bbbbbb"));

			int index = 0;
			// initXY set x[0] to half the first label's width, so centring puts the text's left
			// edge at 0; the fixed +12 px here and −14 px for the last label shift both inward
			// from the edges.
			int textX = (int) (x[index] - textPaint
					.measureText(subscripts[index]) / 2) + 12;
			cacheCanvas.drawText(subscripts[index], textX, y[1]
					+ px(barHeight), textPaint);

			index = subscripts.length - 1;
			textX = (int) (x[index] - textPaint
					.measureText(subscripts[index]) / 2) - 14;
			// 绘制结束时间
			cacheCanvas.drawText(subscripts[index], textX, y[1]
					+ px(barHeight), textPaint);

			canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());

		} else {
			int width = getMeasuredWidth();// 控件的宽度
			// Before onSizeChanged stores a size, x and y are all zero, so the else branch only
			// requests another draw.
			if (mHeight > 0 || mWidth > 0) {
				// 绘制矩形
				cacheCanvas.drawRect(new Rect(x[0], y[0],
						x[subscripts.length - 1], y[1]), p);

				// 绘制文字刻度
				textPaint.setColor(backColor);

				// 前一个区间的下标，第一个区间之前为-1
				int index = -1;

				// Cleared when a right-placed end label lies near the left edge; this hides the
				// first scale label.
				boolean drawScale = true;// 动态绘制坐标
				// Cleared when an end label is drawn on the left of its line or near the right
				// edge; this hides the last scale label.
				boolean drawEnd = true;// 结束时间是否绘制
				int margin = px(4);// 文字左右间隙
				// leftPre and rightPre are the previous interval's start and end x, or 0 before
				// the first. rightPreNext is the next interval's end x; it starts at 0 and keeps
				// its last value when there is no next interval.
				int leftPre = 0, rightPre = 0, rightPreNext = 0;
				for (Interval i : mIntervalList) {
					// 改变画笔颜色
					p.setColor(intervalColor);
					p.setStyle(Paint.Style.FILL);
					// 绘制矩形
					Rect rect = getRect(i);
					cacheCanvas.drawRect(rect, p);

					// 再次设置画笔
					p.setColor(backColor);
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(2);

					int iXL = getStartX(i);// 区间起始x
					int iXR = getEndX(i);// x结束x
					int y2;// 起始时间文字的y坐标
					y2 = y[2] + sp2px(textSize);
					// The box is sp2px(20) plus a margin on each side wide, and its height adds
					// the raw textSize value to the margin.
					int startT_Width = sp2px(20) + 2 * margin;// 默认文字大小是8sp,保留10个字大小,按20字符计算
					int startT_Height = textSize + margin;

					if (index != -1) {
						leftPre = getStartX(mIntervalList.get(index));
						rightPre = getEndX(mIntervalList.get(index));
					} else {
						leftPre = 0;
						rightPre = 0;
					}
					// index still points at the previous interval, so index + 2 is the one after
					// the current interval.
					if (index + 2 < mIntervalList.size()) {
						rightPreNext = getEndX(mIntervalList.get(index + 2));
					}

					String startTime_str = getTime(i.getStart());
					String endTime_str = getTime(i.getEnd());
					boolean leftDrop = false;
					// With scaledDensity 2 the thresholds are 60 and 120 px. If the previous start
					// is at 100 px, a start at 250 px is labelled on its left and one at 200 px on
					// its right.
					if (iXL > sp2px(30)
							&& iXL > (sp2px(60) + leftPre)) {// 需要调整 大于60是起始时间范围，
						leftDrop = true;
					}

					// 起始时间
					cacheCanvas.drawLine(iXL, y[2], iXL, y[1], p);
					if (leftDrop) {
						// 直接写
						cacheCanvas.drawText(startTime_str, iXL
								- sp2px(25), y2, textPaint);
						// 绘制文字边框
						p.setStrokeWidth(1);
						cacheCanvas.drawRect(iXL - startT_Width, y[2], iXL,
								startT_Height, p);
						p.setStrokeWidth(2);
					} else {
						cacheCanvas.drawText(startTime_str, iXL + sp2px(1), y2,
								textPaint);

						// 绘制文字边框
						p.setStrokeWidth(1);
						cacheCanvas.drawRect(iXL, y[2],
								iXL + startT_Width, startT_Height, p);
						p.setStrokeWidth(2);
					}

					// 结束时间
					int endStartRegion = sp2px(45);
					boolean rightDrop = true;

					// Right placement needs the line at least sp2px(45) from the right edge and
					// either sp2px(30) short of the next interval's end or rightPreNext still 0.
					if (iXR <= (width - endStartRegion)
							&& (iXR <= (rightPreNext - sp2px(30))
									|| rightPreNext == 0 && rightPreNext <= (width - endStartRegion))) {
						rightDrop = false;
					}

					if (rightDrop) {
						// The left-placed end label is drawn only when it is at least sp2px(45)
						// past the previous interval's end; otherwise this interval gets no end
						// label.
						if (rightPre <= (iXR - endStartRegion)) {
							drawEnd = false;
							// 直接写
							cacheCanvas.drawLine(iXR, y[1], iXR, y[1]
									+ startT_Height + margin, p);
							cacheCanvas.drawText(endTime_str, iXR - sp2px(25),
									y[1] + sp2px(textSize) + margin, textPaint);

							// 绘制文字边框
							p.setStrokeWidth(1);
							cacheCanvas.drawRect(iXR - startT_Width,
									y[1] + margin, iXR, y[1] + startT_Height
											+ margin, p);
							p.setStrokeWidth(2);
						}
					} else {
						// End labels sit below the bar on the scale-label strip, with a tick
						// running down from the bar bottom.
						cacheCanvas.drawLine(iXR, y[1], iXR, y[1]
								+ startT_Height + margin, p);
						cacheCanvas.drawText(endTime_str, iXR + sp2px(1), y[1]
								+ sp2px(textSize) + margin, textPaint);

						// 绘制文字边框
						p.setStrokeWidth(1);
						cacheCanvas.drawRect(iXR, y[1] + margin, iXR
								+ startT_Width, y[1] + startT_Height + margin,
								p);

						if (iXR > width - sp2px(85)) {
							drawEnd = false;
						}
						if (iXR < sp2px(30)) {
							drawScale = false;
						}
					}

					// The interval just drawn becomes the previous one on the next pass.
					index++;
				}

				// 底部文字刻度
				if (drawScale) {
					index = 0;
					int textX = (int) (x[index] - textPaint
							.measureText(subscripts[index]) / 2) + 12;
					cacheCanvas.drawText(subscripts[index], textX, y[1]
							+ px(barHeight), textPaint);
				}
				if (drawEnd) {
					index = subscripts.length - 1;
					int textX = (int) (x[index] - textPaint
							.measureText(subscripts[index]) / 2) - 14;
					// 绘制结束时间
					cacheCanvas.drawText(subscripts[index], textX, y[1]
							+ px(barHeight), textPaint);
				}
				canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());
			} else {
				invalidate();
			}
		}
	}

	/**
	 * 将分钟转化成21：53这样的时间格式
	 */
	private String getTime(int minuteTime) {
		String hStr = null;
		String mStr = null;

		// Hours are not wrapped: 1325 gives 22 and 5, which is "22:05", and 1440 gives "24:00".
		int hr = minuteTime / 60;
		int min = minuteTime % 60;

		hStr = String.valueOf(hr);
		if (hStr.length() == 1) {
			hStr = "0" + hStr;
		}
		mStr = String.valueOf(min);
		if (mStr.length() == 1) {
			mStr = "0" + mStr;
		}

		return hStr + ":" + mStr;
	}

	/**
	 * 计算横线的y坐标，并将刻度区域分成subscripts.length-1等分，得到各刻度的x坐标
	 */
	private void initXY() {
		// With density 2, y[0] = px(15) = 30 and y[1] = 50, which leaves a strip above the bar for
		// start labels.
		y[0] = px(barHeight + 5);// 上、下横线
		y[1] = y[0] + px(barHeight);// 上、下横线
		y[2] = 0;// 顶部y值
		int xL = 0, xR = 0, numL = 1;
		xL = (int) textPaint.measureText(subscripts[0]) / 2;
		// xR is a span width, not a coordinate. With mWidth 400 and half-widths 10 and 12, xR =
		// 378, and with nine labels x[8] = 10 + 378 = 388.
		xR = mWidth - xL - (int) textPaint.measureText(subscripts[subscripts.length - 1]) / 2;

		x[0] = xL;

		numL = subscripts.length - 1;
		for (int i = 1; i < x.length; i++) {
			// Each tick multiplies before dividing, so every position is rounded down on its own,
			// without accumulating error.
			x[i] = xL + i * xR / numL;
		}
	}

	/**
	 * Does not redraw; call refresh to see the change.
	 */
	public void clear() {
		mIntervalList.clear();
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * 添加区间
	 */
	public void addInterval(Interval interval) {
		// The list may clamp the passed object in place and may store that same object, so later
		// changes to it can alter the bar.
		mIntervalList.addInterval(interval);
		this.invalidate();
	}

	/**
	 * 移除区间
	 */
	public void removeInterval(Interval interval) {
		mIntervalList.removeInterval(interval);
		this.invalidate();
	}

	/**
	 * 设置状态
	 */
	public void setStatus(int status) {
		// Does not redraw by itself; the new status shows on the next draw.
		this.status = status;
	}

	/**
	 * 判断点是否在某个区间内
	 */
	public boolean include(int time) {
		return mIntervalList.include(time);
	}

	/**
	 * 获取区间的矩形
	 */
	private Rect getRect(Interval i) {
		// Linear mapping: with range 0–1440, x[0] 10 and x[last] 388, a start of 720 gives 720 *
		// 378 / 1440 + 10 = 199. getStartX and getEndX repeat this formula, so fills and label
		// lines line up only while all three agree.
		int left = (i.getStart() - minValue) * (x[subscripts.length - 1] - x[0])
				/ (maxValue - minValue) + x[0];// 按比例换算成x坐标
		int right = (i.getEnd() - minValue)
				* (x[subscripts.length - 1] - x[0]) / (maxValue - minValue)
				+ x[0];

		Rect r = new Rect(left, y[0], right, y[1]);
		Log.d("*****", left + ":::" + right);
		return r;
	}

	private int getStartX(Interval i) {
		int left;
		left = (i.getStart() - minValue) * (x[subscripts.length - 1] - x[0])
				/ (maxValue - minValue) + x[0];// 按比例换算成x坐标

		return left;
	}

	private int getEndX(Interval i) {
		int right;
		right = (i.getEnd() - minValue) * (x[subscripts.length - 1] - x[0])
				/ (maxValue - minValue) + x[0];// 按比例换算成x坐标

		return right;
	}

	/**
	 * 强制测量方法，目的是为了控制参数改变后，控制控件的大小
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getMeasuredLength(widthMeasureSpec, true),
				getMeasuredLength(heightMeasureSpec, false));
	}

	/**
	 * 根据测量规格计算宽度或高度
	 */
	private int getMeasuredLength(int length, boolean isWidth) {
		int specMode = MeasureSpec.getMode(length);
		int specSize = MeasureSpec.getSize(length);
		int padding;
		if (isWidth) {
			padding = getPaddingLeft() + getPaddingRight();
		} else {
			padding = getPaddingTop() + getPaddingBottom();
		}
		int result;

		// EXACTLY and AT_MOST both take the parent's size, so the 400 by 80 defaults plus padding
		// apply only under UNSPECIFIED.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			// 使用父控件允许的最大尺寸
			result = specSize;
		} else {
			if (isWidth) {
				result = padding + DEFAULT_WIDTH;
			} else {
				result = padding + DEFAULT_HEIGHT;
			}
			if (specMode == MeasureSpec.AT_MOST) {
				result = Math.min(result, specSize);
			}
		}
		return result;
	}

	/**
	 * 当控件大小发生改变时，会回调这个方法
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Zero sizes are ignored. The text size is set before initXY because initXY measures the
		// labels with textPaint.
		if (w > 0 && h > 0) {
			mWidth = w;
			mHeight = h;
			// 设置文字的字体大小
			textPaint.setTextSize(sp2px(textSize));
			// 初始化x,y坐标
			initXY();
			this.invalidate();
		}
	}

	/**
	 * 将dp转换成px
	 * 
	 * @param dp
	 * @return 对应的像素值
	 */
	public int px(float dp) {
		// Read once from the default display and cached, with 0 meaning not yet read. At density
		// 1.5, 5 dp is 7.5 and rounds to 8.
		if (density == 0) {
			WindowManager wm = (WindowManager) this.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			density = outMetrics.density;
		}
		return (int) (density * dp + 0.5f);
	}

	public int sp2px(float sp) {
		// Uses scaledDensity, which follows the user's font-size setting, and caches it separately
		// from density.
		if (scaleDensity == 0) {
			WindowManager wm = (WindowManager) this.getContext()
					.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics outMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(outMetrics);
			scaleDensity = outMetrics.scaledDensity;
		}
		return (int) (scaleDensity * sp + 0.5f);
	}
}
