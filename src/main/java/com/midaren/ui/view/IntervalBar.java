/*
 * Draws a horizontal time bar from minValue to maxValue (0 to 1440 by default) and highlights the
 * intervals held in an IntervalList, marking each one with start and end labels in outlined boxes.
 * onSizeChanged must run before a useful draw, because it records the size, sets the label text
 * size and calls initXY. initXY fills the y rows and the x tick positions that every
 * value-to-pixel mapping reads. onDraw paints into a new off-screen bitmap and then copies it to
 * the view canvas. When status is 0, the whole picture becomes a grey bar with only the two end
 * labels.
 */
package com.midaren.ui.view;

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

import com.zennorel.ZennoRel.R;
import com.midaren.util.DateUtil;

/**
 * 区间条
 * 
 *
 */
public class IntervalBar extends View 
{
	public final static int DEFAULT_WIDTH = 400;
	public final static int DEFAULT_HEIGHT = 80;
	
	/**
	 * Nine tick labels. Only the first and last are drawn, by drawStartAndEnd; the others only
	 * feed tick positions in initXY.
	 */
	public static final String[] DEFAULT_SCRIPTS= {"0:00","3:00","6:00","9:00","12:00","15:00","18:00","21:00","23:59"};
	
	/**
	 * When true, onDraw paints a yellow band from 07:00 to 20:00 beneath the intervals.
	 */
	private boolean isXianXing;
	//颜色
	private int backColor = Color.parseColor("#ff009bff");
	private int intervalColor = Color.parseColor("#ffff5b75");	//颜色
	private String[] subscripts = DEFAULT_SCRIPTS;		//刻度脚本
	
	private int minValue = 0;	//起始值
	/**
	 * The value range mapped onto the bar, minutes of a day by default; setBarScope replaces both
	 * ends.
	 */
	private int maxValue = 1440;		//结束值
	
	//区间列表，维护区间列表
	private IntervalList mIntervalList= new IntervalList(minValue,maxValue);
	
	//区间条的几个坐标点
	private int[] y = new int[3];		
	//刻度的位置
	private int[] x = new int[subscripts.length];		
	//自定义控件的宽、高
	private int mWidth = 0;				
	private int mHeight = 0;
	//基础绘图工具
	private Paint textPaint = new Paint();		
	
	//线条,字体粗细
	private int barHeight = 10;				
	private int textSize = 8;
	
	private float density = 0;
	private float scaleDensity = 0;
	//状态，0 为不可用
	private int status = 1;
	
	public void setXianXing(boolean isXianXing){
		this.isXianXing = isXianXing;
	}
	/**
	 * Replaces the list with a new one bounded by the new range, so all current intervals are
	 * dropped. The range needs left < right, or the IntervalList constructor throws.
	 * postInvalidate lets this be called off the UI thread.
	 */
	public void setBarScope(int left,int right){
		minValue = left;
		maxValue=right;
		mIntervalList = new IntervalList(minValue,maxValue);
		postInvalidate();
	}
	
	public IntervalBar (Context context,AttributeSet attrs)
	{
		//默认调用8个-9个刻度，分别为0：00， 3:00， 6:00， 9:00， 12:00， 15:00， 18:00， 21:00， 23:59
		this(context,attrs,DEFAULT_SCRIPTS);
	}
	
	public IntervalBar (Context context,AttributeSet attrs,String[] subscripts)
	{
		super(context,attrs);		
		//获取到刻度脚本
		this.subscripts = subscripts;
		// The field initializer sized x for DEFAULT_SCRIPTS, so it is rebuilt here to match the
		// given labels.
		x = new int[subscripts.length];
	}
	
	public IntervalBar (Context context,AttributeSet attrs,String[] subscripts,int min,int max)
	{
		this(context,attrs,subscripts);
		//设置区间的有效范围，不在范围内的区间无效
		setBarScope(min,max);
	}
	
	
	
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	    // A new bitmap is made on every draw, a few sp larger than the measured size.
	    Bitmap cacheBitmap = Bitmap.createBitmap(mWidth+sp2px(5), mHeight+sp2px(5), Bitmap.Config.ARGB_8888);
		Canvas cacheCanvas = new Canvas(cacheBitmap);
		
		Paint p = new Paint();
		p.setColor(backColor);
		//区间条样式
		p.setStyle(Paint.Style.FILL);
		if(status == 0) {
			drawNotUse(canvas, cacheBitmap, cacheCanvas, p);
		}else {
			int width = getMeasuredWidth();
			// Before the first size change both values are 0, so the view calls invalidate and
			// tries again on a later frame.
			if( (mHeight > 0 || mWidth > 0) )
			{
				//画出区间条的背景颜色
				cacheCanvas.drawRect(new Rect(0,y[0],getMeasuredWidth(),y[1]), p);
				textPaint.setColor(backColor);
				
				//画出07:00-20:00的范围区域
				if(isXianXing) {
					// The band goes through getStartX and getEndX like any interval.
					Interval mInterval=new Interval(DateUtil.convertMinutesFromHourAndMinute("07:00"), DateUtil.convertMinutesFromHourAndMinute("20:00"));
					p.setColor(getResources().getColor(R.color.yellow));
					cacheCanvas.drawRect(new Rect(getStartX(mInterval),y[0],getEndX(mInterval),y[1]), p);
				}
				
				// These flags turn off the corner scale labels when an interval's end label sits
				// close to either edge.
				boolean isStartTime = true;
				boolean isEndTime = true;
				// index lags the loop by one: on the k-th interval (from 0) it is k-1. So
				// get(index) is the previous interval and get(index+2) is the next one. preStartX,
				// preEndX and nextEndX keep their earlier values when no such neighbour exists.
				int index = -1;
				//画出各个区间条
				int padding = px(4);
				int preStartX = 0;
				int preEndX = 0;
				int nextEndX = 0;
				for (Interval interval : mIntervalList) 
				{
					//区间条的样式
					p.setColor(intervalColor);	//设置区间条的颜色
					p.setStyle(Paint.Style.FILL);	//设置区间背景样式
					//根据区间获取Rect
					Rect rect = getRect(interval);	
					cacheCanvas.drawRect(rect, p);	
					
					//时刻标注的轮廓样式
					p.setColor(backColor);					
					p.setStyle(Paint.Style.STROKE);
					p.setStrokeWidth(2.0f);
					
					int startX = 0 ;
					// A start of exactly 0 is pinned to pixel 0 instead of being mapped to x[0],
					// which matches getRect.
					if(interval.getStart() == 0) {
						
					}else {
						startX = getStartX(interval);
					}
					
					int endX = getEndX(interval);
					
					// Baseline of the start label, one text height below the top row y[2].
					int height = y[2] + sp2px(textSize);
					int fongheight = sp2px(20) + padding*2;
					int sumHeigth = textSize + padding;
					/*
					 * 检测数字，如果相距太近，则向左绘制，否则向右绘制
					 */
					if(index != -1) {
						preStartX = getStartX(mIntervalList.get(index));
						preEndX = getEndX(mIntervalList.get(index));
					}
					
					if(index+2 < mIntervalList.size()) {
						nextEndX = getEndX(mIntervalList.get(index+2));
					}
					
					String startTime = getTime(interval.getStart());
					String endTime = getTime(interval.getEnd());
					
					// The start label goes left of its tick only when the tick is more than 30sp
					// from the left edge and more than 60sp past the previous interval's start;
					// otherwise it goes right.
					boolean isStartLeft = startX > sp2px(30) && startX > (preStartX + sp2px(60));
					// The end label goes left when its tick is within 45sp of the right edge. On a
					// bar wider than 45sp it also goes left when the tick is within 30sp of the
					// next interval's end and nextEndX is not 0.
					boolean isEndLeft = endX > (width - sp2px(45))||(endX > (nextEndX - sp2px(30)) && !( nextEndX == 0 && nextEndX <= (width - sp2px(45) ) ) );
					
					//绘制开始
					cacheCanvas.drawLine(startX, y[2], startX, y[1], p);
					if(isStartLeft) {
						cacheCanvas.drawText(startTime, startX - sp2px(25), height, textPaint);
						p.setStrokeWidth(1.0f);
						cacheCanvas.drawRect(startX-fongheight, y[2],startX, sumHeigth, p);
						p.setStrokeWidth(2.0f);
					}else {
						cacheCanvas.drawText(startTime, startX + sp2px(1), height, textPaint);
						p.setStrokeWidth(1.0f);
						cacheCanvas.drawRect(startX, y[2],startX + fongheight, sumHeigth, p);
						p.setStrokeWidth(2.0f);
					}
					
					//绘制结束
					if(isEndLeft) {
						// A left-placed end label, its tick included, is skipped when the previous
						// interval's end lies within 45sp to its left. isEndTime is cleared only
						// when the label is drawn.
						if(!(preEndX > ( endX - sp2px(45)))) {
							isEndTime = false;
							cacheCanvas.drawLine(endX, y[1], endX, y[1]+sumHeigth+padding, p);
							cacheCanvas.drawText(endTime, endX -sp2px(25), y[1]+sp2px(textSize)+padding, textPaint);
							p.setStrokeWidth(1.0f);
							cacheCanvas.drawRect(endX - fongheight, y[1]+padding,endX, y[1]+sumHeigth+padding, p);
							p.setStrokeWidth(2.0f);
						}
						//当太近时点，不绘制文字
					}else {
						cacheCanvas.drawLine(endX, y[1], endX, y[1]+sumHeigth+padding, p);
						cacheCanvas.drawText(endTime, endX + sp2px(1), y[1]+sp2px(textSize)+padding, textPaint);
						p.setStrokeWidth(1.0f);
						cacheCanvas.drawRect(endX, y[1]+padding,endX + fongheight, y[1]+padding+sumHeigth, p);
						// A right-placed end label near either edge hides the matching corner
						// label. Within 85sp of the right edge it clears isEndTime, and under 30sp
						// from the left it clears isStartTime.
						if(endX > (width - sp2px(85))) isEndTime = false;
						if(endX < (sp2px(30))) isStartTime = false;
					}
					
					index++;
					
				}
				
				//画出下面标注的刻度值
				drawStartAndEnd(cacheCanvas, isStartTime, isEndTime);
				
				canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());
			}
			else invalidate();
		}
	}
	/**
	 * 画出左右开始和结束的刻度值
	 * @param cacheCanvas
	 * @param isStartTime
	 * @param isEndTime
	 */
	private void drawStartAndEnd(Canvas cacheCanvas,boolean isStartTime,boolean isEndTime) {
		//画出左右开始和结束标记
		int x;
		if(isStartTime) {
			x = 0;
			cacheCanvas.drawText(subscripts[0], x, y[1] + px(barHeight), textPaint);	
		}
		
		if(isEndTime) {
			// Right-aligns the last label so that it ends at the last tick: with x[8]=400 and a 30
			// px label, it starts at 370.
			x = (int)(this.x[subscripts.length-1] - textPaint.measureText(subscripts[subscripts.length-1]));
			cacheCanvas.drawText(subscripts[subscripts.length-1], x, y[1] + px(barHeight), textPaint);		
		}
		
	}
	/**
	 * 画出不可用的时间轴上的数字，和之前的一样，只是颜色不同
	 * @param canvas
	 * @param cacheBitmap
	 * @param cacheCanvas
	 * @param p
	 */
	private void drawNotUse(Canvas canvas,Bitmap cacheBitmap,Canvas cacheCanvas,Paint p) {
		p.setColor(Color.parseColor("#bbbbbb"));
		cacheCanvas.drawRect(new Rect(0,y[0],getMeasuredWidth(),y[1]), p);
		// textPaint stays grey until the normal path of onDraw sets it back to backColor.
		textPaint.setColor(Color.parseColor("#bbbbbb"));
		//画出左右开始和结束标记
		drawStartAndEnd(cacheCanvas, true, true);
		canvas.drawBitmap(cacheBitmap, 0, 0, new Paint());
	}
	
	/**
	 * Formats a minute count as HH:MM with zero padding: 425 gives 7 and 5, so "07:05". Hours are
	 * not wrapped, so 1440 gives "24:00".
	 */
	private String getTime (int time) {
		String hours = time/60 +"";
		if(hours.length() ==1) hours = "0" +hours;
		String minutes = time%60 +"";
		if(minutes.length() == 1) minutes = "0"+minutes;
		
		return hours +":" + minutes;
	}
	
	/**
	 * 初始化坐标点的位置
	 */
	private void initXY () 
	{
		// With barHeight 10, the bar runs from px(15) to px(15)+px(10), which leaves room above it
		// for the start labels.
		y[0] = px(barHeight + 5);
		y[1] = y[0] +px(barHeight);
		y[2] = 0;
				
		//获取到比较坐标的长度
		x[0] = (int)textPaint.measureText(subscripts[0]) / 2;
		int endLen = (int)textPaint.measureText(subscripts[subscripts.length - 1]) / 2;
		
		int xlength = this.mWidth - x[0] - endLen;
		for (int i = 1; i < x.length; i++) 
		{
			// Spreads the ticks evenly over the width minus both half-label insets, then adds half
			// of each label's own width. Example: a 400 px width with a 20 px first label and a 30
			// px last label gives x[0]=10 and xlength=375, so x[8]=10+375+15=400, the right edge.
			x[i] = (int)(x[0] + i* xlength/ (subscripts.length -1) + textPaint.measureText(subscripts[i])  / 2);
		}
	}
	
	/**
	 * 清除数据 
	 */
	public void clear ()
	{
		// Empties the list without redrawing; call refresh to show the change.
		mIntervalList.clear();
	}
	
	public void refresh () 
	{
		invalidate();
	}
	
	/**
	 * 添加一个区间对象到区间条并重绘界面 ,校验区间条合法性
	 * @param interval
	 */
	public void addInterval (Interval interval)
	{
		mIntervalList.addInterval(interval);
		invalidate();
	}
	
	/**
	 * 移除一个区间对象并重绘界面 ,校验区间条合法性
	 * 
	 * @param interval
	 */
	public void removeInterval (Interval interval)
	{
		mIntervalList.removeInterval(interval);
		invalidate();
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
	//校验区间条是否在区间内
	public boolean include (int dot) {			
		return mIntervalList.include(dot);
	}
	
	/**
	 * 根据区间获得边框
	 * @param interval
	 * @return
	 */
	private Rect getRect (Interval interval) 
	{		
		// The same linear mapping as getStartX and getEndX, except that a start of 0 is pinned to
		// pixel 0.
		int start = interval.getStart()==0 ? 0:(interval.getStart() - minValue) * (x[subscripts.length - 1] - x[0]) / (maxValue - minValue) + x[0];
		int end = (interval.getEnd() - minValue) * (x[subscripts.length - 1] - x[0]) / (maxValue - minValue) + x[0];
		
		Rect rect = new Rect(start,y[0],end,y[1]);
		Log.d("*****", start + ":::" + end);
		return rect;
	}
	
	private int getStartX(Interval interval) {
		// Maps a value linearly from minValue..maxValue onto x[0]..x[last], multiplying before
		// dividing so integer division loses less. Example: with a range of 0..1440, x[0]=10 and
		// x[last]=390, a value of 720 gives 720*380/1440+10 = 200.
		return (interval.getStart() - minValue) * (x[subscripts.length - 1] - x[0]) / (maxValue - minValue) + x[0];
	}
	
	private int getEndX(Interval interval) {
		return (interval.getEnd() - minValue) * (x[subscripts.length - 1] - x[0]) / (maxValue - minValue) + x[0];
	}
	
	//计算长度
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {		
		int width = getMeasuredLength(widthMeasureSpec, true);
		int height = getMeasuredLength(heightMeasureSpec, false);
		setMeasuredDimension(width, height);
	}
	
	//计算测量长度
	private int getMeasuredLength(int length, boolean isWidth) 
	{
		int specMode = MeasureSpec.getMode(length);
		int specSize = MeasureSpec.getSize(length);
		int size;
		int padding = isWidth ? getPaddingLeft() + getPaddingRight()
				: getPaddingTop() + getPaddingBottom();
		// EXACTLY and AT_MOST both take the parent's size. Only UNSPECIFIED falls back to
		// DEFAULT_WIDTH or DEFAULT_HEIGHT plus padding.
		if (specMode == MeasureSpec.EXACTLY) {// fill_parent或者精确值
			size = specSize;
		} else {// wrap_content
			// wrap_content takes all the size the parent allows, not the default size.
			if(specMode == MeasureSpec.AT_MOST)	{
				size = specSize;
			}else {
				size = (isWidth ? DEFAULT_WIDTH : DEFAULT_HEIGHT) + padding;
				if (specMode == MeasureSpec.AT_MOST) {
					size = Math.min(size, specSize);
				}
			}
		}
		return size;
	}
	
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// A zero width or height skips this step, so x and y keep the layout of the previous size.
		if(w > 0 && h > 0) {
			this.mWidth = w;
			this.mHeight = h; 
			textPaint.setTextSize(sp2px(textSize));			
			initXY();
			invalidate();		
		}
	}
	
	public int px(float dpValue) 
    {
		// The density is read once from the default display and cached, with 0 meaning not read
		// yet. Adding 0.5 rounds the result: 5dp at density 1.5 gives 7.5+0.5, so 8.
		if(density == 0) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);         
			DisplayMetrics outMetrics = new DisplayMetrics();               
			wm.getDefaultDisplay().getMetrics(outMetrics); 
			density = outMetrics.density; 
		}
		
        return (int)(dpValue * density + 0.5f);
    }

	public int sp2px(float spValue) {
		 if(scaleDensity == 0) {
			WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);         
			DisplayMetrics outMetrics = new DisplayMetrics();               
			wm.getDefaultDisplay().getMetrics(outMetrics); 
			// The same lazy caching as px, but using scaledDensity so that text sizes follow the
			// user's font scale.
			scaleDensity = outMetrics.scaledDensity;
		}
		
	    return (int)(scaleDensity * spValue + 0.5f);
	}

}
